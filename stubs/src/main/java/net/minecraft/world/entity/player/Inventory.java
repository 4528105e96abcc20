// Stand-in for Minecraft (game not available here): a player's inventory; only the selected hotbar slot.
package net.minecraft.world.entity.player;

public class Inventory {
    /** selected hotbar slot, 0-8 */
    public int f_35977_;
}
