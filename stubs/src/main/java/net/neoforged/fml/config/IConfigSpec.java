// Stand-in for NeoForge 21.1 FML's net.neoforged.fml.config.IConfigSpec: a plain replacement written from this mod's callers.
package net.neoforged.fml.config;

/** A config specification that ModContainer.registerConfig accepts. */
public interface IConfigSpec {
}
