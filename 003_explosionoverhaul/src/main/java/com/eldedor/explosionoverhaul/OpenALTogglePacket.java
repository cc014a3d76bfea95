/*
 * Carries a target name and an on/off flag from server to client, where it switches a concussion
 * sound effect. The stream codec writes the string and then the boolean, and decode reads them
 * back in that order through the buffer constructor. handle queues its work through the network
 * context, then lowercases the target. It sets the enabled and chat-debug flags of
 * DeafnessConcussionEffect or LowPassConcussionEffect and prints a chat line when the effect is
 * turned on; any other target changes nothing.
 */
package com.eldedor.explosionoverhaul;

import com.eldedor.explosionoverhaul.client.DeafnessConcussionEffect;
import com.eldedor.explosionoverhaul.client.LowPassConcussionEffect;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public class OpenALTogglePacket implements CustomPacketPayload {
    /**
     * The id path open_a_l_toggle under the mod namespace identifies this payload, so the sending
     * and receiving sides must register the same TYPE.
     */
    public static final CustomPacketPayload.Type<OpenALTogglePacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "open_a_l_toggle"));
    public static final StreamCodec<FriendlyByteBuf, OpenALTogglePacket> STREAM_CODEC = StreamCodec.of((buf, msg) -> msg.encode(buf), OpenALTogglePacket::decode);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }


    private final String target;
    private final boolean enabled;

    public OpenALTogglePacket(String target, boolean enabled) {
        this.target = target;
        this.enabled = enabled;
    }

    public OpenALTogglePacket(FriendlyByteBuf buf) {
        // The read order must mirror encode, string then boolean; 32767 is the longest string the
        // read will accept.
        this.target = buf.readUtf(32767);
        this.enabled = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(this.target);
        buf.writeBoolean(this.enabled);
    }

    public static OpenALTogglePacket decode(FriendlyByteBuf buf) {
        return new OpenALTogglePacket(buf);
    }

    public static void handle(OpenALTogglePacket packet, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ClientDistExecutor.run(() -> {
                // Lowercased again on receipt, so the match does not depend on the sender's
                // casing; lowpass and low_pass both select the low-pass effect.
                String t = packet.target.toLowerCase();
                if (t.equals("deafness")) {
                    DeafnessConcussionEffect.enabled = packet.enabled;
                    // debugShowChat follows enabled, so the chat confirmation appears only when an
                    // effect is turned on, and turning it off prints no message.
                    DeafnessConcussionEffect.debugShowChat = packet.enabled;
                    if (DeafnessConcussionEffect.debugShowChat) {
                        Minecraft mc = Minecraft.getInstance();
                        mc.player.displayClientMessage(Component.literal("Deafness effect set to " + (packet.enabled ? "ON" : "OFF")), false);
                    }
                } else if (t.equals("lowpass") || t.equals("low_pass")) {
                    LowPassConcussionEffect.enabled = packet.enabled;
                    LowPassConcussionEffect.debugShowChat = packet.enabled;
                    if (LowPassConcussionEffect.debugShowChat) {
                        Minecraft mc = Minecraft.getInstance();
                        mc.player.displayClientMessage(Component.literal("LowPass effect set to " + (packet.enabled ? "ON" : "OFF")), false);
                    }
                }
            });
        });
        // Marked handled right away, before the queued work runs.
        ctx.setPacketHandled(true);
    }
}
