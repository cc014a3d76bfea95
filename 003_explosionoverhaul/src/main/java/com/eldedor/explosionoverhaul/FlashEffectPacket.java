/*
 * Carries an explosion position and power to the client so that it can draw a flash effect. It is
 * encoded as three doubles followed by a float and decoded in that same order. Handling queues the
 * flash call instead of running it inline.
 */
package com.eldedor.explosionoverhaul;

import com.eldedor.explosionoverhaul.client.ClientEffects;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public class FlashEffectPacket implements CustomPacketPayload {

    /**
     * This identifier names the payload on the wire, so sender and receiver must use the same one.
     */
    public static final CustomPacketPayload.Type<FlashEffectPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "flash_effect"));
    public static final StreamCodec<FriendlyByteBuf, FlashEffectPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> encode(msg, buf),
            FlashEffectPacket::decode
    );

    private final Vec3 explosionPos;
    private final float power;

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public FlashEffectPacket(Vec3 explosionPos, float power) {
        this.explosionPos = explosionPos;
        this.power = power;
    }

    /**
     * Writes x, y, z and then power; decode reads them back in exactly this order.
     */
    public static void encode(FlashEffectPacket msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.explosionPos.x);
        buf.writeDouble(msg.explosionPos.y);
        buf.writeDouble(msg.explosionPos.z);
        buf.writeFloat(msg.power);
    }

    public static FlashEffectPacket decode(FriendlyByteBuf buf) {
        return new FlashEffectPacket(
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                buf.readFloat()
        );
    }
    
    /**
     * The flash call is wrapped in ClientDistExecutor.run inside the queued work, and the packet
     * is marked handled straight away.
     */
    public static void handle(FlashEffectPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientDistExecutor.run(() -> ClientEffects.addFlashEffect(msg.explosionPos, msg.power)));
        ctx.get().setPacketHandled(true);
    }
}
