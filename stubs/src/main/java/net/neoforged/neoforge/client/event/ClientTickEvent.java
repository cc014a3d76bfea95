// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.event.ClientTickEvent: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.client.event;

public abstract class ClientTickEvent extends net.neoforged.bus.api.Event {
}
