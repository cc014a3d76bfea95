// Stand-in for Minecraft 1.21.1's net.minecraft.sounds.SoundEvent: a plain replacement written from this mod's callers.
package net.minecraft.sounds;

public class SoundEvent {
}
