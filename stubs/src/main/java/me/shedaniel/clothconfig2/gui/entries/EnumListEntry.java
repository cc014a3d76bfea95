// Stand-in for Cloth Config's me.shedaniel.clothconfig2.gui.entries.EnumListEntry: a plain replacement written from this mod's callers.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

/** One constant of an enum, cycled through its constants in declaration order. */
public class EnumListEntry<T extends Enum<?>> extends TooltipListEntry<T> {
    private final List<T> values;
    private final Function<T, Component> nameProvider;

    public EnumListEntry(Component fieldName, Class<T> clazz, T value, T defaultValue, Consumer<T> saveConsumer,
                         Function<T, Optional<Component[]>> tooltipSupplier, Function<T, Component> nameProvider) {
        super(fieldName, value, defaultValue, saveConsumer, tooltipSupplier, false);
        this.values = Arrays.asList(clazz.getEnumConstants());
        this.nameProvider = nameProvider;
    }

    public List<T> getValues() {
        return values;
    }

    /** What a click on the selector does: the next constant, wrapping around. */
    public void cycle() {
        int index = values.indexOf(getValue());
        setValue(values.get((index + 1) % values.size()));
    }

    @Override
    public Component getDisplayedValue() {
        return nameProvider != null ? nameProvider.apply(getValue()) : Component.literal(getValue().name());
    }

    @Override
    protected void onClicked(double relX, int width) {
        cycle();
    }

    /** Takes a constant's name or its shown name. */
    @Override
    public boolean setValueFromText(String text) {
        for (T candidate : values) {
            String shown = nameProvider != null ? nameProvider.apply(candidate).getString() : candidate.name();
            if (candidate.name().equalsIgnoreCase(text.trim()) || shown.equalsIgnoreCase(text.trim())) {
                setValue(candidate);
                return true;
            }
        }
        return false;
    }
}
