/*
 * Network payload that asks the client to play the line sparks effect at a position scaled by a
 * power value. It has the same shape as the other spawn payloads. STREAM_CODEC routes through
 * encode and decode, and handle queues ClientEffects.triggerLineSparks with the decoded position
 * and power.
 */
package com.eldedor.explosionoverhaul;

import com.eldedor.explosionoverhaul.client.ClientEffects;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public class SpawnLineSparksPacket implements CustomPacketPayload {
    public static final Type<SpawnLineSparksPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "spawn_line_sparks"));
    /**
     * The lambda swaps the codec's (buf, msg) order into the static encode(msg, buf) signature.
     */
    public static final StreamCodec<FriendlyByteBuf, SpawnLineSparksPacket> STREAM_CODEC = StreamCodec.of(
        (buf, msg) -> encode(msg, buf),
        buf -> decode(buf)
    );

    private final Vec3 position;
    private final float power;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public SpawnLineSparksPacket(Vec3 position, float power) {
        this.position = position;
        this.power = power;
    }

    public static void encode(SpawnLineSparksPacket msg, FriendlyByteBuf buf) {
        // The payload is x, y, z as doubles then power as a float, 28 bytes, which decode must
        // read in this same sequence.
        buf.writeDouble(msg.position.x);
        buf.writeDouble(msg.position.y);
        buf.writeDouble(msg.position.z);
        buf.writeFloat(msg.power);
    }

    public static SpawnLineSparksPacket decode(FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so the three doubles rebuild the position before
        // the float fills power.
        return new SpawnLineSparksPacket(
            new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
            buf.readFloat()
        );
    }

    public static void handle(SpawnLineSparksPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The sparks call is deferred to queued work, and the packet is reported handled
        // immediately after the queueing.
        ctx.get().enqueueWork(() -> ClientDistExecutor.run(() -> ClientEffects.triggerLineSparks(msg.position, msg.power)));
        ctx.get().setPacketHandled(true);
    }
}
