// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.extensions.common.IClientItemExtensions: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.client.extensions.common;

public interface IClientItemExtensions {
}
