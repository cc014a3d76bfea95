/*
 * Network payload for the client's shockwave effect, holding the explosion position and power.
 * STREAM_CODEC delegates to encode and decode, which write and read three doubles and one float.
 * handle queues ClientEffects.triggerShockwave with the two values.
 */
package com.eldedor.explosionoverhaul;

import com.eldedor.explosionoverhaul.client.ClientEffects;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public class SpawnShockwavePacket implements CustomPacketPayload {
    public static final Type<SpawnShockwavePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "spawn_shockwave"));
    /**
     * Reorders the codec's (buf, msg) arguments for the static encode(msg, buf).
     */
    public static final StreamCodec<FriendlyByteBuf, SpawnShockwavePacket> STREAM_CODEC = StreamCodec.of(
        (buf, msg) -> encode(msg, buf),
        buf -> decode(buf)
    );

    private final Vec3 position;
    private final float power;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public SpawnShockwavePacket(Vec3 position, float power) {
        this.position = position;
        this.power = power;
    }

    public static void encode(SpawnShockwavePacket msg, FriendlyByteBuf buf) {
        // Field order on the wire is x, y, z, then power, 28 bytes per packet, and decode relies
        // on this exact order.
        buf.writeDouble(msg.position.x);
        buf.writeDouble(msg.position.y);
        buf.writeDouble(msg.position.z);
        buf.writeFloat(msg.power);
    }

    public static SpawnShockwavePacket decode(FriendlyByteBuf buf) {
        // Left-to-right evaluation makes the reads line up with the writes: position first, then
        // power.
        return new SpawnShockwavePacket(
            new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
            buf.readFloat()
        );
    }

    public static void handle(SpawnShockwavePacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The shockwave call is deferred to queued work, and the packet is marked handled without
        // waiting for it.
        ctx.get().enqueueWork(() -> ClientDistExecutor.run(() -> ClientEffects.triggerShockwave(msg.position, msg.power)));
        ctx.get().setPacketHandled(true);
    }
}
