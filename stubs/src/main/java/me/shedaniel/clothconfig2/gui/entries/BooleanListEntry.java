// Stand-in for Cloth Config's me.shedaniel.clothconfig2.gui.entries.BooleanListEntry: a plain replacement written from this mod's callers.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class BooleanListEntry extends TooltipListEntry<Boolean> {
    public BooleanListEntry(Component fieldName, boolean value, Boolean defaultValue, Consumer<Boolean> saveConsumer,
                            Function<Boolean, Optional<Component[]>> tooltipSupplier) {
        super(fieldName, value, defaultValue, saveConsumer, tooltipSupplier, false);
    }

    /** What a click on the toggle does. */
    public void toggle() {
        setValue(!getValue());
    }

    @Override
    public Component getDisplayedValue() {
        // Plain literal text, whereas Cloth Config shows a translated, coloured Yes/No.
        return Component.literal(getValue() ? "Yes" : "No");
    }

    @Override
    protected void onClicked(double relX, int width) {
        toggle();
    }

    @Override
    public boolean setValueFromText(String text) {
        String t = text.trim().toLowerCase(java.util.Locale.ROOT);
        boolean yes = t.equals("yes") || t.equals("true") || t.equals("on");
        if (!yes && !t.equals("no") && !t.equals("false") && !t.equals("off")) {
            return false;
        }
        setValue(yes);
        return true;
    }
}
