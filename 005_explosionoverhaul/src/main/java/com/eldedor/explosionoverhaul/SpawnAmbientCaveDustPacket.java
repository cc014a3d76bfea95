/*
 * Network message that carries a single float, power, and on receipt makes the client call
 * ClientEffects.triggerAmbientCaveDust with it. encode and decode must read and write the fields
 * in the same order.
 */
package com.eldedor.explosionoverhaul;

import com.eldedor.explosionoverhaul.client.ClientEffects;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class SpawnAmbientCaveDustPacket {
    private final float power;

    public SpawnAmbientCaveDustPacket(float power) {
        this.power = power;
    }

    public static void encode(SpawnAmbientCaveDustPacket msg, FriendlyByteBuf buf) {
        buf.writeFloat(msg.power);
    }

    public static SpawnAmbientCaveDustPacket decode(FriendlyByteBuf buf) {
        return new SpawnAmbientCaveDustPacket(buf.readFloat());
    }

    /**
     * The work is queued through enqueueWork and runs only on the client distribution. The packet
     * is marked handled in the same call that queues the work.
     */
    public static void handle(SpawnAmbientCaveDustPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                ClientEffects.triggerAmbientCaveDust(msg.power);
            });
        });
        ctx.get().setPacketHandled(true);
    }
}
