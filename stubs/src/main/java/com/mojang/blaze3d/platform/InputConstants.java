// Stand-in for Minecraft (game not available here): keys a key mapping can be bound to.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

public class InputConstants {
    /** UNKNOWN: the key of an unbound mapping. */
    public static final Key f_84822_ = Type.KEYSYM.getOrCreate(-1);

    public enum Type {
        KEYSYM, MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        /** type */
        public Type m_84868_() {
            return type;
        }

        /** value: GLFW key or mouse button code */
        public int m_84873_() {
            return value;
        }

        /** The text a player sees for the key, e.g. "Space", "E", "Left Button". */
        public String displayName() {
            if (value == -1) return "Not Bound";
            if (type == Type.MOUSE) {
                return switch (value) {
                    case 0 -> "Left Button";
                    case 1 -> "Right Button";
                    case 2 -> "Middle Button";
                    default -> "Button " + (value + 1);
                };
            }
            return switch (value) {
                case 32 -> "Space";
                case 256 -> "Escape";
                case 340 -> "Left Shift";
                case 341 -> "Left Control";
                default -> value > 32 && value < 97 ? String.valueOf((char) value) : "Key " + value;
            };
        }
    }
}
