// Stand-in for Minecraft (game not available here): a fixed-width font, 6 GUI pixels a character.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public static final int CHAR_WIDTH = 6;

    /** width of a Component */
    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }

    /** width of a String */
    public int m_92895_(String text) {
        return text.length() * CHAR_WIDTH;
    }
}
