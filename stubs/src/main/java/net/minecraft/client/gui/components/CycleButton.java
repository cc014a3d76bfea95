// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.components.CycleButton: a plain replacement written from this mod's callers.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A button that steps through a list of values; each click moves to the next value
 * (shift-click in the game goes back; here a right-click does) and reports the change.
 */
public class CycleButton<T> extends AbstractWidget {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> valueStringifier;
    private final OnValueChange<T> onValueChange;
    private final OptionInstance.TooltipSupplier<T> tooltipSupplier;
    /**
     * No builder method in this stub sets displayOnlyValue, so it is always false; Minecraft's
     * builder has displayOnlyValue() for that.
     */
    private final boolean displayOnlyValue;
    private int index;
    private T value;

    CycleButton(int x, int y, int width, int height, Component name, List<T> values, int index, T value,
                Function<T, Component> valueStringifier, OnValueChange<T> onValueChange,
                OptionInstance.TooltipSupplier<T> tooltipSupplier, boolean displayOnlyValue) {
        super(x, y, width, height, Component.empty());
        this.name = name;
        this.values = values;
        this.index = index;
        this.value = value;
        this.valueStringifier = valueStringifier;
        this.onValueChange = onValueChange;
        this.tooltipSupplier = tooltipSupplier;
        this.displayOnlyValue = displayOnlyValue;
        this.updateMessageAndTooltip();
    }

    public static <T> Builder<T> builder(Function<T, Component> valueStringifier) {
        return new Builder<>(valueStringifier);
    }

    public static Builder<Boolean> onOffBuilder(boolean initialValue) {
        // Values are literal ON/OFF text here, whereas Minecraft uses its translated on/off option
        // components.
        return new Builder<Boolean>(b -> Component.literal(b ? "ON" : "OFF"))
                .withValues(Boolean.TRUE, Boolean.FALSE)
                .withInitialValue(initialValue);
    }

    public T getValue() {
        return this.value;
    }

    public void setValue(T value) {
        int i = this.values.indexOf(value);
        if (i >= 0) {
            this.index = i;
        }
        this.value = value;
        this.updateMessageAndTooltip();
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        this.cycleValue(1);
    }

    @Override
    protected boolean isValidClickButton(int button) {
        // Right-click is accepted here and steps backwards; Minecraft takes only left clicks and
        // goes back on shift-click instead.
        return button == 0 || button == 1;
    }

    /**
     * Scrolling the mouse wheel does not cycle the value here, as it does in Minecraft.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (this.active && this.visible && isValidClickButton(button) && clicked(mouseX, mouseY)) {
            this.cycleValue(button == 1 ? -1 : 1);
            return true;
        }
        return false;
    }

    /**
     * Always steps forward in this stub; Minecraft's onPress steps back while Shift is held.
     */
    public void onPress() {
        this.cycleValue(1);
    }

    private void cycleValue(int delta) {
        if (this.values.isEmpty()) {
            return;
        }
        this.index = Math.floorMod(this.index + delta, this.values.size());
        this.value = this.values.get(this.index);
        this.updateMessageAndTooltip();
        this.onValueChange.onValueChange(this, this.value);
    }

    private void updateMessageAndTooltip() {
        String valueText = this.value == null ? "" : this.valueStringifier.apply(this.value).getString();
        String caption = this.name == null ? "" : this.name.getString();
        if (this.displayOnlyValue || caption.isEmpty()) {
            this.setMessage(Component.literal(valueText));
        } else {
            this.setMessage(Component.literal(caption + ": " + valueText));
        }
        if (this.tooltipSupplier != null && this.value != null) {
            this.setTooltip(this.tooltipSupplier.apply(this.value));
        }
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.renderBoxWithMessage(guiGraphics, this.getMessage().getString());
    }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> cycleButton, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> valueStringifier;
        private final List<T> values = new ArrayList<>();
        private T initialValue;
        private int initialIndex;
        private OptionInstance.TooltipSupplier<T> tooltipSupplier;
        private boolean displayOnlyValue;

        public Builder(Function<T, Component> valueStringifier) {
            this.valueStringifier = valueStringifier;
        }

        public Builder<T> withValues(Collection<T> values) {
            this.values.clear();
            this.values.addAll(values);
            return this;
        }

        @SafeVarargs
        public final Builder<T> withValues(T... values) {
            return this.withValues(Arrays.asList(values));
        }

        public Builder<T> withInitialValue(T initialValue) {
            this.initialValue = initialValue;
            int i = this.values.indexOf(initialValue);
            this.initialIndex = Math.max(i, 0);
            return this;
        }

        public Builder<T> withTooltip(OptionInstance.TooltipSupplier<T> tooltipSupplier) {
            this.tooltipSupplier = tooltipSupplier;
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component name) {
            return this.create(x, y, width, height, name, (button, value) -> {
            });
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component name, OnValueChange<T> onValueChange) {
            if (this.values.isEmpty()) {
                throw new IllegalStateException("No values for cycle button");
            }
            T value = this.initialValue != null ? this.initialValue : this.values.get(this.initialIndex);
            int index = Math.max(this.values.indexOf(value), 0);
            return new CycleButton<>(x, y, width, height, name, List.copyOf(this.values), index, value,
                    this.valueStringifier, onValueChange, this.tooltipSupplier, this.displayOnlyValue);
        }
    }
}
