// Stand-in for FML (NeoForge 21.1)'s net.neoforged.fml.loading.FMLPaths: a plain replacement written from this mod's callers.
package net.neoforged.fml.loading;

public enum FMLPaths {
}
