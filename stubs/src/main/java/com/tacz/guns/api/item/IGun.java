// Stand-in for the optional TACZ guns mod (not available here): a gun item with its id, ammo and fire mode.
package com.tacz.guns.api.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface IGun {
    enum FireMode { SEMI, AUTO, BURST }

    static IGun getIGunOrNull(ItemStack stack) {
        return stack.m_41720_() instanceof IGun gun ? gun : null;
    }

    ResourceLocation getGunId(ItemStack stack);

    int getCurrentAmmoCount(ItemStack stack);

    FireMode getFireMode(ItemStack stack);
}
