// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.server.ServerStoppedEvent: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.event.server;

public class ServerStoppedEvent extends net.neoforged.bus.api.Event {
}
