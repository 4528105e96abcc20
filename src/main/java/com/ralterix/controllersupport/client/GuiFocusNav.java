package com.ralterix.controllersupport.client;

import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;

import org.lwjgl.glfw.GLFW;

/**
 * D-pad focus navigation for vanilla and modded Screens. While the d-pad is held
 * the corresponding arrow key is forwarded to the screen; if nothing has focus yet,
 * a navigable widget is focused first (the last one for left/up, otherwise the
 * first) so that the menu is navigable without the mouse.
 */
final class GuiFocusNav {
    private static final int REPEAT_TICKS = 3;   // hold repeat: every 3 ticks after the initial delay
    private static final int INITIAL_DELAY = 10; // first repeat after ~0.5s
    private static int dir;   // currently active d-pad direction (glfw code) or 0
    private static int holdTick;

    private GuiFocusNav() {}

    static void reset() {
        dir = 0;
        holdTick = 0;
    }

    static void tick(Screen screen, GamepadState st) {
        int dpadDir = currentDir(st);
        if (dpadDir == 0) {
            dir = 0;
            holdTick = 0;
            return;
        }
        // A direction change counts as a fresh press, so switching from up to down fires at once
        // instead of waiting out the repeat delay.
        boolean fresh = dpadDir != dir;
        dir = dpadDir;
        // Timing example: the press fires at holdTick 1, hold ticks 2 to 12 are skipped, and
        // repeats fire at 13, 16, 19 and so on.
        holdTick = fresh ? 1 : holdTick + 1;
        if (!fresh) {
            if (holdTick <= INITIAL_DELAY) return;
            if ((holdTick - INITIAL_DELAY) % REPEAT_TICKS != 0) return;
        }

        // Any code other than up, down or left becomes right; zero never gets here because it
        // returned above.
        int key = switch (dpadDir) {
            case GLFW.GLFW_GAMEPAD_BUTTON_DPAD_UP -> GLFW.GLFW_KEY_UP;
            case GLFW.GLFW_GAMEPAD_BUTTON_DPAD_DOWN -> GLFW.GLFW_KEY_DOWN;
            case GLFW.GLFW_GAMEPAD_BUTTON_DPAD_LEFT -> GLFW.GLFW_KEY_LEFT;
            default -> GLFW.GLFW_KEY_RIGHT;
        };
        // If vanilla arrow handling didn't move focus (nothing had focus yet),
        // bootstrap focus and retry once.
        if (!screen.m_7933_(key, 0, 0) && bootstrapFocus(screen, dpadDir)) {
            screen.m_7933_(key, 0, 0);
        }
    }

    /**
     * Focuses the last navigable widget for left/up, otherwise the first one, if nothing
     * is focused yet; returns true if focus was granted.
     */
    private static boolean bootstrapFocus(Screen screen, int d) {
        // A focused widget means the arrow key itself found no move, so no retry is wanted.
        if (screen.m_7222_() != null) return false;
        List<? extends GuiEventListener> children = screen.m_6702_();
        GuiEventListener pick = null;
        if (d == GLFW.GLFW_GAMEPAD_BUTTON_DPAD_LEFT || d == GLFW.GLFW_GAMEPAD_BUTTON_DPAD_UP) {
            for (int i = children.size() - 1; i >= 0; i--) {
                if (isNavigable(children.get(i))) {
                    pick = children.get(i);
                    break;
                }
            }
        }
        // Right, down and any other code scan from the front.
        if (pick == null) {
            for (GuiEventListener child : children) {
                if (isNavigable(child)) {
                    pick = child;
                    break;
                }
            }
        }
        if (pick != null) {
            screen.m_7522_(pick);
            return true;
        }
        return false;
    }

    /** Only active widgets can take focus. */
    private static boolean isNavigable(GuiEventListener child) {
        return child instanceof AbstractWidget widget && widget.m_142518_();
    }

    /** Held d-pad direction, priority up/down/left/right. */
    private static int currentDir(GamepadState st) {
        // Up and down win over left and right, so diagonals resolve to the vertical direction; the
        // buttons array must be indexed by these codes.
        if (st.buttons[ButtonDef.DPAD_UP.glfw]) return ButtonDef.DPAD_UP.glfw;
        if (st.buttons[ButtonDef.DPAD_DOWN.glfw]) return ButtonDef.DPAD_DOWN.glfw;
        if (st.buttons[ButtonDef.DPAD_LEFT.glfw]) return ButtonDef.DPAD_LEFT.glfw;
        if (st.buttons[ButtonDef.DPAD_RIGHT.glfw]) return ButtonDef.DPAD_RIGHT.glfw;
        return 0;
    }
}
