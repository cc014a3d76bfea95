// Stand-in for NeoForge 21.1 FML's net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent: a plain replacement written from this mod's callers.
package net.neoforged.fml.event.lifecycle;

/** Posted on each mod bus for common setup. */
public class FMLCommonSetupEvent extends ParallelDispatchEvent {
    public FMLCommonSetupEvent() {
    }
}
