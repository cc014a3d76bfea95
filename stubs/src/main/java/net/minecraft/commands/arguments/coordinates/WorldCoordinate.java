// Stand-in for Minecraft 1.21.1's net.minecraft.commands.arguments.coordinates.WorldCoordinate: a plain replacement written from this mod's callers.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** One axis of a typed position: an absolute number, or {@code ~} / {@code ~offset} relative to the source. */
public class WorldCoordinate {
    private final boolean relative;
    private final double value;

    public WorldCoordinate(boolean relative, double value) {
        this.relative = relative;
        this.value = value;
    }

    public double get(double sourceValue) {
        return relative ? sourceValue + value : value;
    }

    public boolean isRelative() {
        return relative;
    }

    public static WorldCoordinate parse(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead()) {
            throw CommandSyntaxException.at(reader, "Expected a coordinate");
        }
        if (reader.peek() == '^') {
            throw CommandSyntaxException.at(reader, "Local coordinates (^) are not supported here");
        }
        boolean relative = false;
        if (reader.peek() == '~') {
            relative = true;
            reader.skip();
            if (!reader.canRead() || reader.peek() == ' ') {
                return new WorldCoordinate(true, 0.0D);
            }
        }
        return new WorldCoordinate(relative, reader.readDouble());
    }

    @Override
    public String toString() {
        return relative ? "~" + value : String.valueOf(value);
    }
}
