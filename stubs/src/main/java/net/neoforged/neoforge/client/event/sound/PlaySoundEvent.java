// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.event.sound.PlaySoundEvent: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.client.event.sound;

public class PlaySoundEvent extends net.neoforged.bus.api.Event {
}
