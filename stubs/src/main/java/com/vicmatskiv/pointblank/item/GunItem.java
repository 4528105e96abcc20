// Stand-in for the optional Point Blank guns mod (not available here): a gun item; its fire mode and
// ammo are kept on the item.
package com.vicmatskiv.pointblank.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class GunItem extends Item {
    private final FireModeInstance fireMode;
    private final int ammo;

    public GunItem(FireModeInstance fireMode, int ammo) {
        this.fireMode = fireMode;
        this.ammo = ammo;
    }

    public static FireModeInstance getFireModeInstance(ItemStack stack) {
        return stack.m_41720_() instanceof GunItem gun ? gun.fireMode : null;
    }

    public static int getAmmo(ItemStack stack, FireModeInstance fireMode) {
        return stack.m_41720_() instanceof GunItem gun ? gun.ammo : 0;
    }
}
