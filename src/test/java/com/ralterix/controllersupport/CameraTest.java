/*
 * Sets right-stick axes 2 and 3, ticks once so they are read, then renders frames through
 * TestGame.frames and reads the turn from the player or the Shoulder Surfing camera. centre() runs
 * after each test: it zeroes axes 0, 2 and 3, lets go of LB, ticks and renders a frame, so a stick
 * left over from one test turns nothing in the next.
 */
package com.ralterix.controllersupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.exopandora.shouldersurfing.api.client.ShoulderSurfing;
import com.ralterix.controllersupport.config.ControllerConfig;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.VirtualDevices;

/** The right stick turns the view on render frames; Shoulder Surfing's camera when decoupled. */
class CameraTest {
    @TempDir
    static Path dir;
    static Minecraft mc;
    static VirtualDevices.Pad pad;
    static LocalPlayer player;

    @BeforeAll
    static void start() {
        mc = TestGame.start(dir);
        pad = TestGame.playWithPad(mc);
        player = mc.f_91074_;
        mc.renderFrame();
    }

    @AfterEach
    void centre() {
        pad.axis(0, 0f).axis(2, 0f).axis(3, 0f).press(GLFW.GLFW_GAMEPAD_BUTTON_LEFT_BUMPER, false);
        mc.tick();
        TestGame.frames(mc, 1, 5);
    }

    @Test
    void rightStickTurnsAtCameraSpeedCappedPerFrame() {
        pad.axis(2, 1f);
        mc.tick();
        // A frame with 0 as its last argument comes first, so the yaw read next is the base and
        // only the following frame's step is measured.
        TestGame.frames(mc, 1, 0);
        float yaw = player.m_146908_();
        TestGame.frames(mc, 1, 20);
        float step = player.m_146908_() - yaw;
        assertTrue(step > 0f && step <= 300f * 0.1f, "step " + step);
        yaw = player.m_146908_();
        TestGame.frames(mc, 1, 300);
        // With 300 as the last argument the step is exactly 300 * 0.1 = 30 degrees, the per-frame
        // cap, where 20 gave at most that.
        assertEquals(300f * 0.1f, player.m_146908_() - yaw, 0.01f);
        assertEquals(player.m_146908_(), player.headYaw());
    }

    @Test
    void pitchFollowsInvertAndStaysWithinNinety() {
        pad.axis(3, 1f);
        mc.tick();
        TestGame.frames(mc, 1, 20);
        assertTrue(player.m_146909_() > 0f);
        TestGame.frames(mc, 5, 150);
        // Five more frames at full deflection stop m_146909_ at 90, not past it; inverted, ten
        // frames take it to -90.
        assertEquals(90f, player.m_146909_());
        ControllerConfig.get().invertCameraY = true;
        TestGame.frames(mc, 10, 150);
        assertEquals(-90f, player.m_146909_());
        ControllerConfig.get().invertCameraY = false;
    }

    @Test
    void decoupledShoulderSurfingCameraTurnsAloneAndLbAdjustsIt() {
        ShoulderSurfing ss = ShoulderSurfing.getInstance();
        ss.decoupled = true;
        float yaw = player.m_146908_();
        pad.axis(2, 1f);
        mc.tick();
        TestGame.frames(mc, 2, 20);
        assertTrue(ss.getCamera().getYRot() > 0f);
        // Decoupled, only the Shoulder Surfing camera turns; the player's yaw stays where it was.
        assertEquals(yaw, player.m_146908_());
        ss.decoupled = false;

        // LB with the left stick held left presses the camera adjust key instead of key.left.
        pad.axis(2, 0f).press(GLFW.GLFW_GAMEPAD_BUTTON_LEFT_BUMPER, true).axis(0, -1f);
        mc.tick();
        assertTrue(TestGame.key(mc, "key.shouldersurfing.adjust_camera_left").m_90857_());
        assertFalse(TestGame.key(mc, "key.left").m_90857_());
    }
}
