// Stand-in for Minecraft 1.21.1's net.minecraft.server.network.ServerGamePacketListenerImpl: a plain replacement written from this mod's callers.
package net.minecraft.server.network;

import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * A player's connection seen from the server. There is no network: what is sent goes to a sink the host
 * sets (for all connections with {@link #setDefaultPacketSink}, or for this one with {@link #setPacketSink}).
 */
public class ServerGamePacketListenerImpl {
    private static volatile BiConsumer<ServerPlayer, Packet<?>> defaultPacketSink = (player, packet) -> { };
    private static volatile BiConsumer<ServerPlayer, Component> defaultMessageSink = (player, message) -> { };

    public final ServerPlayer player;
    private final MinecraftServer server;
    private volatile BiConsumer<ServerPlayer, Packet<?>> packetSink;
    private volatile boolean disconnected;
    private long packetsSent;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public static void setDefaultPacketSink(BiConsumer<ServerPlayer, Packet<?>> sink) {
        defaultPacketSink = sink == null ? (player, packet) -> { } : sink;
    }

    /** Where system chat lines for players go (set by the host). */
    public static void setDefaultMessageSink(BiConsumer<ServerPlayer, Component> sink) {
        defaultMessageSink = sink == null ? (player, message) -> { } : sink;
    }

    public void send(Packet<?> packet) {
        if (disconnected) {
            return;
        }
        synchronized (this) {
            packetsSent++;
        }
        BiConsumer<ServerPlayer, Packet<?>> sink = packetSink != null ? packetSink : defaultPacketSink;
        sink.accept(player, packet);
    }

    /** A system chat line (or action-bar line) for this player. */
    public void sendSystemMessage(Component message, boolean actionBar) {
        if (!disconnected) {
            defaultMessageSink.accept(player, message);
        }
    }

    public MinecraftServer getServer() {
        return server;
    }
}
