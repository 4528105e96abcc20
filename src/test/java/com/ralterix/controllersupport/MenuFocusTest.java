/*
 * Builds three buttons side by side and checks that d-pad presses from a virtual pad move the
 * screen's focus, and that a held d-pad repeats its step only after a delay.
 */
package com.ralterix.controllersupport;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.VirtualDevices;

/** The d-pad moves focus between a screen's widgets, and repeats while held. */
class MenuFocusTest {
    @Test
    void dpadMovesFocusAndRepeatsAfterTheDelay(@TempDir Path dir) {
        Minecraft mc = TestGame.start(dir);
        VirtualDevices.Pad pad = VirtualDevices.plugGamepad("Xbox Controller");
        Button left = Menus.button("L", 20, 100, () -> {}), middle = Menus.button("M", 100, 100, () -> {}),
                right = Menus.button("R", 180, 100, () -> {});
        mc.m_91152_(new Menus.Plain(left, middle, right));

        // Nothing focused: left takes the last widget, then steps left from it.
        Menus.press(mc, pad, GLFW.GLFW_GAMEPAD_BUTTON_DPAD_LEFT);
        assertSame(middle, mc.f_91080_.m_7222_());
        Menus.press(mc, pad, GLFW.GLFW_GAMEPAD_BUTTON_DPAD_RIGHT);
        assertSame(right, mc.f_91080_.m_7222_());

        pad.press(GLFW.GLFW_GAMEPAD_BUTTON_DPAD_LEFT, true);
        // Held left from right: one step lands on middle within these twelve ticks and focus stays
        // there, so no repeat has fired yet. The thirteenth held tick repeats the step to left.
        TestGame.ticks(mc, 12);
        assertSame(middle, mc.f_91080_.m_7222_());
        mc.tick();
        assertSame(left, mc.f_91080_.m_7222_());
    }
}
