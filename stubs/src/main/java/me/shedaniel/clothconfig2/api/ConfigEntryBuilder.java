// Stand-in for Cloth Config's me.shedaniel.clothconfig2.api.ConfigEntryBuilder: a plain replacement written from this mod's callers.
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.impl.builders.BooleanToggleBuilder;
import me.shedaniel.clothconfig2.impl.builders.EnumSelectorBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntSliderBuilder;
import me.shedaniel.clothconfig2.impl.builders.TextDescriptionBuilder;
import net.minecraft.network.chat.Component;

/** Starts the builders of the entry kinds the mod's config screen uses. */
public class ConfigEntryBuilder {
    protected ConfigEntryBuilder() {
    }

    /**
     * Cloth Config declares ConfigEntryBuilder as an interface whose static create() returns its
     * implementation; this stub is a plain class, and each create() call makes a new instance.
     */
    public static ConfigEntryBuilder create() {
        return new ConfigEntryBuilder();
    }

    public BooleanToggleBuilder startBooleanToggle(Component fieldName, boolean value) {
        return new BooleanToggleBuilder(fieldName, value);
    }

    public IntSliderBuilder startIntSlider(Component fieldName, int value, int min, int max) {
        return new IntSliderBuilder(fieldName, value, min, max);
    }

    public <T extends Enum<?>> EnumSelectorBuilder<T> startEnumSelector(Component fieldName, Class<T> clazz, T value) {
        return new EnumSelectorBuilder<>(fieldName, clazz, value);
    }

    public TextDescriptionBuilder startTextDescription(Component value) {
        return new TextDescriptionBuilder(value);
    }
}
