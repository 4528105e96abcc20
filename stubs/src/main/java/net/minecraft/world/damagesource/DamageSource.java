// Stand-in for Minecraft (game not available here): where damage came from.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity causingEntity;

    public DamageSource(Entity causingEntity) {
        this.causingEntity = causingEntity;
    }

    /** causing entity */
    public Entity m_7639_() {
        return causingEntity;
    }
}
