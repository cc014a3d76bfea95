// Stand-in for Cloth Config's me.shedaniel.clothconfig2.gui.entries.IntegerSliderEntry: a plain replacement written from this mod's callers.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

/** An integer within [min, max]; values set outside are clamped. */
public class IntegerSliderEntry extends TooltipListEntry<Integer> {
    private final int min;
    private final int max;
    private final Function<Integer, Component> textGetter;

    public IntegerSliderEntry(Component fieldName, int min, int max, int value, Integer defaultValue,
                              Consumer<Integer> saveConsumer, Function<Integer, Optional<Component[]>> tooltipSupplier,
                              Function<Integer, Component> textGetter) {
        super(fieldName, Math.max(min, Math.min(max, value)), defaultValue, saveConsumer, tooltipSupplier, false);
        this.min = min;
        this.max = max;
        this.textGetter = textGetter;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    @Override
    public void setValue(Integer value) {
        super.setValue(Math.max(min, Math.min(max, value)));
    }

    @Override
    public Component getDisplayedValue() {
        return textGetter != null ? textGetter.apply(getValue()) : Component.literal("Value: " + getValue());
    }

    /** A click sets the value by where it falls along the slider (4 pixels of margin each side). */
    @Override
    protected void onClicked(double relX, int width) {
        double t = Math.max(0.0, Math.min(1.0, (relX - 4) / Math.max(1, width - 8)));
        setValue((int) Math.round(min + t * (max - min)));
    }

    @Override
    public boolean setValueFromText(String text) {
        try {
            setValue(Integer.parseInt(text.trim()));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
