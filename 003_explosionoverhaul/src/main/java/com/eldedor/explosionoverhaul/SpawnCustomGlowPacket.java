/*
 * Network payload that carries what the client needs to spawn one custom glow particle: a
 * position, a velocity, an integer zone and five float settings. STREAM_CODEC serialises it
 * through encode and decode. handle then queues ClientPacketHandler.handlePacket, which builds
 * CustomGlowParticleOptions from the fields and adds a single particle to the client level. The
 * buffer carries no field tags, so encode and decode must keep the same field order.
 */
package com.eldedor.explosionoverhaul;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public class SpawnCustomGlowPacket implements CustomPacketPayload {
    public static final Type<SpawnCustomGlowPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "spawn_custom_glow"));
    /**
     * Adapts the static encode(msg, buf) to the codec's (buf, msg) argument order, while decode is
     * passed through as it is.
     */
    public static final StreamCodec<FriendlyByteBuf, SpawnCustomGlowPacket> STREAM_CODEC = StreamCodec.of(
        (buf, msg) -> encode(msg, buf),
        buf -> decode(buf)
    );

    private final Vec3 pos;
    private final Vec3 motion;
    private final int zone;
    private final float power, scale, centerY, maxRadius, heightPercent;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public SpawnCustomGlowPacket(Vec3 pos, Vec3 motion, int zone, float power, float scale, float centerY, float maxRadius, float heightPercent) {
        this.pos = pos;
        this.motion = motion;
        this.zone = zone;
        this.power = power;
        this.scale = scale;
        this.centerY = centerY;
        this.maxRadius = maxRadius;
        this.heightPercent = heightPercent;
    }

    // Mengenkode data partikel ke byte buffer
    public static void encode(SpawnCustomGlowPacket msg, FriendlyByteBuf buf) {
        // Wire layout is six doubles for pos and motion, one int, then five floats: 48 + 4 + 20 =
        // 72 bytes per packet.
        buf.writeDouble(msg.pos.x);
        buf.writeDouble(msg.pos.y);
        buf.writeDouble(msg.pos.z);
        buf.writeDouble(msg.motion.x);
        buf.writeDouble(msg.motion.y);
        buf.writeDouble(msg.motion.z);
        buf.writeInt(msg.zone);
        buf.writeFloat(msg.power);
        buf.writeFloat(msg.scale);
        buf.writeFloat(msg.centerY);
        buf.writeFloat(msg.maxRadius);
        buf.writeFloat(msg.heightPercent);
    }

    // Mendekode data partikel dari byte buffer
    public static SpawnCustomGlowPacket decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so these reads use the buffer in
        // exactly the order encode wrote it: pos, motion, zone, then power, scale, centerY,
        // maxRadius, heightPercent.
        return new SpawnCustomGlowPacket(
            new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
            new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
            buf.readInt(),
            buf.readFloat(),
            buf.readFloat(),
            buf.readFloat(),
            buf.readFloat(),
            buf.readFloat()
        );
    }

    // Memproses paket di sisi klien untuk merender partikel
    public static void handle(SpawnCustomGlowPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The spawn is queued as work instead of running inline in the network callback, and it is
        // marked handled right after queueing.
        ctx.get().enqueueWork(() -> ClientDistExecutor.run(() -> ClientPacketHandler.handlePacket(msg)));
        ctx.get().setPacketHandled(true);
    }

    // Handler klien untuk menambahkan partikel custom glow ke world
    public static class ClientPacketHandler {
        public static void handlePacket(SpawnCustomGlowPacket msg) {
            ClientLevel level = Minecraft.getInstance().level;
            // The client has no level before it joins a world, so a packet that arrives then is
            // dropped without spawning anything.
            if (level != null) {
                // Zone and the float settings go into the options in this order, with a fixed 0 in
                // the fourth slot. Position and motion are not part of the options and are passed
                // to addParticle below.
                CustomGlowParticleOptions options = new CustomGlowParticleOptions(
                    msg.zone, msg.power, msg.scale, 0, msg.centerY, msg.maxRadius, msg.heightPercent
                );
                // Adds exactly one particle at pos, with motion's three components as its starting
                // velocity.
                level.addParticle(options, msg.pos.x, msg.pos.y, msg.pos.z, msg.motion.x, msg.motion.y, msg.motion.z);
            }
        }
    }
}
