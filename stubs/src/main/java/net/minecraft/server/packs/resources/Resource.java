// Stand-in for Minecraft 1.21.1's net.minecraft.server.packs.resources.Resource: a plain replacement written from this mod's callers.
package net.minecraft.server.packs.resources;

public class Resource {
}
