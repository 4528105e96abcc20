/*
 * Checks d-pad and shoulder navigation on container and creative screens, with a pad plugged
 * straight into VirtualDevices. open() builds a menu from x, y pairs and shows it. step() presses
 * a d-pad button through Menus.press and finds the slot whose centre the cursor now sits on. The
 * creative tests build pages of tabs with tab(), press RB or LB through shoulder() and check the
 * selected tab's name and the screen's current page.
 */
package com.ralterix.controllersupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.client.gui.CreativeTabsScreenPage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.VirtualDevices;

/** The d-pad steps the cursor between container slots; RB/LB walk the creative tabs. */
class ContainerNavTest {
    private static final int RIGHT = GLFW.GLFW_GAMEPAD_BUTTON_DPAD_RIGHT, DOWN = GLFW.GLFW_GAMEPAD_BUTTON_DPAD_DOWN;
    private static final int RB = GLFW.GLFW_GAMEPAD_BUTTON_RIGHT_BUMPER, LB = GLFW.GLFW_GAMEPAD_BUTTON_LEFT_BUMPER;

    @TempDir
    static Path dir;
    static Minecraft mc;
    static VirtualDevices.Pad pad;

    @BeforeAll
    static void start() {
        mc = TestGame.start(dir);
        pad = VirtualDevices.plugGamepad("Xbox Controller");
    }

    /** Opens a container screen with slots at the given x, y pairs. */
    private static AbstractContainerScreen<?> open(int... xy) {
        AbstractContainerMenu menu = new AbstractContainerMenu();
        // Coordinates come in x, y pairs; an odd count reads past the end of the array and throws.
        for (int i = 0; i < xy.length; i += 2) menu.f_38839_.add(new Slot(xy[i], xy[i + 1]));
        AbstractContainerScreen<?> screen = new AbstractContainerScreen<>(menu, Component.m_237119_());
        mc.m_91152_(screen);
        return screen;
    }

    /** Presses the d-pad and answers the slot whose centre the cursor is on. */
    private static Slot step(AbstractContainerScreen<?> screen, int dpad) {
        Menus.press(mc, pad, dpad);
        // +8 from the slot's corner is its centre in GUI units, and the cursor is compared after
        // multiplying by the GUI scale. At scale 2, slot (26, 18) centres at ((guiLeft + 34) * 2,
        // (guiTop + 26) * 2).
        int scale = mc.m_91268_().guiScale();
        for (Slot s : screen.m_6262_().f_38839_) {
            if (VirtualDevices.cursorX() == (screen.getGuiLeft() + s.f_40220_ + 8) * scale
                    && VirtualDevices.cursorY() == (screen.getGuiTop() + s.f_40221_ + 8) * scale) return s;
        }
        // Null when the cursor is on no slot centre, which makes the assertSame fail.
        return null;
    }

    @Test
    void dpadRightGoesToTheSlotCentreOnTheRightAndStaysAtTheEdge() {
        // Two rows of three slots, 18 apart.
        AbstractContainerScreen<?> screen = open(8, 18, 26, 18, 44, 18, 8, 36, 26, 36, 44, 36);
        List<Slot> slots = screen.m_6262_().f_38839_;
        // Starts inside slot 0 but off its centre (16, 26); right still lands on slot 1's centre,
        // and at slot 2 the cursor stays put.
        Menus.point(mc, screen.getGuiLeft() + 9, screen.getGuiTop() + 19);
        assertSame(slots.get(1), step(screen, RIGHT));
        assertSame(slots.get(2), step(screen, RIGHT));
        assertSame(slots.get(2), step(screen, RIGHT));
    }

    @Test
    void aSlotInLineWinsThenTheLeastCrossDistance() {
        // Centres are (16, 16), (34, 36), (16, 70) and (70, 44). From (16, 16) going down, slot 1
        // is 18 across and 20 down, nearer than slot 2 at 54 down. From (16, 70) going right, slot
        // 3 is 26 off the line against slot 1's 34, though slot 1 is only 18 across.
        AbstractContainerScreen<?> screen = open(8, 8, 26, 28, 8, 62, 62, 36);
        List<Slot> slots = screen.m_6262_().f_38839_;
        Menus.point(mc, screen.getGuiLeft() + 16, screen.getGuiTop() + 16);
        // Down: the slot straight below, though one off to the side is nearer.
        assertSame(slots.get(2), step(screen, DOWN));
        // Right: none in line, so the one least off the line, though another is nearer.
        assertSame(slots.get(3), step(screen, RIGHT));
    }

    private static CreativeModeTab tab(String name, boolean top, int column) {
        return new CreativeModeTab(name, top, column);
    }

    private static void shoulder(List<CreativeTabsScreenPage> pages, int button, String tab, int page) {
        Menus.press(mc, pad, button);
        assertEquals(tab, CreativeModeInventoryScreen.selectedTab().name);
        assertSame(pages.get(page), ((CreativeModeInventoryScreen) mc.f_91080_).getCurrentPage());
    }

    @Test
    void shouldersWalkTheTabsInReadingOrderAcrossPages() {
        List<CreativeTabsScreenPage> pages = List.of(
                new CreativeTabsScreenPage(List.of(tab("top0", true, 0), tab("bottom1", false, 1),
                        tab("top1", true, 1), tab("bottom0", false, 0))),
                new CreativeTabsScreenPage(List.of(tab("next", true, 0), tab("nextBottom", false, 0))),
                new CreativeTabsScreenPage(List.of(tab("last", true, 0))));
        mc.m_91152_(new CreativeModeInventoryScreen(pages));
        // Reading order is the top row then the bottom row, each by column, so page 0 runs top0,
        // top1, bottom0, bottom1 whatever the list order; RB past bottom1 turns to page 1.
        shoulder(pages, RB, "top1", 0);
        shoulder(pages, RB, "bottom0", 0);
        shoulder(pages, RB, "bottom1", 0);
        shoulder(pages, RB, "next", 1);
        shoulder(pages, LB, "top0", 0);
        // LB from top0, the first tab of the first page, wraps round to the last page.
        shoulder(pages, LB, "last", 2);
    }

    @Test
    void aPageWithoutTheSelectedTabStartsAtItsEndsAndOnePageDoesNotWrap() {
        List<CreativeTabsScreenPage> pages = List.of(new CreativeTabsScreenPage(List.of(tab("a", true, 0))),
                new CreativeTabsScreenPage(List.of(tab("bottom", false, 0), tab("top", true, 0))));
        // A page turned to without selecting a tab on it: RB takes its first tab in reading order, LB its last.
        for (int button : new int[] {RB, LB}) {
            CreativeModeInventoryScreen screen = new CreativeModeInventoryScreen(pages);
            mc.m_91152_(screen);
            screen.setCurrentPage(pages.get(1));
            // Page 1 lists bottom before top, yet reading order puts top first, so RB gives top
            // and LB gives bottom.
            shoulder(pages, button, button == RB ? "top" : "bottom", 1);
        }

        List<CreativeTabsScreenPage> onePage =
                List.of(new CreativeTabsScreenPage(List.of(tab("a", true, 0), tab("b", true, 1))));
        mc.m_91152_(new CreativeModeInventoryScreen(onePage));
        // From a, RB gives b; with a single page, a second RB stays on b instead of wrapping to a.
        shoulder(onePage, RB, "b", 0);
        shoulder(onePage, RB, "b", 0);
    }
}
