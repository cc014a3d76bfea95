// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.level.ChunkEvent: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.event.level;

public abstract class ChunkEvent extends net.neoforged.bus.api.Event {
}
