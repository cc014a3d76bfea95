// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.level.LevelEvent: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.event.level;

public abstract class LevelEvent extends net.neoforged.bus.api.Event {
}
