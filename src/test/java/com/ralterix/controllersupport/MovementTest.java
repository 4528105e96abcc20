package com.ralterix.controllersupport;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.VirtualDevices;

/** The left stick walks through the movement key mappings. */
class MovementTest {
    @Test
    void leftStickPressesMovementKeysPastDeadzoneAndThreshold(@TempDir Path dir) {
        Minecraft mc = TestGame.start(dir);
        VirtualDevices.Pad pad = TestGame.playWithPad(mc);
        KeyMapping forward = TestGame.key(mc, "key.forward");
        KeyMapping right = TestGame.key(mc, "key.right");

        pad.axis(1, -1f);
        mc.tick();
        assertTrue(forward.m_90857_());
        pad.axis(1, 0f);
        mc.tick();
        assertFalse(forward.m_90857_());

        // Inside the 0.10 deadzone, and past it but under 0.35 once rescaled ((0.4 - 0.1) / 0.9 = 0.33).
        pad.axis(1, -0.05f).axis(0, 0.4f);
        mc.tick();
        assertFalse(forward.m_90857_() || right.m_90857_());

        // Only changes are written: a key held from the keyboard is left alone while the stick rests.
        pad.axis(1, 0f).axis(0, 0f);
        forward.m_7249_(true);
        TestGame.ticks(mc, 3);
        assertTrue(forward.m_90857_());
    }
}
