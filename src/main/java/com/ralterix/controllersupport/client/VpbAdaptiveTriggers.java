/*
 * Chooses a trigger preset for a gun from a second optional gun mod, using reflection in the same
 * way as the other adaptive-trigger class. effectFor resolves the gun item class and its fire-mode
 * accessors once, then checks that the stack's item is an instance of that class. It reads ammo,
 * pellet count, rpm, damage and fire-mode type from the current fire-mode instance. profileFor
 * then picks a preset from those values alone.
 */
package com.ralterix.controllersupport.client;

import com.ralterix.controllersupport.ControllerSupportMod;

import java.lang.reflect.Method;

import net.minecraft.world.item.ItemStack;

/** VPB adaptive trigger profiles. Soft-fails if VPB absent. */
public final class VpbAdaptiveTriggers {
    private static final String CLS_GUN_ITEM = "com.vicmatskiv.pointblank.item.GunItem";

    private static boolean unavailable;
    private static boolean resolveFailedLogged;

    private static Class<?> gunItemCls;
    private static Method getFireModeInstance;
    private static Method getAmmo;
    private static Method getRpm;
    private static Method getFmiType;
    private static Method getPelletCount;
    private static Method getDamage;

    private VpbAdaptiveTriggers() {
    }

    /** null → no opinion (not a VPB gun, VPB absent, or lookup failed). */
    public static TriggerEffect effectFor(ItemStack stack) {
        if (stack == null || stack.m_41619_() || unavailable) return null;
        if (!resolve()) return null;
        // m_41720_ is tested against the resolved gun class before any invoke, so non-gun items
        // return null without touching the fire-mode methods.
        if (!gunItemCls.isInstance(stack.m_41720_())) return null;
        try {
            Object fmi = getFireModeInstance.invoke(null, stack);
            if (fmi == null) return null;
            int ammo = (Integer) getAmmo.invoke(null, stack, fmi);
            int pelletCount = (Integer) getPelletCount.invoke(fmi);
            int rpm = (Integer) getRpm.invoke(fmi);
            float damage = (Float) getDamage.invoke(fmi);
            // The fire-mode type is read as an enum, and profileFor compares it by constant name.
            String fireMode = ((Enum<?>) getFmiType.invoke(fmi)).name();
            return profileFor(ammo, pelletCount, rpm, damage, fireMode);
        } catch (Throwable t) {
            if (!resolveFailedLogged) {
                resolveFailedLogged = true;
                ControllerSupportMod.LOGGER.warn("VPB adaptive trigger lookup failed, falling back.", t);
            }
            return null;
        }
    }

    private static TriggerEffect profileFor(int ammo, int pelletCount, int rpm, float damage, String fireMode) {
        if (ammo <= 0) return TriggerEffect.weapon(2, 3, 1); // EMPTY: hard stop + click
        // The order matters: empty ammo wins, then more than one pellet, then automatic fire, then
        // damage. For example, 5 ammo, 1 pellet, a non-automatic mode and damage 9.5 give
        // weapon(3, 9, 8).
        if (pelletCount > 1) return TriggerEffect.weapon(3, 8, 8); // multi-pellet = shotgun
        if ("AUTOMATIC".equals(fireMode)) {
            // At 800 rpm or more this gives feedback(2, 4); at 600 rpm it gives feedback(3, 5).
            return rpm >= 800 ? TriggerEffect.feedback(2, 4) : TriggerEffect.feedback(3, 5);
        }
        return damage >= 8 ? TriggerEffect.weapon(3, 9, 8) : TriggerEffect.weapon(2, 7, 6);
    }

    private static boolean resolve() {
        if (getFireModeInstance != null) return true;
        try {
            gunItemCls = Class.forName(CLS_GUN_ITEM);
            getFireModeInstance = gunItemCls.getMethod("getFireModeInstance", ItemStack.class);
            // The fire-mode class is taken from this return type, so its name never has to be
            // written as a string.
            Class<?> fmiCls = getFireModeInstance.getReturnType();
            getAmmo = gunItemCls.getMethod("getAmmo", ItemStack.class, fmiCls);
            getRpm = fmiCls.getMethod("getRpm");
            getFmiType = fmiCls.getMethod("getType");
            getPelletCount = fmiCls.getMethod("getPelletCount");
            getDamage = fmiCls.getMethod("getDamage");
            ControllerSupportMod.LOGGER.info("Vic's Point Blank detected, adaptive trigger profiles enabled.");
            return true;
        } catch (Throwable t) {
            unavailable = true;
            return false;
        }
    }
}
