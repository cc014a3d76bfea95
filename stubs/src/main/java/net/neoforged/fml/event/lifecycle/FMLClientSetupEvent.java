// Stand-in for FML (NeoForge 21.1)'s net.neoforged.fml.event.lifecycle.FMLClientSetupEvent: a plain replacement written from this mod's callers.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends net.neoforged.bus.api.Event {
}
