/*
 * Builds the mod's single network channel and binds each message class to a numeric id together
 * with its encoder, decoder and handler. register() must run before any of these messages are sent
 * or received, because the channel only knows the types registered on it. It adds sixteen message
 * types, numbered 0 to 15 in the order the calls appear. Both ends run this same method, so that
 * order is what makes an id mean the same type on client and server.
 */
package com.eldedor.explosionoverhaul;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class PacketHandler {

    /**
     * Exchanged in the connection handshake. Both acceptance predicates compare the remote side's
     * string to this one with equals, so a client and a server holding different values refuse
     * each other. Any change to the set or order of registered messages below changes the ids, so
     * the two sides only work together if this string changes with it.
     */
    private static final String PROTOCOL_VERSION = "1";
    /**
     * The channel is named explosionoverhaul:main. The lambda supplies this side's version, and
     * the two method references decide whether a remote client's version and a remote server's
     * version are accepted.
     */
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    public static void register() {
        // Ids are handed out with post-increment, so the first message gets 0 and each later one
        // gets the next integer. Moving or inserting a call shifts every id after it.
        int messageId = 0; // Use a counter
        INSTANCE.registerMessage(messageId++, CameraShakePacket.class,
                CameraShakePacket::encode,
                CameraShakePacket::decode,
                CameraShakePacket::handle);

        INSTANCE.registerMessage(messageId++, ExplosionVisualsPacket.class,
                ExplosionVisualsPacket::encode,
                ExplosionVisualsPacket::decode,
                ExplosionVisualsPacket::handle);

        INSTANCE.registerMessage(messageId++, SpawnCustomGlowPacket.class,
                SpawnCustomGlowPacket::encode,
                SpawnCustomGlowPacket::decode,
                SpawnCustomGlowPacket::handle);

        INSTANCE.registerMessage(messageId++, PlayTrackedSoundPacket.class,
                PlayTrackedSoundPacket::encode,
                PlayTrackedSoundPacket::decode,
                PlayTrackedSoundPacket::handle);

        INSTANCE.registerMessage(messageId++, SpawnShockwavePacket.class,
                SpawnShockwavePacket::encode,
                SpawnShockwavePacket::decode,
                SpawnShockwavePacket::handle);

        INSTANCE.registerMessage(messageId++, SpawnDustCloudPacket.class,
                SpawnDustCloudPacket::encode,
                SpawnDustCloudPacket::decode,
                SpawnDustCloudPacket::handle);

        INSTANCE.registerMessage(messageId++, SpawnMistCloudPacket.class,
                SpawnMistCloudPacket::encode,
                SpawnMistCloudPacket::decode,
                SpawnMistCloudPacket::handle);

        INSTANCE.registerMessage(messageId++, SpawnAmbientCaveDustPacket.class,
                SpawnAmbientCaveDustPacket::encode,
                SpawnAmbientCaveDustPacket::decode,
                SpawnAmbientCaveDustPacket::handle);

        INSTANCE.registerMessage(messageId++, SpawnLineSparksPacket.class,
                SpawnLineSparksPacket::encode,
                SpawnLineSparksPacket::decode,
                SpawnLineSparksPacket::handle);

        INSTANCE.registerMessage(messageId++, FlashEffectPacket.class,
                FlashEffectPacket::encode,
                FlashEffectPacket::decode,
                FlashEffectPacket::handle);

        // ScanProgressPacket has no static decode, so its constructor serves as the decoder. That
        // constructor must take a FriendlyByteBuf and read the fields in the order encode writes
        // them.
        INSTANCE.registerMessage(messageId++, ScanProgressPacket.class,
                ScanProgressPacket::encode,
                ScanProgressPacket::new,
                ScanProgressPacket::handle);

        INSTANCE.registerMessage(messageId++, ScanPromptPacket.class,
                ScanPromptPacket::encode,
                ScanPromptPacket::decode,
                ScanPromptPacket::handle);

        INSTANCE.registerMessage(messageId++, ScanControlPacket.class,
                ScanControlPacket::encode,
                ScanControlPacket::decode,
                ScanControlPacket::handle);

        INSTANCE.registerMessage(messageId++, ScanInfoPacket.class,
                ScanInfoPacket::encode,
                ScanInfoPacket::decode,
                ScanInfoPacket::handle);

        INSTANCE.registerMessage(messageId++, ScanLoadPromptPacket.class,
                ScanLoadPromptPacket::encode,
                ScanLoadPromptPacket::decode,
                ScanLoadPromptPacket::handle);

        INSTANCE.registerMessage(messageId++, ScanLoadControlPacket.class,
                ScanLoadControlPacket::encode,
                ScanLoadControlPacket::decode,
                ScanLoadControlPacket::handle);
    }
}
