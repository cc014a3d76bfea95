/*
 * Sets up the mod's single network channel and binds seven packet classes to it, each with its own
 * encoder, decoder and handler. A peer is accepted only when its version string equals "1". Ids
 * are handed out by register in call order, so both sides must register the same classes in the
 * same sequence before any of these packets is sent.
 */
package com.eldedor.explosionoverhaul;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class PacketHandler {
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
        ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "main"),
        () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);

    public static void register() {
        // Post-increment numbers the packets in call order, from 0 for CameraShakePacket to 6 for
        // SpawnMistPacket. Inserting or moving a line renumbers every packet after it.
        int messageId = 0;
        INSTANCE.registerMessage(messageId++, CameraShakePacket.class,
                CameraShakePacket::encode, CameraShakePacket::decode,
                CameraShakePacket::handle);
        INSTANCE.registerMessage(messageId++, ExplosionVisualsPacket.class, 
            ExplosionVisualsPacket::encode, ExplosionVisualsPacket::decode, ExplosionVisualsPacket::handle);
        INSTANCE.registerMessage(messageId++, SpawnCustomGlowPacket.class,
                SpawnCustomGlowPacket::encode, SpawnCustomGlowPacket::decode,
                SpawnCustomGlowPacket::handle);
        INSTANCE.registerMessage(messageId++, PlayTrackedSoundPacket.class,
                PlayTrackedSoundPacket::encode, PlayTrackedSoundPacket::decode,
                PlayTrackedSoundPacket::handle);
        INSTANCE.registerMessage(messageId++, SpawnShockwavePacket.class, 
            SpawnShockwavePacket::encode, SpawnShockwavePacket::decode, SpawnShockwavePacket::handle);
        INSTANCE.registerMessage(messageId++, SpawnDustCloudPacket.class, 
            SpawnDustCloudPacket::encode, SpawnDustCloudPacket::decode, SpawnDustCloudPacket::handle);
        INSTANCE.registerMessage(messageId++, SpawnMistPacket.class, 
            SpawnMistPacket::encode, SpawnMistPacket::decode, SpawnMistPacket::handle);
    }
}
