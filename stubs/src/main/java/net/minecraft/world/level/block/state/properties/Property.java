// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.state.properties.Property: a plain replacement written from this mod's callers.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

/** A named block-state property with a fixed, ordered set of values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return clazz;
    }

    /** Every value, in order; the first is the default of a fresh state definition. */
    public abstract List<T> getPossibleValues();

    /** The name a value is saved under ("true", "tip", "up" ...). */
    public abstract String getName(T value);

    /** The value saved under {@code valueName}, if there is one. */
    public Optional<T> getValue(String valueName) {
        for (T value : getPossibleValues()) {
            if (getName(value).equals(valueName)) {
                return Optional.of(value);
            }
        }
        return Optional.empty();
    }

    /** Whether {@code value} is one of this property's values. */
    public boolean isValid(Object value) {
        return value != null && clazz.isInstance(value) && getPossibleValues().contains(value);
    }

    /** The name of an untyped value of this property (it must be one of its values). */
    public String getValueName(Comparable<?> value) {
        return getName(clazz.cast(value));
    }

    public Collection<T> values() {
        return getPossibleValues();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Property<?> other)) {
            return false;
        }
        return getClass() == other.getClass() && clazz.equals(other.clazz) && name.equals(other.name)
                && getPossibleValues().equals(other.getPossibleValues());
    }

    @Override
    public int hashCode() {
        return 31 * (31 * clazz.hashCode() + name.hashCode()) + getPossibleValues().hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", clazz=" + clazz.getName() + ", values="
                + getPossibleValues() + "}";
    }
}
