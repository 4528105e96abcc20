// Stand-in for Minecraft (game not available here): the crossbow.
package net.minecraft.world.item;

public class CrossbowItem extends Item {
}
