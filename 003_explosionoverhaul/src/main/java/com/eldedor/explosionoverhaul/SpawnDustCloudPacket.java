/*
 * Network payload that tells the client to play the dust cloud effect at a point with a given
 * power. STREAM_CODEC writes position and power through encode and reads them back through decode.
 * handle queues ClientEffects.triggerDustCloud with the decoded values.
 */
package com.eldedor.explosionoverhaul;

import com.eldedor.explosionoverhaul.client.ClientEffects;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public class SpawnDustCloudPacket implements CustomPacketPayload {
    public static final Type<SpawnDustCloudPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "spawn_dust_cloud"));
    public static final StreamCodec<FriendlyByteBuf, SpawnDustCloudPacket> STREAM_CODEC = StreamCodec.of(
        (buf, msg) -> encode(msg, buf),
        buf -> decode(buf)
    );

    private final Vec3 position;
    private final float power;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public SpawnDustCloudPacket(Vec3 position, float power) {
        this.position = position;
        this.power = power;
    }

    public static void encode(SpawnDustCloudPacket msg, FriendlyByteBuf buf) {
        // Wire layout is three doubles then one float, 8 × 3 + 4 = 28 bytes, and decode reads them
        // back in the same order.
        buf.writeDouble(msg.position.x);
        buf.writeDouble(msg.position.y);
        buf.writeDouble(msg.position.z);
        buf.writeFloat(msg.power);
    }

    public static SpawnDustCloudPacket decode(FriendlyByteBuf buf) {
        // The three position doubles are read first, left to right as x, y, z, and power comes
        // last, matching encode.
        return new SpawnDustCloudPacket(
            new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
            buf.readFloat()
        );
    }

    public static void handle(SpawnDustCloudPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The effect call is queued rather than run on the receiving thread, and setPacketHandled
        // is called at once, before the queued effect has run.
        ctx.get().enqueueWork(() -> ClientDistExecutor.run(() -> ClientEffects.triggerDustCloud(msg.position, msg.power)));
        ctx.get().setPacketHandled(true);
    }
}
