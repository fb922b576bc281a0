// Stand-in for Minecraft's InputConstants: key types, key codes and interned keys.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    public static final int KEY_0 = 48;
    public static final int KEY_1 = 49;
    public static final int KEY_2 = 50;
    public static final int KEY_3 = 51;
    public static final int KEY_4 = 52;
    public static final int KEY_5 = 53;
    public static final int KEY_6 = 54;
    public static final int KEY_7 = 55;
    public static final int KEY_8 = 56;
    public static final int KEY_9 = 57;
    public static final int KEY_A = 65;
    public static final int KEY_B = 66;
    public static final int KEY_C = 67;
    public static final int KEY_D = 68;
    public static final int KEY_E = 69;
    public static final int KEY_G = 71;
    public static final int KEY_H = 72;
    public static final int KEY_K = 75;
    public static final int KEY_M = 77;
    public static final int KEY_Q = 81;
    public static final int KEY_S = 83;
    public static final int KEY_T = 84;
    public static final int KEY_V = 86;
    public static final int KEY_W = 87;
    public static final int KEY_SPACE = 32;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_TAB = 258;
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_LCONTROL = 341;
    public static final int KEY_LALT = 342;
    public static final int KEY_F1 = 290;
    public static final int KEY_F5 = 294;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private InputConstants() {
    }

    /**
     * Only keys already made by getOrCreate are found here, and any other name gives UNKNOWN.
     * Minecraft instead parses a name with a type prefix and a number, and throws
     * IllegalArgumentException for a name it cannot resolve.
     */
    public static Key getKey(String name) {
        for (Type t : Type.values()) {
            for (Key k : t.keys.values()) {
                if (k.getName().equals(name)) return k;
            }
        }
        return UNKNOWN;
    }

    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(prefix + "." + keyName(this, v), this, v));
        }

        private static String keyName(Type type, int v) {
            if (v < 0) return "unknown";
            if (type == MOUSE) return v == 0 ? "left" : v == 1 ? "right" : v == 2 ? "middle" : String.valueOf(v + 1);
            if (type != KEYSYM) return String.valueOf(v);
            return switch (v) {
                case KEY_SPACE -> "space";
                case KEY_ESCAPE -> "escape";
                case KEY_TAB -> "tab";
                case KEY_LSHIFT -> "left.shift";
                case KEY_LCONTROL -> "left.control";
                case KEY_LALT -> "left.alt";
                default -> v >= KEY_F1 && v <= KEY_F1 + 24 ? "f" + (v - KEY_F1 + 1)
                        : v > 32 && v < 127 ? String.valueOf((char) v).toLowerCase() : String.valueOf(v);
            };
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /**
         * Always a translatable of the key's name here; Minecraft shows GLFW's printed name for
         * keyboard keys that have one.
         */
        public Component getDisplayName() {
            return Component.translatable(name);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
