// Stand-in for Cloth Config's me.shedaniel.clothconfig2.gui.entries.TooltipListEntry: a plain replacement written from this mod's callers.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

/** An entry holding an editable value, its default, a save consumer and a tooltip. */
public abstract class TooltipListEntry<T> extends AbstractConfigListEntry<T> {
    private T value;
    private final T defaultValue;
    private final Consumer<T> saveConsumer;
    private final Function<T, Optional<Component[]>> tooltipSupplier;

    protected TooltipListEntry(Component fieldName, T value, T defaultValue, Consumer<T> saveConsumer,
                               Function<T, Optional<Component[]>> tooltipSupplier, boolean requiresRestart) {
        super(fieldName, requiresRestart);
        this.value = value;
        this.defaultValue = defaultValue;
        this.saveConsumer = saveConsumer;
        this.tooltipSupplier = tooltipSupplier;
    }

    @Override
    public T getValue() {
        return value;
    }

    /** Changes the value as the user would in the screen (not saved until {@link #save()}). */
    public void setValue(T value) {
        this.value = value;
    }

    @Override
    public Optional<T> getDefaultValue() {
        return Optional.ofNullable(defaultValue);
    }

    public void resetToDefault() {
        if (defaultValue != null) {
            setValue(defaultValue);
        }
    }

    @Override
    public void save() {
        if (saveConsumer != null) {
            saveConsumer.accept(value);
        }
    }

    /** The tooltip lines for the current value. */
    public Optional<Component[]> getTooltip() {
        return tooltipSupplier == null ? Optional.empty() : tooltipSupplier.apply(value);
    }

    /** The value as shown in the screen. */
    public abstract Component getDisplayedValue();
}
