// Stand-in for FML (NeoForge 21.1)'s net.neoforged.fml.ModContainer: a plain replacement written from this mod's callers.
package net.neoforged.fml;

public class ModContainer {
}
