// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.level.BlockEvent: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.event.level;

public abstract class BlockEvent extends net.neoforged.bus.api.Event {
}
