// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.Font: a plain replacement written from this mod's callers.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/**
 * Text metrics of a fixed-width font: every glyph is 6 pixels wide (5 plus 1 spacing),
 * a line is 9 pixels high, and section-sign formatting codes take no room.
 */
public class Font {
    public static final int GLYPH_ADVANCE = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        if (text == null) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                i++;
                continue;
            }
            if (Character.isLowSurrogate(c)) {
                continue;
            }
            width += GLYPH_ADVANCE;
        }
        return width;
    }

    public int width(Component text) {
        return text == null ? 0 : width(text.getString());
    }
}
