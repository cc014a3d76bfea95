// Stand-in for Minecraft 1.21.1's net.minecraft.client.resources.sounds.SoundInstance: a plain replacement written from this mod's callers.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
