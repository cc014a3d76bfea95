// Stand-in for Minecraft 1.21.1's net.minecraft.server.packs.resources.ResourceManager: a plain replacement written from this mod's callers.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

/** Looks resources up by location across the loaded packs (see SimpleResourceManager for the working one). */
public interface ResourceManager extends ResourceProvider {
    /** Every resource under the directory whose location passes the filter. */
    Map<ResourceLocation, Resource> listResources(String directory, Predicate<ResourceLocation> filter);

    Set<String> getNamespaces();
}
