// Stand-in for the optional Shoulder Surfing mod (not available here): registers its key mappings as
// that mod does.
package com.github.exopandora.shouldersurfing;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("shouldersurfing")
public class ShoulderSurfingMod {
    private static final String[] KEYS = {"adjust_camera_left", "adjust_camera_right", "adjust_camera_in",
            "adjust_camera_out", "swap_shoulder", "toggle_camera_coupling"};

    public ShoulderSurfingMod() {
        FMLJavaModLoadingContext.get().getModEventBus().addListener(ShoulderSurfingMod::registerKeys);
    }

    private static void registerKeys(RegisterKeyMappingsEvent event) {
        for (int i = 0; i < KEYS.length; i++) {
            event.register(new KeyMapping("key.shouldersurfing." + KEYS[i], 320 + i, "key.shouldersurfing.category"));
        }
    }
}
