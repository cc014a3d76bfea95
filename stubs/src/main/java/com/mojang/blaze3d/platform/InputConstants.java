// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.platform.InputConstants: a plain replacement written from this mod's callers.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.network.chat.Component;

/**
 * Key codes (GLFW values) and keys. There is no real keyboard: the set of keys held down is kept
 * here and read through {@link #isKeyDown(long, int)}.
 */
public class InputConstants {
    public static final int KEY_SPACE = 32;
    public static final int KEY_1 = 49;
    public static final int KEY_2 = 50;
    public static final int KEY_3 = 51;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_RETURN = 257;
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_NUMPADENTER = 335;
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_LCONTROL = 341;
    public static final int KEY_RSHIFT = 344;
    public static final int KEY_RCONTROL = 345;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private static final Set<Integer> KEYS_DOWN = new HashSet<>();

    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    /**
     * The window argument is ignored: a key counts as down only after setKeyDown has put it in
     * KEYS_DOWN, whereas the game asks GLFW about the given window.
     */
    public static boolean isKeyDown(long window, int key) {
        return KEYS_DOWN.contains(key);
    }

    /**
     * The game's InputConstants has no such method; in this stub it is the only way a key becomes
     * held or released.
     */
    public static void setKeyDown(int key, boolean down) {
        if (down) {
            KEYS_DOWN.add(key);
        } else {
            KEYS_DOWN.remove(key);
        }
    }

    public enum Type {
        KEYSYM("key.keyboard"),
        SCANCODE("scancode"),
        MOUSE("key.mouse");

        private final String defaultPrefix;
        private final Map<Integer, Key> map = new HashMap<>();

        Type(String defaultPrefix) {
            this.defaultPrefix = defaultPrefix;
        }

        public Key getOrCreate(int value) {
            return this.map.computeIfAbsent(value, v -> new Key(keyName(this, v), this, v));
        }

        private static String keyName(Type type, int value) {
            if (value == -1) {
                return "key.keyboard.unknown";
            }
            if (type == KEYSYM && value >= 32 && value <= 96) {
                return type.defaultPrefix + "." + Character.toLowerCase((char) value);
            }
            return type.defaultPrefix + "." + value;
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        private Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return this.type;
        }

        public int getValue() {
            return this.value;
        }

        public String getName() {
            return this.name;
        }

        public Component getDisplayName() {
            if (this.type == Type.KEYSYM && this.value >= 32 && this.value <= 96) {
                return Component.literal(String.valueOf((char) this.value));
            }
            return Component.translatable(this.name);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Key other)) {
                return false;
            }
            return this.value == other.value && this.type == other.type;
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.type, this.value);
        }

        @Override
        public String toString() {
            return this.name;
        }
    }
}
