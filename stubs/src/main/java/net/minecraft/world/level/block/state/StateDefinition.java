// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.state.StateDefinition: a plain replacement written from this mod's callers.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

/** The properties of an owner (a block) and every state they combine into. */
public class StateDefinition<O, S> {
    private final O owner;
    private final Map<String, Property<?>> properties;
    private final Map<Map<Property<?>, Comparable<?>>, S> table;
    private final List<S> states;

    /** {@code table} maps each combination of property values to its state, in order. */
    public StateDefinition(O owner, Collection<Property<?>> properties, Map<Map<Property<?>, Comparable<?>>, S> table) {
        this.owner = owner;
        Map<String, Property<?>> byName = new LinkedHashMap<>();
        for (Property<?> property : properties) {
            byName.put(property.getName(), property);
        }
        this.properties = Collections.unmodifiableMap(byName);
        this.table = Collections.unmodifiableMap(new LinkedHashMap<>(table));
        this.states = List.copyOf(table.values());
    }

    /** The state with exactly these property values, or null if there is none. */
    public S getState(Map<Property<?>, Comparable<?>> values) {
        return table.get(values);
    }

    public O getOwner() {
        return owner;
    }

    public Collection<Property<?>> getProperties() {
        return properties.values();
    }

    /** The property called {@code name}, or null. */
    public Property<?> getProperty(String name) {
        return properties.get(name);
    }

    /** The first state (every property at its first value). */
    public S any() {
        return states.get(0);
    }

    /** Collects the properties a block declares. */
    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... added) {
            for (Property<?> property : added) {
                if (properties.containsKey(property.getName())) {
                    throw new IllegalArgumentException(owner + " has the property " + property.getName() + " twice");
                }
                properties.put(property.getName(), property);
            }
            return this;
        }

        public O getOwner() {
            return owner;
        }

        public List<Property<?>> getProperties() {
            return new ArrayList<>(properties.values());
        }
    }
}
