/*
 * Starts the game as a dedicated server and checks that the mod only logs: TestGame.start returns
 * null, ClientMod has no handler and no controllersupport.json is written to the game dir.
 */
package com.ralterix.controllersupport;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralterix.controllersupport.client.ClientMod;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.api.distmarker.Dist;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** On a dedicated server the mod logs and sets nothing up. */
class DedicatedServerTest {
    @Test
    void serverRegistersNothingAndWritesNoConfig(@TempDir Path dir) {
        assertNull(TestGame.start(dir, Dist.DEDICATED_SERVER));
        assertTrue(TestGame.logged("Dedicated server detected"));
        assertNull(ClientMod.handler());
        // The config is not saved on the server, not even as defaults.
        assertFalse(Files.exists(dir.resolve("controllersupport.json")));
    }
}
