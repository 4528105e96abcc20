package com.ralterix.controllersupport;

import com.ralterix.controllersupport.client.ClientMod;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Xian Controller Support — entry point for controller input (Forge). */
@Mod(ControllerSupportMod.MOD_ID)
public class ControllerSupportMod {

    /**
     * Also the logger name, so every class logging through LOGGER shares this one name.
     */
    public static final String MOD_ID = "xiancontrollersupport";
    public static final Logger LOGGER = LogManager.getLogger(MOD_ID);

    public ControllerSupportMod() {
        LOGGER.info("Xian Controller Support initialising (client-side only)");

        // Controller handling is entirely client-side; on a dedicated server nothing is set up.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // Loads the config and registers every client listener; reached only when running on
            // the physical client.
            ClientMod.init();
        } else {
            LOGGER.info("Dedicated server detected; controller support is a no-op.");
        }
    }
}
