// Stand-in for Minecraft 1.21.1's net.minecraft.client.resources.sounds.AbstractTickableSoundInstance: a plain replacement written from this mod's callers.
package net.minecraft.client.resources.sounds;

public abstract class AbstractTickableSoundInstance extends AbstractSoundInstance implements TickableSoundInstance {
}
