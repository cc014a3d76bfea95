// Stand-in for NeoForge 21.1's net.neoforged.neoforge.network.PacketDistributor: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Sends payloads through the host's sink; with no sink set, payloads go nowhere. */
public final class PacketDistributor {
    /** Where payloads go; the host sets it. */
    public interface Sink {
        void toPlayer(ServerPlayer player, CustomPacketPayload payload);

        void toAllPlayers(CustomPacketPayload payload);

        void toServer(CustomPacketPayload payload);
    }

    private static volatile Sink sink;

    private PacketDistributor() {
    }

    public static void setSink(Sink newSink) {
        sink = newSink;
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Sink s = sink;
        if (s == null) {
            return;
        }
        s.toPlayer(player, payload);
        for (CustomPacketPayload p : payloads) {
            s.toPlayer(player, p);
        }
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Sink s = sink;
        if (s == null) {
            return;
        }
        s.toAllPlayers(payload);
        for (CustomPacketPayload p : payloads) {
            s.toAllPlayers(p);
        }
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Sink s = sink;
        if (s == null) {
            return;
        }
        s.toServer(payload);
        for (CustomPacketPayload p : payloads) {
            s.toServer(p);
        }
    }
}
