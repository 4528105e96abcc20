/*
 * Builds a plain screen with a button and a drag area, then drives cursor moves, clicks, a drag
 * and back navigation from a virtual Xbox pad, recording each widget callback in order. The run
 * ends by quitting the game through the title screen's confirm dialog.
 */
package com.ralterix.controllersupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.VirtualDevices;

/** In a menu the left stick moves the cursor, A clicks, drags and releases, B goes back or asks to quit. */
class MenuCursorTest {
    @Test
    void stickPointsAClicksAndDragsBGoesBack(@TempDir Path dir) {
        Minecraft mc = TestGame.start(dir);
        VirtualDevices.Pad pad = VirtualDevices.plugGamepad("Xbox Controller");
        List<String> events = new ArrayList<>();
        // Spans GUI x 0 to 200 and y 100 to 160, and logs click, drag and the release override so
        // the test can check their order.
        AbstractWidget area = new AbstractWidget(0, 100, 200, 60, Component.m_237119_()) {
            @Override
            protected void onClick(double x, double y) {
                events.add("click");
            }

            @Override
            protected void onDrag(double x, double y) {
                events.add("drag");
            }

            @Override
            public boolean m_6348_(double x, double y, int button) {
                events.add("release");
                return true;
            }
        };
        mc.m_91152_(new Menus.Plain(Menus.button("Go", 60, 0, () -> events.add("pressed")), area));

        pad.axis(0, 1f);
        mc.tick();
        // The cursor moves on the same tick: one tick at full right deflection already puts its x
        // at 36.
        assertEquals(36, VirtualDevices.cursorX());
        TestGame.ticks(mc, 3);
        pad.axis(0, 0f);
        // The stick is zeroed first so the cursor is still when A goes down; the press must reach
        // the Go button's action.
        Menus.press(mc, pad, GLFW.GLFW_GAMEPAD_BUTTON_A);
        assertEquals(List.of("pressed"), events);

        // Down onto the drag area, then A held while the stick moves, then let go.
        pad.axis(1, 1f);
        TestGame.ticks(mc, 6);
        // A goes down on the same tick the stick stops, so the click lands at the resting point
        // inside the area.
        pad.axis(1, 0f).press(GLFW.GLFW_GAMEPAD_BUTTON_A, true);
        mc.tick();
        pad.axis(0, -1f);
        mc.tick();
        pad.axis(0, 0f).press(GLFW.GLFW_GAMEPAD_BUTTON_A, false);
        mc.tick();
        // The held A turns the left stick motion into a drag, and letting A go calls the release
        // override after the click.
        assertEquals(List.of("pressed", "click", "drag", "release"), events);

        Menus.press(mc, pad, GLFW.GLFW_GAMEPAD_BUTTON_B);
        assertInstanceOf(TitleScreen.class, mc.f_91080_);
        // On the title screen B has no screen to return to, so it asks to quit instead.
        Menus.press(mc, pad, GLFW.GLFW_GAMEPAD_BUTTON_B);
        assertInstanceOf(ConfirmScreen.class, mc.f_91080_);
        // D-pad down focuses Yes; A away from any button presses the focused one.
        Menus.press(mc, pad, GLFW.GLFW_GAMEPAD_BUTTON_DPAD_DOWN);
        Menus.press(mc, pad, GLFW.GLFW_GAMEPAD_BUTTON_A);
        assertFalse(mc.isRunning());
    }
}
