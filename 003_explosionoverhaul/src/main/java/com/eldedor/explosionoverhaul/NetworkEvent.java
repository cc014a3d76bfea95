package com.eldedor.explosionoverhaul;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The Forge-style packet context that every packet's {@code handle(msg, Supplier<NetworkEvent.Context>)} takes,
 * kept from the Forge copies of the mod and laid over NeoForge's {@link IPayloadContext}
 * ({@link PacketHandler} builds one per received payload).
 */
public class NetworkEvent {

    private NetworkEvent() {}

    public static class Context {
        private final IPayloadContext context;
        private boolean packetHandled = false;

        public Context(IPayloadContext context) {
            this.context = context;
        }

        /**
         * Runs the work on the main thread of the receiving side, the way the payload context does.
         */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            return context.enqueueWork(work);
        }

        /**
         * The player who sent the packet, when it was received on the server; null on the client.
         */
        public ServerPlayer getSender() {
            Player player = context.player();
            return player instanceof ServerPlayer serverPlayer ? serverPlayer : null;
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }

        public boolean getPacketHandled() {
            return packetHandled;
        }
    }
}
