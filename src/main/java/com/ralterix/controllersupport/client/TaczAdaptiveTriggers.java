/*
 * Maps a held gun from an optional gun mod to a trigger preset, reaching that mod's API only
 * through reflection. effectFor calls resolve, which looks up and caches the API methods once. It
 * then reads the gun id, ammo count and fire mode from the stack, finds the gun's type string
 * through the assets index, and hands these to profileFor. The static flags unavailable and
 * resolveFailedLogged turn off lookups after a failed resolve and limit lookup warnings to one log
 * line.
 */
package com.ralterix.controllersupport.client;

import com.ralterix.controllersupport.ControllerSupportMod;

import java.lang.reflect.Method;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** TACZ adaptive trigger profiles (gun type × ammo state). Soft-fails if TACZ absent. */
public final class TaczAdaptiveTriggers {
    /**
     * Classes are named by string so this class loads and runs whether or not the gun mod is
     * present.
     */
    private static final String CLS_IGUN = "com.tacz.guns.api.item.IGun";
    private static final String CLS_ASSETS = "com.tacz.guns.resource.CommonAssetsManager";
    private static final String CLS_GUN_INDEX = "com.tacz.guns.resource.index.CommonGunIndex";

    /**
     * Set once resolve fails. effectFor checks it before calling resolve, so a partly filled set
     * of Method fields is never invoked.
     */
    private static boolean unavailable;
    /**
     * Only the first lookup exception is logged; later failures return null silently.
     */
    private static boolean resolveFailedLogged;

    private static Method getIGunOrNull;
    private static Method getGunId;
    private static Method getAmmoCount;
    private static Method getFireMode;
    private static Method getAssetsInstance;
    private static Method getGunIndex;
    private static Method getIndexType;

    private TaczAdaptiveTriggers() {
    }

    /** null → no opinion (not a TACZ gun, TACZ absent, or lookup failed). */
    public static TriggerEffect effectFor(ItemStack stack) {
        if (stack == null || stack.m_41619_() || unavailable) return null;
        if (!resolve()) return null;
        try {
            // The static getIGunOrNull returns null for non-gun items, which ends the lookup with
            // no opinion.
            Object gun = getIGunOrNull.invoke(null, stack);
            if (gun == null) return null;
            Object rl = getGunId.invoke(gun, stack);
            int ammo = (Integer) getAmmoCount.invoke(gun, stack);
            Object fireMode = getFireMode.invoke(gun, stack);

            Object assets = getAssetsInstance.invoke(null);
            // A missing assets instance or gun id leaves type null, which profileFor treats as the
            // default case.
            Object index = (assets == null || rl == null) ? null : getGunIndex.invoke(assets, rl);
            String type = index == null ? null : (String) getIndexType.invoke(index);
            return profileFor(type, fireMode == null ? "" : fireMode.toString(), ammo);
        } catch (Throwable t) {
            if (!resolveFailedLogged) {
                resolveFailedLogged = true;
                ControllerSupportMod.LOGGER.warn("TACZ adaptive trigger lookup failed, falling back.", t);
            }
            return null;
        }
    }

    private static TriggerEffect profileFor(String type, String fireMode, int ammo) {
        // Ammo is checked before type, so an empty gun of any type gets the same preset.
        if (ammo <= 0) return TriggerEffect.weapon(2, 3, 1); // EMPTY: hard stop + click
        // A null type becomes the empty string and reaches the default branch; lowercasing makes
        // the type match case-insensitive.
        String t = type == null ? "" : type.toLowerCase(Locale.ROOT);
        switch (t) {
            case "pistol":
                return TriggerEffect.weapon(3, 7, 3);
            case "smg":
                return TriggerEffect.feedback(6, 1);
            case "shotgun":
                return TriggerEffect.weapon(3, 8, 8);
            case "sniper":
                return TriggerEffect.weapon(3, 9, 8);
            case "rpg":
                return TriggerEffect.weapon(4, 8, 8);
            case "mg":
                return TriggerEffect.feedback(2, 5);
            case "rifle":
                // Only a fire mode whose toString is exactly AUTO changes the rifle preset. Any
                // other mode, including the empty string from a null mode, gets the weapon preset.
                if ("AUTO".equals(fireMode)) return TriggerEffect.feedback(2, 4);
                return TriggerEffect.weapon(2, 7, 6);
            default:
                return TriggerEffect.feedback(3, 2); // crisp fallback
        }
    }

    private static boolean resolve() {
        // A non-null getIGunOrNull marks an earlier attempt. If that attempt failed partway,
        // unavailable is already true and effectFor returns before reaching here.
        if (getIGunOrNull != null) return true;
        try {
            Class<?> iGun = Class.forName(CLS_IGUN);
            getIGunOrNull = iGun.getMethod("getIGunOrNull", ItemStack.class);
            getGunId = iGun.getMethod("getGunId", ItemStack.class);
            getAmmoCount = iGun.getMethod("getCurrentAmmoCount", ItemStack.class);
            getFireMode = iGun.getMethod("getFireMode", ItemStack.class);

            Class<?> assets = Class.forName(CLS_ASSETS);
            getAssetsInstance = assets.getMethod("getInstance");
            getGunIndex = assets.getMethod("getGunIndex", ResourceLocation.class);

            Class<?> gunIndex = Class.forName(CLS_GUN_INDEX);
            getIndexType = gunIndex.getMethod("getType");

            ControllerSupportMod.LOGGER.info("TACZ detected, adaptive trigger profiles enabled.");
            return true;
        } catch (Throwable t) {
            unavailable = true;
            return false;
        }
    }
}
