// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.tick.ServerTickEvent: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.event.tick;

public abstract class ServerTickEvent extends net.neoforged.bus.api.Event {
}
