package com.ralterix.controllersupport;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.VirtualDevices;
import standin.VirtualHid;

/** A mapped pad is named from its Microsoft product id, else a licensed pad's product string, else the registry. */
class XboxModelTest {
    @TempDir
    static Path dir;
    static Minecraft mc;
    static VirtualDevices.Pad pad;

    @BeforeAll
    static void start() {
        mc = TestGame.start(dir);
    }

    @AfterEach
    void unplug() {
        pad.unplug();
        mc.tick();
        VirtualHid.reset();
    }

    /** Plugs a mapped pad and checks the name in the log and in the connection toast. */
    private static void connectsAs(String name) {
        pad = VirtualDevices.plugGamepad("Xbox Controller");
        mc.tick();
        assertTrue(TestGame.logged("Controller connected: " + name));
        assertTrue(mc.renderFrame().texts().stream().map(GuiGraphics.Text::text).anyMatch(name::equals));
    }

    @Test
    void microsoftPadIsNamedByProductId() {
        VirtualHid.addPad(0x045E, 0x0B13, "Controller");
        connectsAs("Xbox Series X|S Controller");
    }

    @Test
    void licensedProductStringThenRegistryDescription() {
        VirtualHid.addPad(0x0E6F, 0x02A1, "Wired Pad for Xbox");
        connectsAs("Wired Pad for Xbox");
        unplug();
        VirtualHid.addPad(0x0E6F, 0x02A1, null);
        VirtualHid.addRegistryDevice("USB\\VID_0E6F&PID_02A1", "Xbox Wired Controller");
        connectsAs("Xbox Wired Controller");
    }
}
