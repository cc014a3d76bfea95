// Stand-in for Cloth Config's me.shedaniel.clothconfig2.gui.entries.TooltipListEntry: a plain replacement written from this mod's callers.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import java.util.List;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * An entry holding an editable value, its default, a save consumer and a tooltip. It shows as one widget
 * labelled "name: value" (as the game's option buttons are); a click on it changes the value the way the entry kind does.
 */
public abstract class TooltipListEntry<T> extends AbstractConfigListEntry<T> {
    private final EntryWidget widget = new EntryWidget();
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

    /** A click at {@code relX} of a widget {@code width} wide. */
    protected abstract void onClicked(double relX, int width);

    /** Sets the value from typed text; false when the text names no value of this entry. */
    public abstract boolean setValueFromText(String text);

    /**
     * Draws no tooltip, unlike Cloth Config, which shows the tooltip lines while the mouse is over
     * the entry.
     */
    @Override
    public void render(GuiGraphics graphics, int index, int y, int x, int entryWidth, int entryHeight,
                       int mouseX, int mouseY, boolean isSelected, float delta) {
        widget.setPosition(x, y);
        widget.setWidth(entryWidth);
        widget.render(graphics, mouseX, mouseY, delta);
    }

    @Override
    public List<? extends GuiEventListener> children() {
        return List.of(widget);
    }

    /** The entry's widget. */
    public class EntryWidget extends AbstractWidget {
        EntryWidget() {
            super(0, 0, 200, 20, Component.empty());
        }

        public TooltipListEntry<T> getEntry() {
            return TooltipListEntry.this;
        }

        @Override
        public Component getMessage() {
            return Component.literal(getFieldName().getString() + ": " + getDisplayedValue().getString());
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            onClicked(mouseX - getX(), getWidth());
        }

        @Override
        protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            renderBoxWithMessage(guiGraphics, getMessage().getString());
        }
    }
}
