// Stand-in for Cloth Config's me.shedaniel.clothconfig2.gui.entries.TextListEntry: a plain replacement written from this mod's callers.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Optional;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A line of text (header, spacer or note) with no value. */
public class TextListEntry extends AbstractConfigListEntry<Object> {
    private final Component text;
    private final Component[] tooltip;

    public TextListEntry(Component fieldName, Component text, Component[] tooltip) {
        super(fieldName, false);
        this.text = text;
        this.tooltip = tooltip;
    }

    public Component getText() {
        return text;
    }

    public Optional<Component[]> getTooltip() {
        return Optional.ofNullable(tooltip);
    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public Optional<Object> getDefaultValue() {
        return Optional.empty();
    }

    @Override
    public void save() {
    }

    @Override
    public void render(GuiGraphics graphics, int index, int y, int x, int entryWidth, int entryHeight,
                       int mouseX, int mouseY, boolean isSelected, float delta) {
        // Draws a single unwrapped line centred in the row, whereas Cloth Config splits long text
        // over several lines.
        graphics.drawString(Minecraft.getInstance().font, text, x, y + (entryHeight - 8) / 2, 0xFFFFFF);
    }
}
