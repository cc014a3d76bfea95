// Stand-in for NeoForge 21.1's net.neoforged.neoforge.network.registration.PayloadRegistrar: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.network.registration;

public class PayloadRegistrar {
}
