// Stand-in for Cloth Config's me.shedaniel.clothconfig2.impl.builders.FieldBuilder: a plain replacement written from this mod's callers.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

/** What every entry builder collects: name, start value, default, save consumer and tooltip. */
public abstract class FieldBuilder<T, A extends AbstractConfigListEntry<?>, SELF extends FieldBuilder<T, A, SELF>> {
    protected final Component fieldName;
    protected T value;
    protected T defaultValue;
    protected Consumer<T> saveConsumer;
    protected Function<T, Optional<Component[]>> tooltipSupplier;

    protected FieldBuilder(Component fieldName, T value) {
        this.fieldName = fieldName;
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    protected SELF self() {
        return (SELF) this;
    }

    public SELF setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
        return self();
    }

    public SELF setTooltip(Component... tooltip) {
        Component[] lines = tooltip.clone();
        this.tooltipSupplier = current -> Optional.of(lines);
        return self();
    }

    public SELF setTooltipSupplier(Function<T, Optional<Component[]>> tooltipSupplier) {
        this.tooltipSupplier = tooltipSupplier;
        return self();
    }

    public SELF setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return self();
    }

    public abstract A build();
}
