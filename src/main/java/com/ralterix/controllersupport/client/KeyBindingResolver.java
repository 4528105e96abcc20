/*
 * Keeps a lazily filled cache from names to the game's live key mappings, built from the options'
 * mapping array on first use or on reload, and resolves pipe-separated lists of alternative names
 * against it.
 */
package com.ralterix.controllersupport.client;

import com.ralterix.controllersupport.ControllerSupportMod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/** Maps binding names to live key mappings. */
public final class KeyBindingResolver {
    private static final Map<String, KeyMapping> BY_NAME = new HashMap<>();
    private static boolean loaded = false;

    private KeyBindingResolver() {
    }

    /**
     * Resolves a "nameA|nameB|nameC" spec of binding names. Returns the first
     * name that matches a known key mapping, or null.
     */
    public static KeyMapping resolve(String spec) {
        if (spec == null || spec.isEmpty()) {
            return null;
        }
        ensureLoaded();
        // Alternatives are tried left to right with whitespace trimmed, so " a | b " yields a's
        // mapping when both exist, and empty pieces such as the middle of "a||b" are skipped.
        for (String token : spec.split("\\|")) {
            token = token.trim();
            if (token.isEmpty()) continue;
            KeyMapping direct = BY_NAME.get(token);
            if (direct != null) {
                return direct;
            }
        }
        return null;
    }

    public static void reload() {
        BY_NAME.clear();
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91066_ == null || mc.f_91066_.f_92059_ == null) {
            return;
        }
        for (KeyMapping km : mc.f_91066_.f_92059_) {
            // Mappings that give the same value here overwrite each other, so the last one in the
            // array wins.
            BY_NAME.put(km.m_90860_(), km);
        }
        loaded = true;
    }

    public static List<KeyMapping> allMappings() {
        ensureLoaded();
        return new ArrayList<>(BY_NAME.values());
    }

    private static void ensureLoaded() {
        // loaded stays false when reload returned early, so every later call retries and logs the
        // warning again until the options exist.
        if (!loaded) {
            reload();
            if (BY_NAME.isEmpty()) {
                ControllerSupportMod.LOGGER.warn("No key mappings available yet.");
            }
        }
    }
}
