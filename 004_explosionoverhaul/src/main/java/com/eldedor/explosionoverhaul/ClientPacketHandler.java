/*
 * Wires the client's network layer to the mod's effects. registerClientReceivers binds each
 * clientbound packet class to a handler that triggers camera shake, explosion visuals, particles,
 * sound suppression, concussion audio, flash or scan HUD updates. registerReceiver looks up each
 * class's codec spec in PacketHandler.CLIENTBOUND, decodes the buffer on the networking thread and
 * hands the decoded message to the client thread. sendToServer is the outbound counterpart and
 * encodes through PacketHandler.serverSpec. Every packet class must already be in CLIENTBOUND when
 * registerClientReceivers runs, or registration throws.
 */
package com.eldedor.explosionoverhaul;

import com.eldedor.explosionoverhaul.client.ClientEffects;
import com.eldedor.explosionoverhaul.client.ConcussionAudioEffect;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * A centralized class to handle all client-side packet registrations and sending.
 */
public class ClientPacketHandler {

    /**
     * Must run once during client setup, after PacketHandler has filled CLIENTBOUND. The first
     * unregistered class throws an IllegalArgumentException, which aborts the registrations that
     * follow it.
     */
    public static void registerClientReceivers() {
        // Camera and visual effects
        registerReceiver(CameraShakePacket.class, msg ->
            ClientEffects.triggerDelayedCameraShake(
                msg.getIntensity(), msg.getDurationTicks(),
                msg.getPushIntensity(), msg.getDelayTicks()));

        registerReceiver(ExplosionVisualsPacket.class, msg ->
            ClientEffects.triggerRealisticExplosion(msg.getPosition(), msg.getPower()));
        
        registerReceiver(SpawnCustomGlowPacket.class, SpawnCustomGlowPacket.ClientPacketHandler::handlePacket);

        // Sound system packets
        registerReceiver(PlayTrackedSoundPacket.class, ClientEffects::addTrackedSound);
        // The message body is ignored. It only opens a 10-tick suppression window, which
        // ClientSoundHandler's tick handler counts down and then clears, provided
        // ClientSoundHandler.register() has run.
        registerReceiver(SuppressExplosionSoundPacket.class, msg -> 
            ClientSoundHandler.setSuppressVanillaExplosionSound(true, 10));

        // Concussion system
        registerReceiver(StartConcussionPacket.class, msg ->
            ConcussionAudioEffect.start(msg.getPower(), msg.getDistance(), msg.hasDirectLineOfSight(), msg.isExplosionInCave()));
        
        // Particle Effects
        registerReceiver(SpawnShockwavePacket.class, msg ->
            ClientEffects.triggerShockwave(msg.getPosition(), msg.getPower()));
        
        registerReceiver(SpawnDustCloudPacket.class, msg ->
            ClientEffects.triggerDustCloud(msg.getPosition(), msg.getPower()));

        registerReceiver(SpawnMistCloudPacket.class, msg ->
        	ClientEffects.triggerMistCloud(msg.getPosition(), msg.getPower()));
        
        registerReceiver(SpawnAmbientCaveDustPacket.class, msg ->
        	ClientEffects.triggerAmbientCaveDust(msg.getPower()));
        
        registerReceiver(SpawnLineSparksPacket.class, msg ->
        	ClientEffects.triggerLineSparks(msg.getPosition(), msg.getPower()));

        // Flash effects
        registerReceiver(FlashEffectPacket.class, msg ->
            ClientEffects.addFlashEffect(msg.getExplosionPos(), msg.getPower()));
        
        // Chunk scan HUD packets
        registerReceiver(ScanProgressPacket.class, msg ->
        	ScanProgressHUD.updateProgress(msg.getTotalChunks(), msg.getScannedChunks(), msg.isComplete(),
        			msg.getLampsFound(), msg.getDripstonesFound(), msg.getGlassBlocksFound()));

        registerReceiver(ScanPromptPacket.class, msg ->
        	ScanPromptHUD.setVisible(msg.shouldShowPrompt()));

        registerReceiver(ScanInfoPacket.class, msg -> 
	    	ScanInfoHUD.setVisible(msg.shouldShow()));

        registerReceiver(ScanLoadPromptPacket.class, msg ->
        	ScanLoadPromptHUD.setVisible(msg.shouldShowPrompt()));
        
        // Low-pass filter test packets
        registerReceiver(LowPassTestPacket.class, LowPassTestPacket::handleClient);
        
        // Blur effect test packets
        registerReceiver(BlurTestPacket.class, BlurTestPacket::handleClient);
        
        // Camera shake concussion test packets
        registerReceiver(CameraShakeConcussionPacket.class, CameraShakeConcussionPacket::handleClient);
        
        // OpenAL toggle packets
        registerReceiver(OpenALTogglePacket.class, OpenALTogglePacket::handleClient);
    }

    @SuppressWarnings("unchecked")
	public static <T> void sendToServer(T msg) {
        // The spec supplies both the encoder and the channel id, so the message type needs a
        // server-bound registration in PacketHandler.
        var spec = PacketHandler.serverSpec(msg);
        // A fresh buffer is made for each send, and the encoder writes the message fields into it
        // before ClientPlayNetworking sends it.
        var buf = new net.minecraft.class_2540(io.netty.buffer.Unpooled.buffer());
        spec.encoder().accept(msg, buf);
        ClientPlayNetworking.send(spec.id(), buf);
    }
    
	private static <T> void registerReceiver(Class<T> type, java.util.function.Consumer<T> handler) {
        @SuppressWarnings("unchecked")
		var spec = (PacketHandler.ClientSpec<T>) PacketHandler.CLIENTBOUND.get(type);
        // Fails at startup instead of leaving a packet with no client receiver.
        if (spec == null) {
            throw new IllegalArgumentException("Cannot register receiver for unregistered packet: " + type.getName());
        }
        
        ClientPlayNetworking.registerGlobalReceiver(spec.id(), (client, handler2, buf, responseSender) -> {
            // Decoding happens here on the networking thread, while the buffer is still readable.
            T msg = spec.decoder().apply(buf);
            // Handlers touch client state such as effects and HUDs, so execute defers them to the
            // client thread instead of running them on the networking thread.
            client.execute(() -> handler.accept(msg));
        });
    }
}
