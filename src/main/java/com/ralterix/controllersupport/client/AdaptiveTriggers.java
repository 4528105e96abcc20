package com.ralterix.controllersupport.client;

import com.ralterix.controllersupport.config.ControllerConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;

/**
 * Drives the DualSense adaptive R2 trigger.
 *
 * <p>Baseline: while the main-hand item is a TACZ gun, a VPB gun, or a bow / crossbow, the
 * trigger gets that weapon's effect; otherwise it is released. {@link #tick()} picks and
 * pushes the effect every client tick.
 *
 * <p>On top of that, a <b>kick</b> ({@link #kickShot(float)}, {@link #kickExplosion(float)})
 * briefly overrides the trigger with a short vibration whose strength follows the given
 * strength. When the kick's timer lapses {@link #tick()} falls back to the baseline.
 */
public final class AdaptiveTriggers {

    // Active kick (0 = inactive). While > 0 it overrides the baseline trigger.
    private static int vibTicks;
    private static TriggerEffect vibEffect;

    private AdaptiveTriggers() {}

    /** A shot was fired — kick the trigger by its strength. */
    public static void kickShot(float strength) {
        // A floor of 0.15 keeps even a faint shot felt: the amplitude below spans round(2.9) = 3
        // up to 8.
        float p = Mth.m_14036_(strength, 0.15f, 1.0f);
        kick(p, 24, 3);
    }

    /**
     * An explosion reached the player — a longer, lower-frequency jolt than a shot, scaled by
     * its strength near the player.
     */
    public static void kickExplosion(float strengthNearPlayer) {
        // A floor of 0.25 gives an amplitude of at least round(3.5) = 4; the period is 12 against
        // 24 for a shot, and it lasts 10 ticks against 3.
        float p = Mth.m_14036_(strengthNearPlayer, 0.25f, 1.0f);
        kick(p, 12, 10);
    }

    private static void kick(float p, int period, int durationTicks) {
        ControllerConfig.Data cfg = ControllerConfig.get();
        // With the feature off the kick is dropped, not queued; a kick already running still plays
        // out.
        if (!cfg.enabled || !cfg.adaptiveTriggers) return;
        int amp = Math.round(2 + p * 6);                      // ~2 (soft) .. ~8 (full)
        // For example, p = 0.5 gives 2 + 3 = 5.
        vibEffect = TriggerEffect.vibration(0, amp, period);
        // A new kick replaces any running one and restarts its timer.
        vibTicks = durationTicks;
    }

    /** Pick + push the effect for this tick. Run every client tick. */
    public static void tick() {
        ControllerConfig.Data cfg = ControllerConfig.get();

        TriggerEffect rt = null;
        // A kick is pushed even while a screen is open or the config is off; a 3-tick kick
        // overrides exactly 3 ticks.
        if (vibTicks > 0) {
            vibTicks--;
            rt = vibEffect;                                  // kick wins this frame
        } else if (cfg.enabled && cfg.adaptiveTriggers) {
            Minecraft mc = Minecraft.m_91087_();
            LocalPlayer player = mc.f_91074_;
            // No baseline without a world or while any screen is open, so menus release the
            // trigger.
            if (player != null && mc.f_91073_ != null && mc.f_91080_ == null) {
                ItemStack main = player.m_21205_();
                // A TACZ gun owns the trigger, overriding the bow / crossbow baseline.
                rt = TaczAdaptiveTriggers.effectFor(main);
                if (rt == null) rt = VpbAdaptiveTriggers.effectFor(main);
                if (rt == null) {
                    if (!main.m_41619_() && (main.m_41720_() instanceof BowItem
                            || main.m_41720_() instanceof CrossbowItem)) {
                        rt = TriggerEffect.weapon(2, 6, 2);
                    }
                }
            }
        }

        // The countdown above still runs without a pad, so kicks expire on schedule either way.
        if (!DualSenseHid.isAvailable()) return;
        // A null effect sends mode 0 with no params, which releases the trigger.
        DualSenseHid.setTriggers(rt == null ? 0 : rt.mode,
                rt == null ? null : rt.params, 0, null);
    }

    /** Clear the kick and release both triggers. */
    public static void stop() {
        // With the timer at zero, the next tick() goes straight to the baseline.
        vibTicks = 0;
        DualSenseHid.setTriggers(0, null, 0, null);
    }
}
