// Stand-in for Cloth Config's me.shedaniel.clothconfig2.impl.builders.EnumSelectorBuilder: a plain replacement written from this mod's callers.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Function;

import me.shedaniel.clothconfig2.gui.entries.EnumListEntry;
import net.minecraft.network.chat.Component;

public class EnumSelectorBuilder<T extends Enum<?>> extends FieldBuilder<T, EnumListEntry<T>, EnumSelectorBuilder<T>> {
    private final Class<T> clazz;
    /**
     * Stays null until set; Cloth Config starts with a default enum name provider.
     */
    private Function<T, Component> enumNameProvider;

    public EnumSelectorBuilder(Component fieldName, Class<T> clazz, T value) {
        super(fieldName, value);
        this.clazz = clazz;
    }

    public EnumSelectorBuilder<T> setEnumNameProvider(Function<T, Component> enumNameProvider) {
        this.enumNameProvider = enumNameProvider;
        return this;
    }

    @Override
    public EnumListEntry<T> build() {
        return new EnumListEntry<>(fieldName, clazz, value, defaultValue, saveConsumer, tooltipSupplier, enumNameProvider);
    }
}
