// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.texture.DynamicTexture: a plain replacement written from this mod's callers.
package net.minecraft.client.renderer.texture;

public class DynamicTexture extends AbstractTexture {
}
