// Stand-in for NeoForge 21.1 FML's net.neoforged.fml.IExtensionPoint: a plain replacement written from this mod's callers.
package net.neoforged.fml;

/** Marker for types a mod can register with ModContainer.registerExtensionPoint. */
public interface IExtensionPoint {
}
