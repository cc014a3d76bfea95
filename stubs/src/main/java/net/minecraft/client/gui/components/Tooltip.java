// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.components.Tooltip: a plain replacement written from this mod's callers.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * A widget tooltip: the text shown while the mouse rests on the widget.
 */
public class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }

    public Component message() {
        return this.message;
    }

    @Override
    public String toString() {
        return this.message == null ? "" : this.message.getString();
    }
}
