/*
 * Turns sounds that start playing in a loaded world into haptic feedback: vanilla explosion sounds
 * and gunshot sounds from two gun mods become rumble and adaptive-trigger kicks whose strength
 * falls linearly with dist. Sounds are classified by namespace and path, or for one mod by the
 * exact runtime class name; all other sounds are ignored.
 */
package com.ralterix.controllersupport.client;

import com.ralterix.controllersupport.config.ControllerConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.client.event.sound.PlaySoundSourceEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class RumbleHooks {
    /**
     * Compared by exact class name with no compile-time dependency, so a subclass with another
     * name would not match.
     */
    private static final String TACZ_GUN_SOUND_CLASS = "com.tacz.guns.client.sound.GunSoundInstance";
    private static final String VPB_NAMESPACE = "pointblank";
    /**
     * Matched as substrings of the sound path, so any path containing, for example, "open" or
     * "reload" counts as a mechanism sound and gives no kick.
     */
    private static final String[] VPB_MECHANISM_TOKENS = {
            "magin", "magout", "maghit", "action", "pump", "foley", "shell",
            "chamber", "reload", "craft", "attach", "hit_", "pin", "throw",
            "open", "close", "unload", "laser",
    };
    private static final float EXPLOSION_RANGE = 24f; // blocks
    private static final float GUNSHOT_RANGE = 10f;

    @SubscribeEvent
    public void onPlaySoundSource(PlaySoundSourceEvent event) {
        ControllerConfig.Data cfg = ControllerConfig.get();
        if (!cfg.enabled) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) return;
        SoundInstance sound = event.getSound();
        ResourceLocation loc = sound.m_7904_();

        // Explosions: vanilla sounds whose path contains "explode".
        if ("minecraft".equals(loc.m_135827_()) && loc.m_135815_().contains("explode")) {
            double dist = Math.sqrt(player.m_20275_(sound.m_7772_(), sound.m_7780_(), sound.m_7778_()));
            // Strength is 1 - dist/24: dist 6 gives 0.75, and the 0.05 cutoff below drops
            // everything from 22.8 blocks out.
            float strength = Mth.m_14036_(1f - (float) dist / EXPLOSION_RANGE, 0f, 1f);
            if (strength > 0.05f) {
                Rumble.kickExplosion(strength);
                AdaptiveTriggers.kickExplosion(strength); // blast kicks both triggers
            }
            // Explosion sounds return here even when out of range, so they never reach the gunshot
            // checks.
            return;
        }

        // Firing sounds: TaCZ gun sounds arrive as this instance class.
        if (TACZ_GUN_SOUND_CLASS.equals(sound.getClass().getName())) {
            kickGunshot(player, sound);
            return;
        }

        // PointBlank: only the firing sound is a real shot; mechanism sounds (magazine
        // changes, cocking, craft sounds) are skipped.
        if (VPB_NAMESPACE.equals(loc.m_135827_())) {
            if (!isVpbMechanismSound(loc.m_135815_())) {
                kickGunshot(player, sound);
            }
        }
    }

    private static void kickGunshot(LocalPlayer player, SoundInstance sound) {
        double dist = Math.sqrt(player.m_20275_(sound.m_7772_(), sound.m_7780_(), sound.m_7778_()));
        // The same linear falloff over 10 blocks: dist 5 gives 0.5, and the 0.05 cutoff ends kicks
        // at 9.5 blocks.
        float strength = Mth.m_14036_(1f - (float) dist / GUNSHOT_RANGE, 0f, 1f);
        if (strength > 0.05f) {
            Rumble.kickGunshot(strength);
            AdaptiveTriggers.kickShot(strength); // shot kicks both triggers
        }
    }

    private static boolean isVpbMechanismSound(String path) {
        for (String token : VPB_MECHANISM_TOKENS) {
            if (path.contains(token)) return true;
        }
        return false;
    }
}
