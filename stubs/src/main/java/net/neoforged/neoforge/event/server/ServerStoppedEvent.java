// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.server.ServerStoppedEvent: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

/** The server has stopped. */
public class ServerStoppedEvent extends ServerLifecycleEvent {
    public ServerStoppedEvent(MinecraftServer server) {
        super(server);
    }
}
