/*
 * One test in a fresh game checks the built-in actions in turn: d-pad steps wrap around the hotbar
 * keys, and LB with RS resets the Shoulder Surfing camera.
 */
package com.ralterix.controllersupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.exopandora.shouldersurfing.api.client.ShoulderSurfing;
import com.github.exopandora.shouldersurfing.config.Config;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.VirtualDevices;

/** The built-in hotbar and camera-reset actions. */
class BuiltInActionsTest {
    @Test
    void dpadStepsTheHotbarWrappingAndLbRsResetsTheCamera(@TempDir Path dir) {
        Minecraft mc = TestGame.start(dir);
        VirtualDevices.Pad pad = TestGame.playWithPad(mc);
        LocalPlayer player = mc.f_91074_;

        // With 8, the last of the nine indices behind key.hotbar.1 to key.hotbar.9, stepping right
        // wraps to key.hotbar.1.
        player.m_150109_().f_35977_ = 8;
        pad.press(GLFW.GLFW_GAMEPAD_BUTTON_DPAD_RIGHT, true);
        mc.tick();
        assertTrue(TestGame.key(mc, "key.hotbar.1").m_90857_());
        mc.tick();
        // The next tick releases the key even though the d-pad is still held: a step presses for
        // one tick only.
        assertFalse(TestGame.key(mc, "key.hotbar.1").m_90857_());

        player.m_150109_().f_35977_ = 0;
        // Right is let go in the same call that presses left, so left counts as a fresh press;
        // from 0 it wraps to key.hotbar.9.
        pad.press(GLFW.GLFW_GAMEPAD_BUTTON_DPAD_RIGHT, false).press(GLFW.GLFW_GAMEPAD_BUTTON_DPAD_LEFT, true);
        mc.tick();
        assertTrue(TestGame.key(mc, "key.hotbar.9").m_90857_());

        // The offsets are moved off their defaults so the reset can be seen.
        Config.CLIENT.offsetX().set(2.5D);
        Config.CLIENT.offsetZ().set(9D);
        pad.press(GLFW.GLFW_GAMEPAD_BUTTON_DPAD_LEFT, false)
                .press(GLFW.GLFW_GAMEPAD_BUTTON_LEFT_BUMPER, true).press(GLFW.GLFW_GAMEPAD_BUTTON_RIGHT_THUMB, true);
        mc.tick();
        assertEquals(1, ShoulderSurfing.getInstance().resets);
        assertEquals(Config.CLIENT.offsetX().getDefault(), Config.CLIENT.offsetX().get());
        assertEquals(Config.CLIENT.offsetZ().getDefault(), Config.CLIENT.offsetZ().get());
    }
}
