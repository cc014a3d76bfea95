// Stand-in for Minecraft 1.21.1's net.minecraft.client.KeyMapping: a plain replacement written from this mod's callers.
package net.minecraft.client;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

/**
 * A named key binding: its key, whether it is held, and the presses not yet consumed.
 * Several mappings may share one key.
 */
public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final InputConstants.Key defaultKey;
    private final String category;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        this.defaultKey = this.key;
        this.category = category;
        ALL.put(name, this);
    }

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    /** A press of the key: every mapping bound to it counts one click. */
    public static void click(InputConstants.Key key) {
        // Every mapping bound to the key counts the click, whereas Minecraft looks the key up in
        // its key map and clicks only the one mapping stored there.
        for (KeyMapping mapping : ALL.values()) {
            if (mapping.key.equals(key)) {
                mapping.clickCount++;
            }
        }
    }

    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : ALL.values()) {
            if (mapping.key.equals(key)) {
                mapping.setDown(down);
            }
        }
    }

    public String getName() {
        return this.name;
    }

    public InputConstants.Key getKey() {
        return this.key;
    }

    public InputConstants.Key getDefaultKey() {
        return this.defaultKey;
    }

    public void setDown(boolean down) {
        this.isDown = down;
    }

    public boolean consumeClick() {
        if (this.clickCount == 0) {
            return false;
        }
        this.clickCount--;
        return true;
    }

    private void release() {
        this.clickCount = 0;
        this.setDown(false);
    }

    public boolean matches(int keyCode, int scanCode) {
        if (keyCode == InputConstants.UNKNOWN.getValue()) {
            return this.key.getType() == InputConstants.Type.SCANCODE && this.key.getValue() == scanCode;
        }
        return this.key.getType() == InputConstants.Type.KEYSYM && this.key.getValue() == keyCode;
    }

    public Component getTranslatedKeyMessage() {
        return this.key.getDisplayName();
    }

    @Override
    public int compareTo(KeyMapping other) {
        // Compares raw strings, whereas Minecraft orders categories by its fixed category order
        // and names by their translated text.
        int byCategory = this.category.compareTo(other.category);
        return byCategory != 0 ? byCategory : this.name.compareTo(other.name);
    }
}
