// Stand-in for the optional TACZ guns mod (not available here): a gun item; its id, ammo and fire mode
// are kept on the item.
package com.tacz.guns.item;

import com.tacz.guns.api.item.IGun;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ModernKineticGunItem extends Item implements IGun {
    private final ResourceLocation gunId;
    private final int ammo;
    private final FireMode fireMode;

    public ModernKineticGunItem(ResourceLocation gunId, int ammo, FireMode fireMode) {
        this.gunId = gunId;
        this.ammo = ammo;
        this.fireMode = fireMode;
    }

    @Override
    public ResourceLocation getGunId(ItemStack stack) {
        return gunId;
    }

    @Override
    public int getCurrentAmmoCount(ItemStack stack) {
        return ammo;
    }

    @Override
    public FireMode getFireMode(ItemStack stack) {
        return fireMode;
    }
}
