// Stand-in for Minecraft (game not available here): the player this client plays.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
}
