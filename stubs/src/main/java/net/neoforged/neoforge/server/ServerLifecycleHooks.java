// Stand-in for NeoForge 21.1's net.neoforged.neoforge.server.ServerLifecycleHooks: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.server;

public class ServerLifecycleHooks {
}
