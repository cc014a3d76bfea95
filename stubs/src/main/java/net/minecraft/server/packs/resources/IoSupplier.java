// Stand-in for Minecraft 1.21.1's net.minecraft.server.packs.resources.IoSupplier: a plain replacement written for the stand-in Resource.
package net.minecraft.server.packs.resources;

import java.io.IOException;

/** Supplies a value, possibly failing with an IOException (opens a resource's stream). */
@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws IOException;
}
