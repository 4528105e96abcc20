// Stand-in for Minecraft (game not available here): chat and GUI text.
package net.minecraft.network.chat;

public interface Component {
    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null);
    }

    /** translatable */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key);
    }

    /** empty */
    static MutableComponent m_237119_() {
        return new MutableComponent("", null);
    }

    /** The text as shown, translated into the selected language. */
    String getString();

    /** copy */
    MutableComponent m_6881_();
}
