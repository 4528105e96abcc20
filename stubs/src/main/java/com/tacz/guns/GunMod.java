// Stand-in for the optional TACZ mod (not available here): registers the key mappings the controller
// mod binds by default, as that mod does.
package com.tacz.guns;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("tacz")
public class GunMod {
    private static final String[] KEYS = {"reload", "inspect", "refit", "fire_select", "crawl", "melee", "zoom"};

    public GunMod() {
        FMLJavaModLoadingContext.get().getModEventBus().addListener(GunMod::registerKeys);
    }

    private static void registerKeys(RegisterKeyMappingsEvent event) {
        for (int i = 0; i < KEYS.length; i++) {
            event.register(new KeyMapping("key.tacz." + KEYS[i] + ".desc", 326 + i, "key.category.tacz"));
        }
    }
}
