// Stand-in for NeoForge 21.1's net.neoforged.neoforge.network.handling.DirectionalPayloadHandler: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Picks the client-side or server-side handler by the direction the payload travelled. */
public class DirectionalPayloadHandler<T extends CustomPacketPayload> implements IPayloadHandler<T> {
    private final IPayloadHandler<T> clientSide;
    private final IPayloadHandler<T> serverSide;

    public DirectionalPayloadHandler(IPayloadHandler<T> clientSide, IPayloadHandler<T> serverSide) {
        this.clientSide = clientSide;
        this.serverSide = serverSide;
    }

    @Override
    public void handle(T payload, IPayloadContext context) {
        if (context.flow() == PacketFlow.CLIENTBOUND) {
            clientSide.handle(payload, context);
        } else {
            serverSide.handle(payload, context);
        }
    }
}
