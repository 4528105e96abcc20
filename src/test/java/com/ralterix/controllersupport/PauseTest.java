package com.ralterix.controllersupport;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.VirtualDevices;

/** START in game pauses, and the same press does not close the pause screen again, nor the one that resumes pause again. */
class PauseTest {
    @Test
    void startOpensPauseAndOnlyANewPressClosesIt(@TempDir Path dir) {
        Minecraft mc = TestGame.start(dir);
        VirtualDevices.Pad pad = TestGame.playWithPad(mc);
        pad.press(GLFW.GLFW_GAMEPAD_BUTTON_START, true);
        TestGame.ticks(mc, 5);
        assertInstanceOf(PauseScreen.class, mc.f_91080_);

        pad.press(GLFW.GLFW_GAMEPAD_BUTTON_START, false);
        mc.tick();
        pad.press(GLFW.GLFW_GAMEPAD_BUTTON_START, true);
        mc.tick();
        assertNull(mc.f_91080_);
        // The press that resumed, still held, does not pause again; a fresh one does.
        TestGame.ticks(mc, 3);
        assertNull(mc.f_91080_);
        pad.press(GLFW.GLFW_GAMEPAD_BUTTON_START, false);
        mc.tick();
        pad.press(GLFW.GLFW_GAMEPAD_BUTTON_START, true);
        mc.tick();
        assertInstanceOf(PauseScreen.class, mc.f_91080_);
    }
}
