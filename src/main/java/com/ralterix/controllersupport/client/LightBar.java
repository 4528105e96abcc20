package com.ralterix.controllersupport.client;

import com.ralterix.controllersupport.config.ControllerConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;

/**
 * Colors the DualSense light bar from the player's health: green when full,
 * passing through yellow, to red as health falls, and flashing white when
 * taking damage. Blue without a world, off when disabled.
 */
public final class LightBar {
    private static int flashTicks;

    private LightBar() {
    }

    public static void onHurt() {
        // Six tick() calls of white, then the health color returns.
        flashTicks = 6;
    }

    public static void tick() {
        ControllerConfig.Data cfg = ControllerConfig.get();
        if (!cfg.enabled || !cfg.lightBar) { DualSenseHid.setLightBar(0, 0, 0); return; }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) { DualSenseHid.setLightBar(0, 112, 209); return; } // menu: PlayStation blue

        if (flashTicks > 0) {
            flashTicks--;
            DualSenseHid.setLightBar(255, 255, 255);
            return;
        }
        // max(1) avoids division by zero, and the clamp keeps health above maximum at full green.
        float ratio = Mth.m_14036_(player.m_21223_() / Math.max(1f, player.m_21233_()), 0f, 1f);
        int r; int g; int b;
        if (ratio >= 0.5f) {            // 100%..50%: green -> yellow
            // Example: ratio 0.75 gives t 0.5 and color (141, 204, 77), because lerp truncates.
            // Both branches give (230, 200, 60) at ratio 0.5.
            float t = (1f - ratio) * 2f; // 0 at full, 1 at half
            r = lerp(53, 230, t); g = lerp(208, 200, t); b = lerp(95, 60, t);
        } else {                        // 50%..0%: yellow -> red
            float t = (0.5f - ratio) * 2f; // 0 at half, 1 at zero
            r = lerp(230, 229, t); g = lerp(200, 64, t); b = lerp(60, 64, t);
        }
        DualSenseHid.setLightBar(r, g, b);
    }

    private static int lerp(int a, int b, float t) {
        return (int) (a + (b - a) * t);
    }
}
