/*
 * Writes controllersupport.json into temp dirs and loads it through ControllerConfig. The tests
 * cover defaults, turning the buttons, leftTrigger, rightTrigger and rumble keys into bindings,
 * built-in actions taking back their chords, a current file left unchanged and a broken file
 * falling back to defaults. The game starts once with an empty file. Each later test calls load(),
 * which points standin.configDir at its own dir before ControllerConfig.load, so tests never read
 * each other's files.
 */
package com.ralterix.controllersupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.ralterix.controllersupport.config.ControllerConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loading, migrating and saving controllersupport.json. */
class ConfigTest {
    @TempDir
    static Path startDir;

    @BeforeAll
    static void startWithEmptyFile() {
        TestGame.startWithConfig(startDir, "");
    }

    private static ControllerConfig.Data load(Path dir, String json) throws Exception {
        System.setProperty("standin.configDir", dir.toString());
        Files.writeString(dir.resolve("controllersupport.json"), json);
        ControllerConfig.load();
        return ControllerConfig.get();
    }

    @Test
    void emptyFileAtStartGivesDefaults() throws Exception {
        String saved = Files.readString(startDir.resolve("controllersupport.json"));
        // At start the empty file is replaced with the defaults: one bindings entry for each
        // DEFAULT_BINDINGS entry.
        assertEquals(ControllerConfig.DEFAULT_BINDINGS.size(),
                JsonParser.parseString(saved).getAsJsonObject().getAsJsonArray("bindings").size());
        assertTrue(saved.contains("\"key.jump:A:hold\""));
    }

    @Test
    void legacyConfigBecomesBindingsAndIsSaved(@TempDir Path dir) throws Exception {
        // Each of these keys maps onto a hold binding, the three built-ins are appended after
        // them, and rumble false becomes rumbleLevel off.
        ControllerConfig.Data cfg = load(dir, "{\"buttons\": [\"a:key.jump\"], \"leftTrigger\": \"key.use\","
                + " \"rightTrigger\": \"key.attack\", \"rumble\": false}");
        List<String> expected = List.of("key.jump:A:hold", "key.use:LT:hold", "key.attack:RT:hold",
                "controller.hotbar.prev:DPAD_LEFT:press", "controller.hotbar.next:DPAD_RIGHT:press",
                "controller.camera.reset:LB+RS:press");
        assertEquals(expected, cfg.bindings);
        assertEquals("off", cfg.rumbleLevel);
        String saved = Files.readString(dir.resolve("controllersupport.json"));
        assertTrue(saved.contains("\"key.attack:RT:hold\"") && saved.contains("\"rumbleLevel\": \"off\""));
        // The converted file is saved without the buttons, leftTrigger or rumble keys.
        assertFalse(saved.contains("leftTrigger") || saved.contains("\"buttons\"") || saved.contains("\"rumble\""));
    }

    @Test
    void missingBuiltInTakesItsChordBack(@TempDir Path dir) throws Exception {
        ControllerConfig.Data cfg = load(dir, "{\"bindings\": [\"key.drop:DPAD_LEFT:press\", \"key.jump:A:hold\","
                + " \"controller.hotbar.next:X:press\", \"controller.camera.reset:LB+RS:press\"],"
                + " \"rumbleLevel\": \"LOUD\"}");
        // hotbar.next is present on another chord and stays; hotbar.prev evicts key.drop from DPAD_LEFT.
        assertEquals(List.of("key.jump:A:hold", "controller.hotbar.next:X:press", "controller.camera.reset:LB+RS:press",
                "controller.hotbar.prev:DPAD_LEFT:press"), cfg.bindings);
        // The level is not kept as written: LOUD loads as strong.
        assertEquals("strong", cfg.rumbleLevel);
    }

    @Test
    void existingConfigIsLoadedAsItIs(@TempDir Path dir) throws Exception {
        String json = "{\"deadzone\": 0.25, \"invertCameraY\": true, \"rumbleLevel\": \"weak\", \"bindings\":"
                + " [\"key.jump:Y:double\", \"controller.hotbar.prev:DPAD_LEFT:press\","
                + " \"controller.hotbar.next:DPAD_RIGHT:press\", \"controller.camera.reset:LB+RS:press\"]}";
        ControllerConfig.Data cfg = load(dir, json);
        assertEquals(0.25, cfg.deadzone);
        assertTrue(cfg.invertCameraY);
        // rumbleLevel weak gives a rumble factor of 0.25.
        assertEquals(0.25f, cfg.rumbleFactor());
        assertEquals("key.jump:Y:double", cfg.bindings.get(0));
        // Nothing needed converting, so the file stays byte for byte as written.
        assertEquals(json, Files.readString(dir.resolve("controllersupport.json")));
    }

    @Test
    void brokenFileFallsBackToDefaults(@TempDir Path dir) throws Exception {
        // Unparsable JSON yields the default bindings and a deadzone of 0.10 rather than a load
        // failure.
        ControllerConfig.Data cfg = load(dir, "{\"deadzone\": [oops");
        assertEquals(ControllerConfig.DEFAULT_BINDINGS, cfg.bindings);
        assertEquals(0.10, cfg.deadzone);
    }
}
