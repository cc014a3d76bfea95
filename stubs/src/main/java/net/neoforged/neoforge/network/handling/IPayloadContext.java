// Stand-in for NeoForge 21.1's net.neoforged.neoforge.network.handling.IPayloadContext: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
}
