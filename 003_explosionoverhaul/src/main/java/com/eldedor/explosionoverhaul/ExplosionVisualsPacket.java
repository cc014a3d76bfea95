/*
 * Carries an explosion's position and power from server to client, where handling it starts the
 * realistic explosion visuals. The payload is three doubles followed by a float, and decode reads
 * them back in that same order.
 */
package com.eldedor.explosionoverhaul;

import com.eldedor.explosionoverhaul.client.ClientEffects;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public class ExplosionVisualsPacket implements CustomPacketPayload {

    /**
     * This identifier registers the payload type, and client and server must agree on it.
     */
    public static final CustomPacketPayload.Type<ExplosionVisualsPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "explosion_visuals"));
    public static final StreamCodec<FriendlyByteBuf, ExplosionVisualsPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> encode(msg, buf),
            ExplosionVisualsPacket::decode
    );

    private final Vec3 position;
    private final float power;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public ExplosionVisualsPacket(Vec3 position, float power) {
        this.position = position;
        this.power = power;
    }

    /**
     * The field order here must match decode: x, y, z as doubles, then power as a float.
     */
    public static void encode(ExplosionVisualsPacket msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.position.x);
        buf.writeDouble(msg.position.y);
        buf.writeDouble(msg.position.z);
        buf.writeFloat(msg.power);
    }

    public static ExplosionVisualsPacket decode(FriendlyByteBuf buf) {
        return new ExplosionVisualsPacket(
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                buf.readFloat()
        );
    }

    /**
     * enqueueWork moves the visual effect off the network handler onto the context's work thread.
     * The packet is then marked handled, so it counts as consumed even before the queued work
     * runs.
     */
    public static void handle(ExplosionVisualsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientEffects.triggerRealisticExplosion(msg.position, msg.power));
        ctx.get().setPacketHandled(true);
    }

    public Vec3 getPosition() { return position; }
    public float getPower() { return power; }
}
