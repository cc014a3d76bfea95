// Stand-in for NeoForge 21.1 FML's net.neoforged.fml.event.lifecycle.FMLClientSetupEvent: a plain replacement written from this mod's callers.
package net.neoforged.fml.event.lifecycle;

/** Posted on each mod bus for client setup. */
public class FMLClientSetupEvent extends ParallelDispatchEvent {
    public FMLClientSetupEvent() {
    }
}
