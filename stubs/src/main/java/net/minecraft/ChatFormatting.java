// Stand-in for Minecraft (game not available here): text colours and styles.
package net.minecraft;

public enum ChatFormatting {
    GRAY, RED, YELLOW, WHITE, UNDERLINE
}
