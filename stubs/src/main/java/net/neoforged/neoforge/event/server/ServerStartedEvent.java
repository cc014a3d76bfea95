// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.server.ServerStartedEvent: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

/** The server has started and its levels are loaded. */
public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
