// Stand-in for NeoForge 21.1's net.neoforged.neoforge.network.PacketDistributor: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.network;

public class PacketDistributor {
}
