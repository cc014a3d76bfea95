// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.event.sound.PlaySoundEvent: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.neoforged.bus.api.Event;

/** Posted on the game bus before the sound engine plays a sound; listeners may replace it or set it to null. */
public class PlaySoundEvent extends Event {
    private final SoundInstance originalSound;
    private SoundInstance sound;

    public PlaySoundEvent(SoundInstance sound) {
        this.originalSound = sound;
        this.sound = sound;
    }

    public SoundInstance getSound() {
        return sound;
    }

    public void setSound(SoundInstance newSound) {
        this.sound = newSound;
    }
}
