/*
 * Turns controller input into navigation on whatever screen is open. In container screens the
 * d-pad jumps the mouse cursor from slot to slot with auto-repeat, other screens pass the state to
 * GuiFocusNav, and the creative inventory also gets RB/LB tab stepping. All state is static and
 * shared across calls: the held direction and its tick count, plus the last shoulder-button levels
 * used for edge detection. reset clears that state along with GuiFocusNav's. Creative tab access
 * uses reflection, resolved once on the first shoulder press.
 */
package com.ralterix.controllersupport.client;

import com.mojang.blaze3d.platform.Window;
import com.ralterix.controllersupport.ControllerSupportMod;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.client.gui.CreativeTabsScreenPage;

import org.lwjgl.glfw.GLFW;

/** D-pad and shoulder navigation running inside any open screen. */
final class GuiContainerNav {

    // Slot selection repeats while held: a short initial delay, then a steady tick.
    private static final int REPEAT_TICKS = 3;
    /**
     * With these values a new direction moves at once (holdTick 1), waits through holdTick 12, and
     * repeats at 13, 16, 19 and on, every third call.
     */
    private static final int INITIAL_DELAY = 10;

    /**
     * Direction held on the last call, as a glfw d-pad code, or 0 when none is held; a change of
     * direction counts as a fresh press.
     */
    private static int dir;
    /**
     * Number of consecutive calls since the current direction began, starting at 1.
     */
    private static int holdTick;
    private static boolean lastRb;
    private static boolean lastLb;

    // Reflective access to the creative tab pager and tab selection.
    private static boolean creativeResolved;
    private static Method getVisibleTabsM, isTopM, getColumnM, getDefaultTabM;
    private static Field selectedTabF, pagesF;
    private static Method selectTabM;
    /**
     * Shared by lookup failures and failures while stepping, so only the first problem is logged.
     */
    private static boolean creativeFailureLogged;

    private GuiContainerNav() {}

    static void reset() {
        dir = 0;
        holdTick = 0;
        lastRb = false;
        lastLb = false;
        // Also clears GuiFocusNav's own state.
        GuiFocusNav.reset();
    }

    /** True if the cursor was moved this frame. */
    static boolean tick(Screen screen, GamepadState st, long winHandle, Window window, double px, double py) {
        boolean moved = false;
        // Container screens get cursor jumps instead of focus navigation. The creative check below
        // is separate from this branch, so it runs whatever this branch chose.
        if (screen instanceof AbstractContainerScreen<?> acs) {
            moved = navDpad(acs, st, winHandle, window, px, py);
        } else {
            GuiFocusNav.tick(screen, st);
        }
        if (screen instanceof CreativeModeInventoryScreen creative) {
            creativeTabs(creative, st);
        }
        return moved;
    }

    private static boolean navDpad(AbstractContainerScreen<?> screen, GamepadState st, long winHandle, Window window,
                            double px, double py) {
        int d = currentDir(st);
        // Releasing the d-pad resets the repeat, so the next press moves immediately.
        if (d == 0) { dir = 0; holdTick = 0; return false; }

        boolean fresh = d != dir;
        dir = d;
        holdTick = fresh ? 1 : holdTick + 1;
        if (!fresh && holdTick <= INITIAL_DELAY) return false;
        if (!fresh && ((holdTick - INITIAL_DELAY) % REPEAT_TICKS) != 0) return false;

        // Window pixel coords -> GUI-scaled coords.
        double guiX = px * window.m_85445_() / window.m_85443_();
        // Example: if the formula's two factors are 960 and 1920, a cursor at 400 window pixels
        // maps to 200.
        double guiY = py * window.m_85446_() / window.m_85444_();

        Slot next = nextSlot(screen, guiX, guiY, d);
        if (next == null) return false; // at the edge: stay put

        // Aims at the slot's centre, 8 pixels in from its 16-pixel corner, then converts back to
        // window pixels for GLFW.
        double cx = screen.getGuiLeft() + next.f_40220_ + 8.0;
        double cy = screen.getGuiTop() + next.f_40221_ + 8.0;
        double newX = cx * window.m_85443_() / window.m_85445_();
        double newY = cy * window.m_85444_() / window.m_85446_();
        GLFW.glfwSetCursorPos(winHandle, newX, newY);
        return true;
    }

    private static int currentDir(GamepadState st) {
        // Only one direction is used per call, checked in the order up, down, left, right, so a
        // diagonal press moves up or down.
        if (st.buttons[ButtonDef.DPAD_UP.glfw]) return ButtonDef.DPAD_UP.glfw;
        if (st.buttons[ButtonDef.DPAD_DOWN.glfw]) return ButtonDef.DPAD_DOWN.glfw;
        if (st.buttons[ButtonDef.DPAD_LEFT.glfw]) return ButtonDef.DPAD_LEFT.glfw;
        if (st.buttons[ButtonDef.DPAD_RIGHT.glfw]) return ButtonDef.DPAD_RIGHT.glfw;
        return 0;
    }

    private static Slot nextSlot(AbstractContainerScreen<?> screen, double guiX, double guiY, int d) {
        List<Slot> slots = screen.m_6262_().f_38839_;
        int left = screen.getGuiLeft(), top = screen.getGuiTop();

        // Anchor on the hovered slot when inside one so same-cell ties step cleanly.
        int refX = (int) guiX, refY = (int) guiY;
        // When no slot is hovered, the truncated cursor position stays as the reference point.
        for (Slot s : slots) {
            // Inactive slots are never anchors or targets.
            if (!s.m_6659_()) continue;
            int x = left + s.f_40220_, y = top + s.f_40221_;
            if (guiX >= x && guiX < x + 16 && guiY >= y && guiY < y + 16) {
                refX = x + 8; refY = y + 8; break;
            }
        }

        Slot best = null;
        int bestScore = Integer.MAX_VALUE;
        for (Slot s : slots) {
            if (!s.m_6659_()) continue;
            int cx = left + s.f_40220_ + 8, cy = top + s.f_40221_ + 8;
            boolean inline;
            int primary, perp;
            switch (d) {
                case GLFW.GLFW_GAMEPAD_BUTTON_DPAD_UP -> {
                    // Inline means within 16 pixels across the direction of travel; primary is the
                    // distance along it.
                    inline = Math.abs(cx - refX) <= 16; primary = refY - cy; perp = Math.abs(cx - refX);
                }
                case GLFW.GLFW_GAMEPAD_BUTTON_DPAD_RIGHT -> {
                    inline = Math.abs(cy - refY) <= 16; primary = cx - refX; perp = Math.abs(cy - refY);
                }
                case GLFW.GLFW_GAMEPAD_BUTTON_DPAD_LEFT -> {
                    inline = Math.abs(cy - refY) <= 16; primary = refX - cx; perp = Math.abs(cy - refY);
                }
                default -> { // DOWN
                    inline = Math.abs(cx - refX) <= 16; primary = cy - refY; perp = Math.abs(cx - refX);
                }
            }
            // Slots level with or behind the reference are skipped, so at the edge best stays
            // null.
            if (primary <= 0) continue;
            // Aligned slots win; otherwise nearest by cross-distance, then distance.
            int score = inline ? primary : (1_000_000 + perp * 1000 + primary);
            // Strict less-than keeps the earlier slot in list order when scores tie.
            if (score < bestScore) { bestScore = score; best = s; }
        }
        return best;
    }

    // --- Creative inventory tab hotkeys ---

    private static void creativeTabs(CreativeModeInventoryScreen screen, GamepadState st) {
        boolean rb = st.buttons[ButtonDef.RB.glfw];
        boolean lb = st.buttons[ButtonDef.LB.glfw];
        // Edges are taken before any early return, so holding a shoulder button never repeats the
        // step.
        boolean rbEdge = rb && !lastRb;
        boolean lbEdge = lb && !lastLb;
        lastRb = rb;
        lastLb = lb;
        if (!rbEdge && !lbEdge) return;
        // A failed lookup disables tab stepping for every later call.
        if (!resolveCreative()) return;

        try {
            CreativeTabsScreenPage page = screen.getCurrentPage();
            @SuppressWarnings("unchecked")
            List<CreativeModeTab> raw = (List<CreativeModeTab>) getVisibleTabsM.invoke(page);
            List<CreativeModeTab> visible = new ArrayList<>(raw);
            // Read with a null receiver, as a static field.
            CreativeModeTab selected = (CreativeModeTab) selectedTabF.get(null);

            // Reading layout (top row left-to-right, then bottom row) gives a
            // linear order for RB to walk forward and LB to walk back.
            visible.sort(Comparator
                    .comparingInt((CreativeModeTab t) -> isTop(page, t) ? 0 : 1)
                    .thenComparingInt(t -> column(page, t)));

            // When both shoulder buttons are pressed in the same call, RB wins and steps forward.
            int idx = visible.indexOf(selected);
            // If the held selection isn't on this page yet, RB starts at 0, LB at the end.
            if (idx < 0) idx = rbEdge ? 0 : visible.size() - 1;
            else idx += rbEdge ? 1 : -1;

            // An index in range selects a tab on this page; stepping past either end falls through
            // to a page change.
            if (idx >= 0 && idx < visible.size()) {
                selectTabM.invoke(screen, visible.get(idx));
                return;
            }

            // Ran off this page's end: switch to the neighbouring page (wrapping)
            // and select its default tab.
            Object pagesObj = pagesF.get(screen);
            if (!(pagesObj instanceof List<?> pages) || pages.size() <= 1) return;
            int pi = pages.indexOf(page);
            // Example: with 3 pages, RB from page 2 wraps to page 0 and LB from page 0 wraps to
            // page 2.
            int np = rbEdge ? (pi + 1) % pages.size() : (pi - 1 + pages.size()) % pages.size();
            Object nextPage = pages.get(np);
            if (nextPage instanceof CreativeTabsScreenPage ntp) {
                screen.setCurrentPage(ntp);
                Object def = getDefaultTabM.invoke(ntp);
                // The new page's default tab is selected only when it is a CreativeModeTab;
                // otherwise only the page changes.
                if (def instanceof CreativeModeTab tab) selectTabM.invoke(screen, tab);
            }
        } catch (Exception e) {
            // Any exception while stepping is logged at most once and the step is dropped.
            logCreativeFailure(e);
        }
    }

    private static void logCreativeFailure(Exception e) {
        if (!creativeFailureLogged) {
            creativeFailureLogged = true;
            ControllerSupportMod.LOGGER.warn("Creative tab switching failed, falling back.", e);
        }
    }

    private static boolean isTop(CreativeTabsScreenPage page, CreativeModeTab tab) {
        // If the call throws a reflective exception the tab sorts into the top row; column falls
        // back to 0 in the same way.
        try { return (boolean) isTopM.invoke(page, tab); } catch (ReflectiveOperationException e) { return true; }
    }

    private static int column(CreativeTabsScreenPage page, CreativeModeTab tab) {
        try { return (int) getColumnM.invoke(page, tab); } catch (ReflectiveOperationException e) { return 0; }
    }

    private static boolean resolveCreative() {
        // Resolution is tried only once; after that, a null selectTabM marks failure.
        if (creativeResolved) return selectTabM != null;
        creativeResolved = true;
        try {
            Class<?> pageCls = CreativeTabsScreenPage.class;
            getVisibleTabsM = pageCls.getMethod("getVisibleTabs");
            isTopM = pageCls.getMethod("isTop", CreativeModeTab.class);
            getColumnM = pageCls.getMethod("getColumn", CreativeModeTab.class);
            getDefaultTabM = pageCls.getMethod("getDefaultTab");

            Class<?> scrCls = CreativeModeInventoryScreen.class;
            selectedTabF = scrCls.getDeclaredField("selectedTab");
            // The screen's declared members are opened with setAccessible, so non-public ones can
            // be read and invoked.
            selectedTabF.setAccessible(true);
            pagesF = scrCls.getDeclaredField("pages");
            pagesF.setAccessible(true);
            selectTabM = scrCls.getDeclaredMethod("selectTab", CreativeModeTab.class);
            selectTabM.setAccessible(true);
            return true;
        } catch (ReflectiveOperationException e) {
            // Cleared so the cached check above reports failure even if earlier lookups succeeded.
            selectTabM = null;
            logCreativeFailure(e);
            return false;
        }
    }
}
