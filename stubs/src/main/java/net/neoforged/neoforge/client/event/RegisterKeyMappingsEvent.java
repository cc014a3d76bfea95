// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.client.event;

public class RegisterKeyMappingsEvent extends net.neoforged.bus.api.Event {
}
