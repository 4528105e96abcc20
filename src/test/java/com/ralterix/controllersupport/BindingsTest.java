/*
 * Drives a virtual pad, ticks the game and reads key mappings to check each binding mode. Hold
 * follows the button, and press lasts one tick and posts Forge key events. Double needs a second
 * press within a time window, the trigger axis counts only past a threshold, and toggle crouch
 * leaves m_90859_ false. A listener added once in start() collects every InputEvent.Key for the
 * whole class, so a test clears the list before reading it. After each test, releasePad lets go of
 * all buttons and axis 5 and ticks twice.
 */
package com.ralterix.controllersupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralterix.controllersupport.client.ClientMod;
import com.ralterix.controllersupport.config.ControllerConfig;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.VirtualDevices;

/** Bindings press their key mappings by mode, and tell Forge's input listeners. */
class BindingsTest {
    @TempDir
    static Path dir;
    static Minecraft mc;
    static VirtualDevices.Pad pad;
    static final List<InputEvent.Key> keyEvents = new ArrayList<>();

    @BeforeAll
    static void start() {
        mc = TestGame.start(dir);
        MinecraftForge.EVENT_BUS.addListener((InputEvent.Key e) -> keyEvents.add(e));
        pad = TestGame.playWithPad(mc);
    }

    @AfterEach
    void releasePad() {
        // Buttons 0 to 14 are every GLFW gamepad button, so no held button leaks into the next
        // test.
        for (int b = 0; b < 15; b++) pad.press(b, false);
        pad.axis(5, 0f);
        TestGame.ticks(mc, 2);
    }

    /**
     * Press and release fall on separate ticks, so each tap is seen as one full press.
     */
    private static void tap(int button) {
        pad.press(button, true);
        mc.tick();
        pad.press(button, false);
        mc.tick();
    }

    @Test
    void holdFollowsTheButton() {
        KeyMapping sneak = TestGame.key(mc, "key.sneak");
        pad.press(GLFW.GLFW_GAMEPAD_BUTTON_B, true);
        TestGame.ticks(mc, 3);
        assertTrue(sneak.m_90857_());
        assertTrue(sneak.m_90859_());
        pad.press(GLFW.GLFW_GAMEPAD_BUTTON_B, false);
        mc.tick();
        assertFalse(sneak.m_90857_());
    }

    @Test
    void pressGivesOneTickAndPostsForgeKeyEvent() {
        KeyMapping inventory = TestGame.key(mc, "key.inventory");
        keyEvents.clear();
        pad.press(GLFW.GLFW_GAMEPAD_BUTTON_BACK, true);
        mc.tick();
        assertTrue(inventory.m_90857_());
        assertTrue(inventory.m_90859_());
        mc.tick();
        assertFalse(inventory.m_90857_());
        // The first event posted is key 69 with a press and the second is a release, both caught
        // by the listener added in start().
        assertEquals(69, keyEvents.get(0).getKey());
        assertEquals(GLFW.GLFW_PRESS, keyEvents.get(0).getAction());
        assertEquals(GLFW.GLFW_RELEASE, keyEvents.get(1).getAction());
    }

    @Test
    void sharedEntryPressesItsFirstNameWhileTaczIsPresent() {
        KeyMapping reload = TestGame.key(mc, "key.tacz.reload.desc");
        pad.press(GLFW.GLFW_GAMEPAD_BUTTON_X, true);
        mc.tick();
        assertTrue(reload.m_90857_());
        assertTrue(reload.m_90859_());
        assertFalse(TestGame.key(mc, "key.drop").m_90857_());
    }

    @Test
    void doubleFiresOnlyOnASecondPressWithinTheWindow() throws Exception {
        // The new double binding only takes effect after reloadBindings; the same pair at the end
        // puts the list back.
        ControllerConfig.get().bindings.add("key.drop:Y:double");
        ClientMod.handler().reloadBindings();
        KeyMapping drop = TestGame.key(mc, "key.drop");
        mc.tick();
        tap(GLFW.GLFW_GAMEPAD_BUTTON_Y);
        assertFalse(drop.m_90859_());
        Thread.sleep(400);
        // After 400 ms the first tap has expired, so this tap starts a new pair and fires nothing;
        // the press below is its second.
        tap(GLFW.GLFW_GAMEPAD_BUTTON_Y);
        assertFalse(drop.m_90859_());
        pad.press(GLFW.GLFW_GAMEPAD_BUTTON_Y, true);
        mc.tick();
        assertTrue(drop.m_90857_());
        assertTrue(drop.m_90859_());
        ControllerConfig.get().bindings.remove("key.drop:Y:double");
        ClientMod.handler().reloadBindings();
    }

    @Test
    void triggerCountsPastThreshold() {
        KeyMapping attack = TestGame.key(mc, "key.attack");
        // 0.2 stays below the trigger threshold and 0.5 passes it.
        pad.axis(5, 0.2f);
        mc.tick();
        assertFalse(attack.m_90857_());
        pad.axis(5, 0.5f);
        mc.tick();
        assertTrue(attack.m_90857_());
    }

    @Test
    void toggleCrouchGetsNoClick() {
        KeyMapping sneak = TestGame.key(mc, "key.sneak");
        // Calls m_90859_ until it answers false, so a leftover from an earlier test cannot decide
        // the assertFalse below.
        while (sneak.m_90859_()) { }
        mc.f_91066_.m_231831_().set(true);
        pad.press(GLFW.GLFW_GAMEPAD_BUTTON_B, true);
        mc.tick();
        assertTrue(sneak.m_90857_());
        assertFalse(sneak.m_90859_());
        mc.f_91066_.m_231831_().set(false);
    }
}
