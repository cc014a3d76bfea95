/*
 * Network payload that starts the concussion audio effect on the client. It carries the explosion
 * power, the distance to the explosion and two flags: direct line of sight and whether the
 * explosion was in a cave. Unlike the spawn packets, serialisation lives on the instance.
 * STREAM_CODEC writes through writeTo, which calls encode, and reads through decode, which calls
 * the buffer constructor. handle queues ConcussionAudioEffect.start with all four values.
 */
package com.eldedor.explosionoverhaul;

import com.eldedor.explosionoverhaul.client.ConcussionAudioEffect;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public class StartConcussionPacket implements CustomPacketPayload {
    public static final Type<StartConcussionPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "start_concussion"));
    /**
     * writeTo adapts the instance method encode to the codec's static (buf, msg) encoder shape.
     */
    public static final StreamCodec<FriendlyByteBuf, StartConcussionPacket> STREAM_CODEC = StreamCodec.of(
        (buf, msg) -> writeTo(buf, msg),
        buf -> decode(buf)
    );
    
    private final float power;
    private final double distance;
    private final boolean hasDirectLineOfSight;
    private final boolean explosionInCave;
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    
    public StartConcussionPacket(float power, double distance, boolean hasDirectLineOfSight, boolean explosionInCave) {
        this.power = power;
        this.distance = distance;
        this.hasDirectLineOfSight = hasDirectLineOfSight;
        this.explosionInCave = explosionInCave;
    }
    
    /**
     * Reads in exactly the order encode writes: float, double, boolean, boolean, 4 + 8 + 1 + 1 =
     * 14 bytes.
     */
    public StartConcussionPacket(FriendlyByteBuf buf) {
        this.power = buf.readFloat();
        this.distance = buf.readDouble();
        this.hasDirectLineOfSight = buf.readBoolean();
        this.explosionInCave = buf.readBoolean();
    }
    
    /**
     * A field added here must be read at the same position in the buffer constructor, because
     * nothing in the stream marks where a field starts.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeFloat(power);
        buf.writeDouble(distance);
        buf.writeBoolean(hasDirectLineOfSight);
        buf.writeBoolean(explosionInCave);
    }
    
    /**
     * Static entry point for the codec; it only forwards to the buffer constructor.
     */
    public static StartConcussionPacket decode(FriendlyByteBuf buf) {
        return new StartConcussionPacket(buf);
    }
    
    // Add getters to access the values
    public float getPower() { return power; }
    public double getDistance() { return distance; }
    public boolean hasDirectLineOfSight() { return hasDirectLineOfSight; }
    public boolean isExplosionInCave() { return explosionInCave; }
    
    public static void handle(StartConcussionPacket packet, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // Values are passed in start's parameter order: power, distance, line-of-sight flag, cave
        // flag.
        ctx.enqueueWork(() -> ClientDistExecutor.run(() -> ConcussionAudioEffect.start(
            packet.power, 
            packet.distance, 
            packet.hasDirectLineOfSight, 
            packet.isExplosionInCave()
        )));
        // The packet is marked handled right after the work is queued, not after the audio effect
        // starts.
        ctx.setPacketHandled(true);
    }

    /**
     * Bridges the codec's (buf, msg) encoder to the instance method encode.
     */
    private static void writeTo(FriendlyByteBuf buf, StartConcussionPacket msg) {
        msg.encode(buf);
    }
}
