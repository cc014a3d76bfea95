// Stand-in for NeoForge 21.1 FML's net.neoforged.fml.event.IModBusEvent: a plain replacement written from this mod's callers.
package net.neoforged.fml.event;

/** Marker for events that are posted on a mod's own event bus (usable as the bus marker type). */
public interface IModBusEvent {
}
