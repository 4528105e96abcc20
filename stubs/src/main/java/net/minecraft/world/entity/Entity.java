// Stand-in for Minecraft (game not available here): something in the world with a position, a
// 0.6 x 1.8 box, a facing (yaw, pitch, head yaw) and a UUID.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    public double x, y, z;
    private float yRot, xRot, yHeadRot;
    /** Run-set: nothing can see this entity (a wall stands between). */
    public boolean hidden;
    /** Run-set: the server's copy of a player carries the client player's UUID. */
    public UUID uuid = UUID.randomUUID();

    public Entity setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    /** yRot */
    public float m_146908_() {
        return yRot;
    }

    /** xRot */
    public float m_146909_() {
        return xRot;
    }

    /** setYRot */
    public void m_146922_(float yaw) {
        yRot = yaw;
    }

    /** setXRot */
    public void m_146926_(float pitch) {
        xRot = pitch;
    }

    /** setYHeadRot */
    public void m_5616_(float yaw) {
        yHeadRot = yaw;
    }

    public float headYaw() {
        return yHeadRot;
    }

    /** eye position */
    public Vec3 m_146892_() {
        return new Vec3(x, y + 1.62, z);
    }

    /** bounding box */
    public AABB m_20191_() {
        return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3);
    }

    /** distanceToSqr */
    public double m_20275_(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    /** isAlive */
    public boolean m_6084_() {
        return true;
    }

    /** isSpectator */
    public boolean m_5833_() {
        return false;
    }
}
