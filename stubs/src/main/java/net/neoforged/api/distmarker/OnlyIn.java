// Stand-in for NeoForge 21.1's net.neoforged.api.distmarker.OnlyIn: a plain replacement written from this mod's callers.
package net.neoforged.api.distmarker;

public @interface OnlyIn {
}
