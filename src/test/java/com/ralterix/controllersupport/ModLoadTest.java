package com.ralterix.controllersupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralterix.controllersupport.config.ControllerConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.VirtualDevices;

/** The client starts the mod, which writes its default config and registers its listeners. */
class ModLoadTest {
    @Test
    void clientStartWritesDefaultsAndRegistersEverything(@TempDir Path dir) throws Exception {
        Minecraft mc = TestGame.start(dir);

        JsonObject json = JsonParser.parseString(Files.readString(dir.resolve("controllersupport.json"))).getAsJsonObject();
        List<String> bindings = new ArrayList<>();
        json.getAsJsonArray("bindings").forEach(e -> bindings.add(e.getAsString()));
        assertEquals(ControllerConfig.DEFAULT_BINDINGS, bindings);
        assertNotNull(TestGame.key(mc, "key.controllersupport.open_settings"));

        // The input handler is registered on the game's bus: a pad plugged in is seen on the next tick.
        VirtualDevices.plugGamepad("Xbox Controller");
        TestGame.ticks(mc, 1);
        assertTrue(TestGame.logged("Controller connected: Xbox Controller"));
    }
}
