// Stand-in for Minecraft (game not available here): the bow.
package net.minecraft.world.item;

public class BowItem extends Item {
}
