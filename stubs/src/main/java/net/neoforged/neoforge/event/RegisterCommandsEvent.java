// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.RegisterCommandsEvent: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.event;

public class RegisterCommandsEvent extends net.neoforged.bus.api.Event {
}
