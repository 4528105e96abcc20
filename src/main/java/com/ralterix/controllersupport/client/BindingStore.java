package com.ralterix.controllersupport.client;

import com.ralterix.controllersupport.config.ControllerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.KeyMapping;

/** Per-{@link KeyMapping} controller binding lookups and mutation, backed by {@link ControllerConfig}.
 *  Each binding stores a combo string plus trigger mode ("press" / "hold") at index [1] / [2]
 *  of the colon-split tuple. */
public final class BindingStore {

    private BindingStore() {}

    /** The bound combo ("B", "LT+RT", …) for a key, or null if unbound. */
    public static String buttonsFor(KeyMapping km) {
        String[] b = findEntry(km);
        return b == null ? null : b[1];
    }

    /** The trigger mode for a key's binding ("press" / "hold"; defaults to "hold" if
     *  the entry has no explicit mode). Null if unbound. */
    public static String modeFor(KeyMapping km) {
        String[] b = findEntry(km);
        // findIn lowercases the mode and fills in "hold" for entries with only two fields.
        return b == null ? null : b[2];
    }

    /** Bind a key to {@code buttons} with the given {@code mode}, replacing any existing
     *  binding for it. A blank/null buttons value unbinds. */
    public static void set(KeyMapping km, String buttons, String mode) {
        List<String> list = ControllerConfig.get().bindings;
        // Removing first keeps a single entry per mapping. A shared "a|b" entry is removed whole,
        // which also unbinds the other names listed in it.
        removeEntry(km);
        if (buttons != null && !buttons.trim().isEmpty()) {
            String m = (mode == null || mode.isEmpty()) ? defaultMode(km.m_90860_()) : mode;
            // Written with the plain mapping name, never as a '|' list.
            list.add(km.m_90860_() + ":" + buttons.trim() + ":" + m);
        }
    }

    /** Remove a key's binding. */
    public static void unbind(KeyMapping km) {
        removeEntry(km);
    }

    /** What {@code km} is bound to out of the box. */
    public static String defaultButtonsFor(KeyMapping km) {
        String[] b = findIn(ControllerConfig.DEFAULT_BINDINGS, km.m_90860_());
        return b == null ? null : b[1];
    }

    public static String defaultModeFor(KeyMapping km) {
        String[] b = findIn(ControllerConfig.DEFAULT_BINDINGS, km.m_90860_());
        return b == null ? null : b[2];
    }

    /** Default trigger mode for a mapping name: continuous actions are held, everything
     *  else is a tap. */
    public static String defaultMode(String name) {
        switch (name) {
            case "key.attack", "key.use", "key.jump", "key.sneak",
                 "key.sprint", "key.pickItem":
                return "hold";
            default:
                return "press";
        }
    }

    /** Restore every binding to the shipped defaults. */
    public static void resetAll() {
        // Copied into a new list, so later set/unbind calls never change DEFAULT_BINDINGS itself.
        ControllerConfig.get().bindings = new ArrayList<>(ControllerConfig.DEFAULT_BINDINGS);
    }

    /** Returns [specField, combo, mode] for {@code km}'s binding, or null. */
    private static String[] findEntry(KeyMapping km) {
        return findIn(ControllerConfig.get().bindings, km.m_90860_());
    }

    private static String[] findIn(List<String> list, String name) {
        if (list == null || name == null) return null;
        for (String entry : list) {
            // Null entries become empty arrays and are then skipped by the length check.
            String[] p = entry == null ? new String[0] : entry.split(":");
            // The first match wins; a spec may list several mapping names separated by '|'.
            if (p.length < 2 || !specMatches(p[0], name)) continue;
            // "key.jump:A" yields mode "hold"; "key.drop:B:Press" yields "press".
            String mode = p.length >= 3 ? p[2].trim().toLowerCase(Locale.ROOT) : "hold";
            return new String[]{p[0], p[1].trim(), mode};
        }
        return null;
    }

    private static void removeEntry(KeyMapping km) {
        List<String> list = ControllerConfig.get().bindings;
        // No bindings list at all leaves nothing to remove.
        if (list == null) return;
        list.removeIf(s -> {
            String[] p = s == null ? new String[0] : s.split(":");
            return p.length >= 2 && specMatches(p[0], km.m_90860_());
        });
    }

    private static boolean specMatches(String spec, String name) {
        for (String part : spec.split("\\|")) {
            if (part.trim().equals(name)) return true;
        }
        return false;
    }
}
