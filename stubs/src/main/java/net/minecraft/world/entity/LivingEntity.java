// Stand-in for Minecraft (game not available here): an entity with health and a main-hand item.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;

public class LivingEntity extends Entity {
    public float health = 20f;
    public float maxHealth = 20f;
    public ItemStack mainHand = ItemStack.EMPTY;

    /** hasLineOfSight: clear unless the run hid the other entity */
    public boolean m_142582_(Entity other) {
        return !other.hidden;
    }

    /** getHealth */
    public float m_21223_() {
        return health;
    }

    /** getMaxHealth */
    public float m_21233_() {
        return maxHealth;
    }

    /** getMainHandItem */
    public ItemStack m_21205_() {
        return mainHand;
    }

    @Override
    public boolean m_6084_() {
        return health > 0f;
    }
}
