// Stand-in for Forge (game not available here): the game's folders. The config folder comes from the
// system property standin.configDir (default run/config), so runs and tests choose it.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        return Paths.get(System.getProperty("standin.configDir", "run/config"));
    }
}
