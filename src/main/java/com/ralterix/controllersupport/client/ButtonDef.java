package com.ralterix.controllersupport.client;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The canonical name of each bindable controller button: its GLFW gamepad id (or trigger
 * axis) plus Xbox- and DualSense-style labels.
 *
 * <p>{@link #parseChord}/{@link #chordToString} serialise a combo as a canonically-sorted
 * {@code "BTN+BTN"} string.
 */
public enum ButtonDef {
    //            glfw  axis   Xbox        DualSense
    A          ( 0,   -1,    "A",        "×"),
    B          ( 1,   -1,    "B",        "○"),
    X          ( 2,   -1,    "X",        "□"),
    Y          ( 3,   -1,    "Y",        "△"),
    LB         ( 4,   -1,    "LB",       "L1"),
    RB         ( 5,   -1,    "RB",       "R1"),
    /**
     * LT and RT have no GLFW button id; the distinct negatives keep every glfw value unique, and
     * isTrigger() goes by axis.
     */
    LT         (-1,    4,    "LT",       "L2"),
    RT         (-2,    5,    "RT",       "R2"),
    BACK       ( 6,   -1,    "View",     "Share"),
    START      ( 7,   -1,    "Menu",     "Options"),
    GUIDE      ( 8,   -1,    "Xbox",     "PS"),
    LS         ( 9,   -1,    "LS",       "L3"),
    RS         (10,   -1,    "RS",       "R3"),
    DPAD_UP    (11,   -1,    "↑",        "↑"),
    DPAD_RIGHT (12,   -1,    "→",        "→"),
    DPAD_DOWN  (13,   -1,    "↓",        "↓"),
    DPAD_LEFT  (14,   -1,    "←",        "←");

    /** GLFW gamepad button id, or a negative value for trigger pseudo-buttons. */
    public final int glfw;
    /** GLFW gamepad axis id, or {@code -1} for digital buttons. L2 = 4, R2 = 5. */
    public final int axis;
    public final String xbox;
    public final String ds;

    ButtonDef(int glfw, int axis, String xbox, String ds) {
        this.glfw = glfw;
        this.axis = axis;
        this.xbox = xbox;
        this.ds = ds;
    }

    public boolean isTrigger() {
        // True only for LT and RT.
        return axis >= 0;
    }

    /** Xbox / DS label, collapsed when they're identical ("↑"); both when they differ ("Menu / Options"). */
    public String displayName() {
        return xbox.equals(ds) ? xbox : xbox + " / " + ds;
    }

    /** Alternative button names accepted by {@link #fromName}. */
    private static final Map<String, ButtonDef> ALIASES = new HashMap<>();

    static {
        // Keys must be upper case because fromName uppercases its input before the lookup.
        ALIASES.put("L3", LS);
        ALIASES.put("R3", RS);
        ALIASES.put("LEFT_THUMB", LS);
        ALIASES.put("RIGHT_THUMB", RS);
        ALIASES.put("LEFT_STICK", LS);
        ALIASES.put("RIGHT_STICK", RS);
        ALIASES.put("LEFT_BUMPER", LB);
        ALIASES.put("RIGHT_BUMPER", RB);
        ALIASES.put("LEFT_TRIGGER", LT);
        ALIASES.put("RIGHT_TRIGGER", RT);
        // PlayStation button labels.
        ALIASES.put("CROSS", A);
        ALIASES.put("CIRCLE", B);
        ALIASES.put("SQUARE", X);
        ALIASES.put("TRIANGLE", Y);
        ALIASES.put("SHARE", BACK);
        ALIASES.put("CREATE", BACK);
        ALIASES.put("OPTIONS", START);
    }

    /** Resolve a button name (canonical or alias, case-insensitive), or null if unknown. */
    public static ButtonDef fromName(String name) {
        if (name == null) return null;
        String n = name.trim().toUpperCase(Locale.ROOT);
        if (n.isEmpty()) return null;
        // Aliases are checked first; no alias key equals a constant name, so the order never
        // changes a result.
        ButtonDef alias = ALIASES.get(n);
        if (alias != null) return alias;
        try {
            return ButtonDef.valueOf(n);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Parse a {@code "A"} / {@code "LT+RT"} combo string into ButtonDefs, or null if any
     *  token is unknown / the string is blank. */
    public static ButtonDef[] parseChord(String combo) {
        if (combo == null || combo.trim().isEmpty()) return null;
        // A trailing '+' is dropped by split, so "A+" parses as A alone, while "A++B" has an empty
        // token and fails. Duplicates such as "A+A" are kept.
        String[] parts = combo.split("\\+");
        ButtonDef[] out = new ButtonDef[parts.length];
        for (int i = 0; i < parts.length; i++) {
            out[i] = fromName(parts[i]);
            if (out[i] == null) return null;   // any unknown token invalidates the whole combo
        }
        return out;
    }

    /** Canonical, order-independent serialisation: enum names sorted, joined by '+'. */
    public static String chordToString(ButtonDef[] combo) {
        // Sorting follows declaration order, not the alphabet: "LB+Y" becomes "Y+LB". The clone
        // leaves the caller's array unsorted, and an empty array gives "".
        ButtonDef[] sorted = combo.clone();
        Arrays.sort(sorted);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sorted.length; i++) {
            if (i > 0) sb.append('+');
            sb.append(sorted[i].name());
        }
        return sb.toString();
    }

    /** Human-readable combo label, e.g. {@code "A"} or {@code "LT + RT / L2 + R2"}. */
    public static String chordDisplay(String combo) {
        ButtonDef[] parsed = parseChord(combo);
        // Combos that fail to parse are shown exactly as stored.
        if (parsed == null) return combo;
        StringBuilder xboxPart = new StringBuilder();
        StringBuilder dsPart = new StringBuilder();
        boolean same = true;
        for (int i = 0; i < parsed.length; i++) {
            if (i > 0) {
                xboxPart.append(" + ");
                dsPart.append(" + ");
            }
            xboxPart.append(parsed[i].xbox);
            dsPart.append(parsed[i].ds);
            // One set of labels is used only if every button's labels match: "A+B" shows "A + B /
            // × + ○".
            same &= parsed[i].xbox.equals(parsed[i].ds);
        }
        return same ? xboxPart.toString() : xboxPart + " / " + dsPart;
    }
}
