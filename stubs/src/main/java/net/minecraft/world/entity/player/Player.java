// Stand-in for Minecraft (game not available here): a player, possibly in spectator mode.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;

public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    public boolean spectator;

    /** getInventory */
    public Inventory m_150109_() {
        return inventory;
    }

    @Override
    public boolean m_5833_() {
        return spectator;
    }
}
