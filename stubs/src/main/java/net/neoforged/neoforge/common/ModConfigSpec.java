// Stand-in for NeoForge 21.1's net.neoforged.neoforge.common.ModConfigSpec: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.common;

public class ModConfigSpec {
}
