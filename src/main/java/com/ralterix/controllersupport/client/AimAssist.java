package com.ralterix.controllersupport.client;

import com.ralterix.controllersupport.config.ControllerConfig;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Controller aim assist. While use is held and the feature is enabled, eases the camera
 * toward the nearest valid target in a configurable FOV cone. Magnetism is a gradual turn
 * toward the target, not a lock.
 *
 * <p>Works over both first person and the Shoulder Surfing camera: when SS is active and
 * the camera is decoupled it rotates the detached camera, leaving the real player's facing
 * untouched. Targets are other living players and Noppes NPCs; spectators are excluded.
 */
public final class AimAssist {

    private static final String NPC_CLASS = "noppes.npcs.entity.EntityNPCInterface";

    /**
     * Caches the reflection result so the class lookup runs at most once per session.
     */
    private static int npcChecked = 0;             // 0 unknown, 1 present, -1 absent
    private static Class<?> npcClass;
    private static KeyMapping kmUse;

    private AimAssist() {}

    /** Set the use keybinding that must be held for aim assist to act. */
    public static void setUseMapping(KeyMapping mapping) {
        kmUse = mapping;
    }

    /**
     * Apply aim assist for this frame with the current frame delta; it nudges the
     * facing/camera toward the best target. No-op when disabled, not using, or no target
     * is in the cone.
     */
    public static void apply(Minecraft mc, float dt) {
        ControllerConfig.Data cfg = ControllerConfig.get();
        if (!cfg.aimAssist || mc.f_91074_ == null || mc.f_91073_ == null) return;
        // Acts only while the use binding is held.
        if (kmUse == null || !kmUse.m_90857_()) return;

        Player self = mc.f_91074_;
        Vec3 eye = self.m_146892_();

        // Use the SS camera rotation when SS is installed and decoupled; otherwise the player's.
        boolean ss = ShoulderSurfingCompat.isInstalled() && !ShoulderSurfingCompat.isCameraCoupled();
        float curYaw, curPitch;
        if (ss) {
            // The array is [pitch, yaw]; null means no camera rotation is available, so the frame
            // is skipped.
            float[] r = ShoulderSurfingCompat.getCameraRotation();
            if (r == null) return;
            curPitch = r[0];
            curYaw = r[1];
        } else {
            curPitch = self.m_146909_();
            curYaw = self.m_146908_();
        }
        Vec3 look = lookVector(curPitch, curYaw);

        double range = cfg.aimAssistRange;
        LivingEntity best = null;
        double bestAngle = cfg.aimAssistAngle;        // accept only within half-cone

        // The query box is a cube of side 2 * range; the squared-distance check below trims it to
        // a sphere.
        for (LivingEntity e : mc.f_91073_.m_45976_(LivingEntity.class,
                new AABB(eye.f_82479_ - range, eye.f_82480_ - range, eye.f_82481_ - range,
                        eye.f_82479_ + range, eye.f_82480_ + range, eye.f_82481_ + range))) {
            if (!isValidTarget(e, self)) continue;
            Vec3 to = bodyCenter(e).m_82546_(eye);
            if (to.m_82556_() > range * range) continue;
            // The dot product is clamped because rounding can push it just past ±1, where acos
            // returns NaN.
            double angle = Math.toDegrees(Math.acos(Mth.m_14008_(look.m_82526_(to.m_82541_()), -1.0, 1.0)));
            // Line of sight is checked only for entities already inside the cone and closer in
            // angle than the best so far.
            if (angle < bestAngle && self.m_142582_(e)) { // requires line of sight
                bestAngle = angle;
                best = e;
            }
        }
        if (best == null) return;

        // Direction to the target's body center; convert to yaw/pitch (MC forward is +Z at 0°).
        Vec3 d = bodyCenter(best).m_82546_(eye);
        // atan2(z, x) - 90° matches lookVector: a target straight along +Z gives 90 - 90 = yaw 0,
        // and one along -X gives yaw 90.
        float tgtYaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 180.0 / Math.PI) - 90.0f;
        // Negated because Minecraft pitch is positive looking down; a target 1 block up and 1 away
        // gives -45°.
        float tgtPitch = (float) (-Mth.m_14136_(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_)) * 180.0 / Math.PI);

        // Frame-rate independent ease toward the target.
        float t = 1.0f - (float) Math.exp(-Mth.m_14008_(cfg.aimAssistStrength, 0.0, 1.0) * 6.0 * dt);
        // Wrapping the yaw difference takes the short way round: going from 170° to -170° turns
        // 20°, not 340°.
        float newYaw = curYaw + Mth.m_14177_(tgtYaw - curYaw) * t;
        float newPitch = Mth.m_14036_(curPitch + Mth.m_14036_(tgtPitch - curPitch, -90.0f, 90.0f) * t, -90.0f, 90.0f);

        if (ss) {
            // Rotate the SS camera only.
            ShoulderSurfingCompat.setCameraRotation(newPitch, newYaw);
        } else {
            // Facing is both view and use direction; sync head yaw too.
            self.m_146922_(newYaw);
            self.m_146926_(newPitch);
            self.m_5616_(newYaw);
        }
    }

    /** Unit look vector for a Minecraft yaw/pitch (degrees). */
    private static Vec3 lookVector(float pitchDeg, float yawDeg) {
        double yaw = Math.toRadians(yawDeg);
        double pitch = Math.toRadians(pitchDeg);
        double cp = Math.cos(pitch);
        return new Vec3(-Math.sin(yaw) * cp, -Math.sin(pitch), Math.cos(yaw) * cp);
    }

    private static Vec3 bodyCenter(LivingEntity e) {
        AABB bb = e.m_20191_();
        return new Vec3((bb.f_82288_ + bb.f_82291_) * 0.5,
                (bb.f_82289_ + bb.f_82292_) * 0.5,
                (bb.f_82290_ + bb.f_82293_) * 0.5);
    }

    private static boolean isValidTarget(LivingEntity e, Player self) {
        // Excludes self, dead entities and spectators before any class check.
        if (e == self || !e.m_6084_() || e.m_5833_()) return false;
        if (e instanceof Player) return true;
        ensureNpcChecked();
        return npcClass != null && npcClass.isInstance(e);
    }

    private static void ensureNpcChecked() {
        if (npcChecked != 0) return;
        // Catching Throwable also covers linkage errors; any failure marks the class absent and is
        // never retried.
        try {
            npcClass = Class.forName(NPC_CLASS);
            npcChecked = 1;
        } catch (Throwable t) {
            npcChecked = -1;
        }
    }
}
