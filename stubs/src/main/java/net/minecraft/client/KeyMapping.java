// Stand-in for Minecraft (game not available here): a named game action bound to a key, with its down
// state and a queue of clicks; ordered by category, then name.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final String category;
    private InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int value, String category) {
        this.name = name;
        this.key = type.getOrCreate(value);
        this.category = category;
        ALL.add(this);
    }

    public KeyMapping(String name, int keysym, String category) {
        this(name, InputConstants.Type.KEYSYM, keysym, category);
    }

    /** click: queues a click on every mapping bound to the key */
    public static void m_90835_(InputConstants.Key key) {
        if (key == InputConstants.f_84822_) return;
        for (KeyMapping mapping : ALL) {
            if (mapping.key == key) mapping.clickCount++;
        }
    }

    /** isDown */
    public boolean m_90857_() {
        return down;
    }

    /** consumeClick: true once per queued click */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** setDown */
    public void m_7249_(boolean down) {
        this.down = down;
    }

    /** name, e.g. "key.jump" */
    public String m_90860_() {
        return name;
    }

    /** category */
    public String m_90858_() {
        return category;
    }

    /** display text of the bound key */
    public Component m_90863_() {
        return Component.m_237113_(key.displayName());
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    @Override
    public int compareTo(KeyMapping other) {
        int byCategory = category.compareTo(other.category);
        return byCategory != 0 ? byCategory : name.compareTo(other.name);
    }

    @Override
    public String toString() {
        return name;
    }
}
