// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.entity.player.PlayerEvent: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.event.entity.player;

public abstract class PlayerEvent extends net.neoforged.bus.api.Event {
}
