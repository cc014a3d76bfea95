/*
 * Central table for the mod's custom network messages: each message class maps to an id, an
 * encoder and a decoder, and sending finds its entry by the message's runtime class.
 * registerCommon must run before any send, because clientSpec throws for a class missing from
 * CLIENTBOUND. Clientbound messages are encoded into a fresh buffer and sent to one player or to
 * every player near a point. Serverbound ones also get a global receiver that decodes the buffer
 * and runs the handler on the server thread.
 */
package com.eldedor.explosionoverhaul;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class PacketHandler {
	/**
	 * Identifier plus encode and decode functions for one server-to-client message type.
	 */
	public record ClientSpec<T>(class_2960 id, BiConsumer<T, class_2540> encoder, Function<class_2540, T> decoder) {}

	/**
	 * Like ClientSpec, plus a handler that receives the sending player and the decoded message.
	 */
	public record ServerSpec<T>(class_2960 id, BiConsumer<T, class_2540> encoder, Function<class_2540, T> decoder,
			BiConsumer<class_3222, T> handler) {}

	/**
	 * Both maps are keyed by exact message class. Registering the same class twice replaces the
	 * earlier spec, and a subclass instance will not find its parent's entry.
	 */
	public static final Map<Class<?>, ClientSpec<?>> CLIENTBOUND = new HashMap();
	public static final Map<Class<?>, ServerSpec<?>> SERVERBOUND = new HashMap();

	public static void registerCommon() {
		registerClientPackets();
		registerServerPackets();
	}

	public static <T> void sendToPlayer(class_3222 player, T msg) {
		// An unregistered message type throws here, before anything is written or sent.
		ClientSpec<T> spec = clientSpec(msg);
		class_2540 buf = new class_2540(Unpooled.buffer());
		spec.encoder().accept(msg, buf);
		ServerPlayNetworking.send(player, spec.id(), buf);
	}

	public static <T> void sendToTracking(class_3218 level, class_243 pos, double radius, T msg) {
		ClientSpec<T> spec = clientSpec(msg);
		class_2540 buf = new class_2540(Unpooled.buffer());
		// The payload is encoded once no matter how many players are in range; with nobody nearby
		// it is built and then dropped.
		spec.encoder().accept(msg, buf);
		// each nearby player gets its own copy of the encoded payload
		for (class_3222 player : PlayerLookup.around(level, pos, radius)) {
			ServerPlayNetworking.send(player, spec.id(), new class_2540(buf.copy()));
		}
	}

	private static void registerClientPackets() {
		registerClient(CameraShakePacket.class, "camera_shake", CameraShakePacket::encode, CameraShakePacket::decode);
		registerClient(ExplosionVisualsPacket.class, "explosion_visuals", ExplosionVisualsPacket::encode, ExplosionVisualsPacket::decode);
		registerClient(SpawnCustomGlowPacket.class, "spawn_custom_glow", SpawnCustomGlowPacket::encode, SpawnCustomGlowPacket::decode);

		registerClient(PlayTrackedSoundPacket.class, "play_tracked_sound", PlayTrackedSoundPacket::encode, PlayTrackedSoundPacket::decode);
		registerClient(SuppressExplosionSoundPacket.class, "suppress_explosion_sound", SuppressExplosionSoundPacket::encode, SuppressExplosionSoundPacket::decode);
		registerClient(StartConcussionPacket.class, "start_concussion", StartConcussionPacket::encode, StartConcussionPacket::decode);

		registerClient(SpawnShockwavePacket.class, "spawn_shockwave", SpawnShockwavePacket::encode, SpawnShockwavePacket::decode);
		registerClient(SpawnDustCloudPacket.class, "spawn_dust_cloud", SpawnDustCloudPacket::encode, SpawnDustCloudPacket::decode);

		registerClient(SpawnMistCloudPacket.class, "spawn_mist_cloud", SpawnMistCloudPacket::encode, SpawnMistCloudPacket::decode);
		registerClient(SpawnAmbientCaveDustPacket.class, "spawn_ambient_cave_dust", SpawnAmbientCaveDustPacket::encode, SpawnAmbientCaveDustPacket::decode);
		registerClient(SpawnLineSparksPacket.class, "spawn_line_sparks", SpawnLineSparksPacket::encode, SpawnLineSparksPacket::decode);
		registerClient(FlashEffectPacket.class, "flash_effect", FlashEffectPacket::encode, FlashEffectPacket::decode);

		// ScanProgressPacket is decoded through its constructor that takes the buffer, not through
		// a static decode method.
		registerClient(ScanProgressPacket.class, "scan_progress", ScanProgressPacket::encode, ScanProgressPacket::new);
		registerClient(ScanPromptPacket.class, "scan_prompt", ScanPromptPacket::encode, ScanPromptPacket::decode);
		registerClient(ScanInfoPacket.class, "scan_info", ScanInfoPacket::encode, ScanInfoPacket::decode);
		registerClient(ScanLoadPromptPacket.class, "scan_load_prompt", ScanLoadPromptPacket::encode, ScanLoadPromptPacket::decode);

		registerClient(LowPassTestPacket.class, "lowpass_test", LowPassTestPacket::encode, LowPassTestPacket::decode);
		registerClient(BlurTestPacket.class, "blur_test", BlurTestPacket::encode, BlurTestPacket::decode);
		registerClient(CameraShakeConcussionPacket.class, "camera_shake_concussion", CameraShakeConcussionPacket::encode, CameraShakeConcussionPacket::decode);
		// The ids here and in registerServerPackets share the explosionoverhaul namespace, so two
		// types given the same string would share one channel id.
		registerClient(OpenALTogglePacket.class, "openal_toggle", OpenALTogglePacket::encode, OpenALTogglePacket::decode);
	}

	/**
	 * Only these two serverbound types are registered. Their lambdas swap the argument order to
	 * fit each handleServer(msg, player) signature.
	 */
	private static void registerServerPackets() {
		registerServer(ScanControlPacket.class, "scan_control", ScanControlPacket::encode, ScanControlPacket::decode,
				(player, msg) -> ScanControlPacket.handleServer(msg, player));
		registerServer(ScanLoadControlPacket.class, "scan_load_control", ScanLoadControlPacket::encode, ScanLoadControlPacket::decode,
				(player, msg) -> ScanLoadControlPacket.handleServer(msg, player));
	}

	private static <T> void registerClient(Class<T> type, String id, BiConsumer<T, class_2540> encoder, Function<class_2540, T> decoder) {
		// This method creates only the map entry and registers no receiver for the clientbound id.
		ClientSpec<T> spec = new ClientSpec(id(id), encoder, decoder);
		CLIENTBOUND.put(type, spec);
	}

	private static <T> void registerServer(Class<T> type, String id, BiConsumer<T, class_2540> encoder, Function<class_2540, T> decoder, BiConsumer<class_3222, T> handler) {
		ServerSpec<T> spec = new ServerSpec(id(id), encoder, decoder, handler);
		SERVERBOUND.put(type, spec);
		// Decoding happens inside the callback, while buf belongs to this call. Only the handler
		// is queued on the server executor, so it runs on the server thread.
		ServerPlayNetworking.registerGlobalReceiver(spec.id(), (server, player, netHandler, buf, sender) -> {
			T msg = spec.decoder().apply(buf);
			server.execute(() -> spec.handler().accept(player, msg));
		});
	}

	public static <T> ClientSpec<T> clientSpec(T msg) {
		// The lookup calls msg.getClass(), so a null msg throws NullPointerException before the
		// unregistered check.
		ClientSpec<T> spec = (ClientSpec) CLIENTBOUND.get(msg.getClass());
		if (spec == null) {
			throw new IllegalArgumentException("Unregistered clientbound packet: " + msg.getClass());
		} else {
			return spec;
		}
	}

	public static <T> ServerSpec<T> serverSpec(T msg) {
		// Same exact-class lookup for serverbound types; an unregistered class throws with that
		// class named in the message.
		ServerSpec<T> spec = (ServerSpec) SERVERBOUND.get(msg.getClass());
		if (spec == null) {
			throw new IllegalArgumentException("Unregistered serverbound packet: " + msg.getClass());
		} else {
			return spec;
		}
	}

	public static class_2960 id(String path) {
		// For example, id("flash_effect") yields explosionoverhaul:flash_effect.
		return new class_2960("explosionoverhaul", path);
	}
}
