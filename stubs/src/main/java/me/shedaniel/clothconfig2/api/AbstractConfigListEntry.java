// Stand-in for Cloth Config's me.shedaniel.clothconfig2.api.AbstractConfigListEntry: a plain replacement written from this mod's callers.
package me.shedaniel.clothconfig2.api;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

/** One row of a config category: a named value with a default, saved by {@link #save()}. */
public abstract class AbstractConfigListEntry<T> {
    private final Component fieldName;
    private final boolean requiresRestart;

    public AbstractConfigListEntry(Component fieldName, boolean requiresRestart) {
        this.fieldName = fieldName;
        this.requiresRestart = requiresRestart;
    }

    public Component getFieldName() {
        return fieldName;
    }

    public abstract T getValue();

    public abstract Optional<T> getDefaultValue();

    /** Hands the current value to the entry's save consumer. */
    public abstract void save();

    /** True when the value differs from the default. */
    public boolean isEdited() {
        return getDefaultValue().map(def -> !def.equals(getValue())).orElse(false);
    }

    /** Draws the row at (x, y); plain entries draw nothing. */
    public void render(GuiGraphics graphics, int index, int y, int x, int entryWidth, int entryHeight,
                       int mouseX, int mouseY, boolean isSelected, float delta) {
    }

    public List<? extends GuiEventListener> children() {
        return Collections.emptyList();
    }

    public List<? extends NarratableEntry> narratables() {
        return Collections.emptyList();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + fieldName.getString() + " = " + getValue() + "]";
    }
}
