// Stand-in for Cloth Config's me.shedaniel.clothconfig2.impl.builders.IntSliderBuilder: a plain replacement written from this mod's callers.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Function;

import me.shedaniel.clothconfig2.gui.entries.IntegerSliderEntry;
import net.minecraft.network.chat.Component;

public class IntSliderBuilder extends FieldBuilder<Integer, IntegerSliderEntry, IntSliderBuilder> {
    private int min;
    private int max;
    private Function<Integer, Component> textGetter;

    public IntSliderBuilder(Component fieldName, int value, int min, int max) {
        super(fieldName, value);
        this.min = min;
        this.max = max;
    }

    public IntSliderBuilder setTextGetter(Function<Integer, Component> textGetter) {
        this.textGetter = textGetter;
        return this;
    }

    @Override
    public IntegerSliderEntry build() {
        return new IntegerSliderEntry(fieldName, min, max, value, defaultValue, saveConsumer, tooltipSupplier, textGetter);
    }
}
