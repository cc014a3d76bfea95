// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.level.ExplosionEvent: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.event.level;

public abstract class ExplosionEvent extends net.neoforged.bus.api.Event {
}
