// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.state.properties.DirectionProperty: a plain replacement written from this mod's callers.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;

import net.minecraft.core.Direction;

/** A property over some of the six directions. */
public class DirectionProperty extends EnumProperty<Direction> {
    protected DirectionProperty(String name, Direction... values) {
        super(name, Direction.class, Arrays.asList(values));
    }

    public static DirectionProperty create(String name, Direction... values) {
        return new DirectionProperty(name, values);
    }

    public static DirectionProperty create(String name) {
        return new DirectionProperty(name, Direction.values());
    }
}
