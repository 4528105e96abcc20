/*
 * One test drives the controller settings screen with a virtual pad. It opens the screen from its
 * key, changes invert, deadzone and rumble, adds a binding and presses Done. It then checks the
 * saved JSON and the new binding, and finally opens the screen from Controls and closes it again.
 * Menus.find looks widgets up by their label text.
 */
package com.ralterix.controllersupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.ralterix.controllersupport.client.ControllerOptionsScreen;
import com.ralterix.controllersupport.config.ControllerConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.controls.ControlsScreen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.VirtualDevices;

/** The controller settings screen opens from its key and from Controls; Done saves, reloads and goes back. */
class ControllerOptionsScreenTest {
    @Test
    void opensFromKeyAndControlsAndDoneSavesReloadsAndReturns(@TempDir Path dir) throws Exception {
        Minecraft mc = TestGame.start(dir);
        VirtualDevices.Pad pad = TestGame.playWithPad(mc);
        KeyMapping settingsKey = TestGame.key(mc, "key.controllersupport.open_settings");
        // O is bound to the settings key and fed through KeyMapping.m_90835_; the tick after it
        // opens the screen.
        settingsKey.setKey(InputConstants.Type.KEYSYM.getOrCreate('O'));
        KeyMapping.m_90835_(settingsKey.getKey());
        mc.tick();
        assertInstanceOf(ControllerOptionsScreen.class, mc.f_91080_);

        Menus.click(mc, pad, Menus.find(mc, "Invert Camera Y"));
        AbstractWidget deadzone = Menus.find(mc, "Stick Deadzone");
        // Points 4 in from the slider's left end plus half of the remaining width; the saved check
        // below expects a deadzone of 0.25.
        Menus.point(mc, deadzone.getX() + 4 + (deadzone.getWidth() - 8) * 0.5, deadzone.getY() + 2);
        Menus.press(mc, pad, GLFW.GLFW_GAMEPAD_BUTTON_A);
        Menus.click(mc, pad, Menus.find(mc, "Rumble"));
        // Two clicks from the starting level land on Weak.
        Menus.click(mc, pad, Menus.find(mc, "Rumble"));
        assertEquals("Rumble: Weak", Menus.find(mc, "Rumble").getMessage().getString());
        // A binding changed meanwhile (as the binds screen does) is live once the screen closes.
        ControllerConfig.get().bindings.add("key.inventory:Y:press");
        Menus.click(mc, pad, Menus.find(mc, "gui.done"));

        // Opened from its key, the screen goes back to no screen on Done.
        assertNull(mc.f_91080_);
        JsonObject saved =
                JsonParser.parseString(Files.readString(dir.resolve("controllersupport.json"))).getAsJsonObject();
        assertTrue(saved.get("invertCameraY").getAsBoolean());
        assertEquals(0.25, saved.get("deadzone").getAsDouble());
        assertEquals("weak", saved.get("rumbleLevel").getAsString());
        // Y now presses key.inventory, so the binding added before Done was reloaded.
        Menus.press(mc, pad, GLFW.GLFW_GAMEPAD_BUTTON_Y);
        assertTrue(TestGame.key(mc, "key.inventory").m_90859_());

        ControlsScreen controls = new ControlsScreen(null);
        mc.m_91152_(controls);
        Menus.click(mc, pad, Menus.find(mc, "Controller Settings"));
        assertInstanceOf(ControllerOptionsScreen.class, mc.f_91080_);
        Menus.click(mc, pad, Menus.find(mc, "gui.done"));
        // Opened from Controls, Done returns to that same Controls instance.
        assertSame(controls, mc.f_91080_);
    }
}
