// Stand-in for Cloth Config's me.shedaniel.clothconfig2.impl.builders.TextDescriptionBuilder: a plain replacement written from this mod's callers.
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.gui.entries.TextListEntry;
import net.minecraft.network.chat.Component;

public class TextDescriptionBuilder extends FieldBuilder<Component, TextListEntry, TextDescriptionBuilder> {
    public TextDescriptionBuilder(Component text) {
        super(Component.literal(""), text);
    }

    @Override
    public TextListEntry build() {
        // Evaluated once here; Cloth Config asks for the tooltip while drawing.
        Component[] tooltip = tooltipSupplier == null ? null : tooltipSupplier.apply(value).orElse(null);
        return new TextListEntry(fieldName, value, tooltip);
    }
}
