// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.RenderType: a plain replacement written from this mod's callers.
package net.minecraft.client.renderer;

public class RenderType {
}
