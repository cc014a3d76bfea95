// Stand-in for Minecraft 1.21.1's net.minecraft.client.OptionInstance: a plain replacement written from this mod's callers.
package net.minecraft.client;

import net.minecraft.client.gui.components.Tooltip;

/**
 * One client option: a caption key and its current value.
 */
public class OptionInstance<T> {
    private final String caption;
    private T value;

    public OptionInstance(String caption, T initialValue) {
        this.caption = caption;
        this.value = initialValue;
    }

    public T get() {
        return this.value;
    }

    public void set(T value) {
        this.value = value;
    }

    /** Gives the tooltip shown for a value. */
    public interface TooltipSupplier<T> {
        Tooltip apply(T value);
    }

    @Override
    public String toString() {
        return this.caption;
    }
}
