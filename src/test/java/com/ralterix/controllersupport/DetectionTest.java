/*
 * Checks that a pad is found and dropped by reading TestGame.LOG and key mapping states after
 * ticks. A mapped gamepad connects by name, a raw joystick with a PlayStation name is remapped,
 * and other joysticks log nothing. An unplug or a failed poll lets go of every held key. The game
 * and world start once and are shared, and each test unplugs its devices before it ends.
 */
package com.ralterix.controllersupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.VirtualDevices;

/** Finding the controller, and letting go of every key when it goes. */
class DetectionTest {
    @TempDir
    static Path dir;
    static Minecraft mc;

    @BeforeAll
    static void start() {
        mc = TestGame.start(dir);
        TestGame.enterWorld(mc);
    }

    private static long connections() {
        // Counts every Controller connected line so far, so a test can compare the count before
        // and after plugging a device.
        return TestGame.LOG.stream().filter(line -> line.startsWith("Controller connected")).count();
    }

    @Test
    void mappedPadConnectsAndUnplugReleasesHeldKeys() {
        VirtualDevices.Pad pad = VirtualDevices.plugGamepad("Xbox Controller");
        // A, B and axis 1 at -1 hold key.jump, key.sneak and key.forward.
        pad.press(GLFW.GLFW_GAMEPAD_BUTTON_A, true).press(GLFW.GLFW_GAMEPAD_BUTTON_B, true).axis(1, -1f);
        TestGame.ticks(mc, 2);
        assertTrue(TestGame.logged("Controller connected: Xbox Controller"));
        assertTrue(TestGame.key(mc, "key.jump").m_90857_() && TestGame.key(mc, "key.sneak").m_90857_());
        assertTrue(TestGame.key(mc, "key.forward").m_90857_());

        pad.unplug();
        // One tick after the unplug is enough for the keys to be released.
        TestGame.ticks(mc, 1);
        assertTrue(TestGame.logged("Controller disconnected"));
        assertFalse(TestGame.key(mc, "key.jump").m_90857_() || TestGame.key(mc, "key.sneak").m_90857_());
        assertFalse(TestGame.key(mc, "key.forward").m_90857_());
    }

    @Test
    void rawPlayStationPadIsRemappedAndOthersAreIgnored() {
        long before = connections();
        VirtualDevices.Pad other = VirtualDevices.plugJoystick("Generic USB Joystick", 12, 4);
        TestGame.ticks(mc, 2);
        // 12 buttons and 4 axes under an unrecognised name add no connection line.
        assertEquals(before, connections());

        // 18 buttons and 6 axes under this name are taken as a PlayStation pad and remapped.
        VirtualDevices.Pad ds = VirtualDevices.plugJoystick("Wireless Controller", 18, 6);
        ds.press(1, true); // cross
        TestGame.ticks(mc, 1);
        assertTrue(TestGame.logged("Controller connected: Wireless Controller"));
        assertTrue(TestGame.key(mc, "key.jump").m_90857_());

        // The d-pad is the last four raw buttons: 15 is right, which steps the hotbar (slot 0 -> key.hotbar.2).
        ds.press(1, false).press(15, true);
        TestGame.ticks(mc, 1);
        assertFalse(TestGame.key(mc, "key.jump").m_90857_());
        assertTrue(TestGame.key(mc, "key.hotbar.2").m_90857_());
        ds.unplug();
        other.unplug();
        TestGame.ticks(mc, 1);
    }

    @Test
    void failedPollReleasesHeldKeys() {
        VirtualDevices.Pad pad = VirtualDevices.plugGamepad("Xbox Controller").press(GLFW.GLFW_GAMEPAD_BUTTON_A, true);
        TestGame.ticks(mc, 1);
        assertTrue(TestGame.key(mc, "key.jump").m_90857_());
        pad.unplug();
        // A raw PlayStation pad with too few axes is found but cannot be polled.
        VirtualDevices.Pad broken = VirtualDevices.plugJoystick("DualSense Wireless Controller", 18, 4);
        TestGame.ticks(mc, 1);
        // The unplugged Xbox pad and the unpollable one arrive in the same tick; key.jump is
        // released by its end.
        assertFalse(TestGame.key(mc, "key.jump").m_90857_());
        broken.unplug();
        TestGame.ticks(mc, 1);
    }
}
