// Stand-in for Minecraft (game not available here): something the narrator can read; nothing is read here.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
