// Stand-in for FML (NeoForge 21.1)'s net.neoforged.fml.config.ModConfig: a plain replacement written from this mod's callers.
package net.neoforged.fml.config;

public class ModConfig {
}
