// Stand-in for Minecraft 1.20.1 (Blaze3D): InputConstants, key codes and which keys are held down.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class InputConstants {
    private static final Set<Integer> HELD = new HashSet<>();

    public static final Key f_84822_ = Type.KEYSYM.m_84895_(-1);

    /** Marks a key as held or released (what the keyboard does). */
    public static void hold(int keyCode, boolean down) {
        if (down) HELD.add(keyCode); else HELD.remove(keyCode);
    }

    public static boolean held(int keyCode) {
        return HELD.contains(keyCode);
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        /** getOrCreate */
        public Key m_84895_(int value) {
            return new Key(this, value);
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public int m_84873_() {
            return value;
        }

        /** The key's short name as shown in the controls list ("C", "1", "F5", ...). */
        public String name() {
            if (value < 0) return "NONE";
            if (type == Type.MOUSE) return "MOUSE" + (value + 1);
            if (value >= 32 && value <= 96) return String.valueOf((char) value);
            if (value >= 290 && value <= 314) return "F" + (value - 289);
            return switch (value) {
                case 256 -> "ESCAPE";
                case 257 -> "ENTER";
                case 258 -> "TAB";
                case 259 -> "BACKSPACE";
                case 340, 344 -> "SHIFT";
                case 341, 345 -> "CTRL";
                case 342, 346 -> "ALT";
                default -> "KEY" + value;
            };
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key k && k.type == type && k.value == value;
        }

        @Override
        public int hashCode() {
            return type.hashCode() * 31 + value;
        }
    }
}
