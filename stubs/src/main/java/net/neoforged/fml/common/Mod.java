// Stand-in for FML (NeoForge 21.1)'s net.neoforged.fml.common.Mod: a plain replacement written from this mod's callers.
package net.neoforged.fml.common;

public @interface Mod {
}
