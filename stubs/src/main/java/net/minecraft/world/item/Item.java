// Stand-in for Minecraft (game not available here): a kind of item.
package net.minecraft.world.item;

public class Item {
}
