// Stand-in for Minecraft 1.21.1's net.minecraft.commands.arguments.coordinates.Vec3Argument: a plain replacement written from this mod's callers.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

/** A position typed as "x y z"; each part is a number or ~ / ~offset relative to the source's position. */
public class Vec3Argument implements ArgumentType<Coordinates> {
    public static Vec3Argument vec3() {
        return new Vec3Argument();
    }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getPosition(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        WorldCoordinate x = WorldCoordinate.parse(reader);
        WorldCoordinate y = expectSpaceThen(reader, start);
        WorldCoordinate z = expectSpaceThen(reader, start);
        return new WorldCoordinates(x, y, z);
    }

    private static WorldCoordinate expectSpaceThen(StringReader reader, int start) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, "Incomplete position, expected 3 coordinates");
        }
        reader.skip();
        return WorldCoordinate.parse(reader);
    }
}
