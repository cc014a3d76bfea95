// Stand-in for Minecraft 1.21.1's net.minecraft.client.resources.sounds.TickableSoundInstance: a plain replacement written from this mod's callers.
package net.minecraft.client.resources.sounds;

/**
 * A sound updated every client tick while it plays; it ends once it says it is stopped.
 */
public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
