// Stand-in for Minecraft 1.21.1's net.minecraft.commands.arguments.coordinates.Coordinates: a plain replacement written from this mod's callers.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

/** A typed position that is resolved against the source when the command runs. */
public interface Coordinates {
    Vec3 getPosition(CommandSourceStack source);
}
