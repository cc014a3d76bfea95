// Stand-in for Minecraft 1.21.1's net.minecraft.client.sounds.SoundManager: a plain replacement written from this mod's callers.
package net.minecraft.client.sounds;

public class SoundManager {
}
