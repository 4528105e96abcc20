// Stand-in for Minecraft (game not available here): the selected language.
package net.minecraft.client.resources.language;

public class LanguageManager {
    /** selected language code */
    public String m_264236_() {
        return "en_us";
    }
}
