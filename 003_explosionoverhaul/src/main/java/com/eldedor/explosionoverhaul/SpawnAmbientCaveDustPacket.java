/*
 * Sends a single power value to the client, which hands it to
 * ClientEffects.triggerAmbientCaveDust. STREAM_CODEC delegates to the static encode/decode pair,
 * and the payload is four bytes on the wire.
 */
package com.eldedor.explosionoverhaul;

import com.eldedor.explosionoverhaul.client.ClientEffects;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public class SpawnAmbientCaveDustPacket implements CustomPacketPayload {

    public static final Type<SpawnAmbientCaveDustPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "spawn_ambient_cave_dust"));
    public static final StreamCodec<FriendlyByteBuf, SpawnAmbientCaveDustPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> SpawnAmbientCaveDustPacket.encode(msg, buf),
            buf -> SpawnAmbientCaveDustPacket.decode(buf)
    );

    private final float power;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public SpawnAmbientCaveDustPacket(float power) {
        this.power = power;
    }

    public static void encode(SpawnAmbientCaveDustPacket msg, FriendlyByteBuf buf) {
        // The value is sent unclamped, and a float round-trips exactly through writeFloat and
        // readFloat, so the client sees the same power the sender passed.
        buf.writeFloat(msg.power);
    }

    public static SpawnAmbientCaveDustPacket decode(FriendlyByteBuf buf) {
        return new SpawnAmbientCaveDustPacket(buf.readFloat());
    }

    public static void handle(SpawnAmbientCaveDustPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The effect call is deferred through enqueueWork and then wrapped in
        // ClientDistExecutor.run. The packet is marked handled right after queuing, without
        // waiting for the queued work.
        ctx.get().enqueueWork(() -> {
            ClientDistExecutor.run(() -> {
                ClientEffects.triggerAmbientCaveDust(msg.power);
            });
        });
        ctx.get().setPacketHandled(true);
    }
}
