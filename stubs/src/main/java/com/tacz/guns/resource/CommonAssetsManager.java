// Stand-in for the optional TACZ guns mod (not available here): the gun packs' index of guns by id.
package com.tacz.guns.resource;

import java.util.HashMap;
import java.util.Map;

import com.tacz.guns.resource.index.CommonGunIndex;
import net.minecraft.resources.ResourceLocation;

public class CommonAssetsManager {
    private static final CommonAssetsManager INSTANCE = new CommonAssetsManager();
    public final Map<ResourceLocation, CommonGunIndex> guns = new HashMap<>();

    public static CommonAssetsManager getInstance() {
        return INSTANCE;
    }

    public CommonGunIndex getGunIndex(ResourceLocation gunId) {
        return guns.get(gunId);
    }
}
