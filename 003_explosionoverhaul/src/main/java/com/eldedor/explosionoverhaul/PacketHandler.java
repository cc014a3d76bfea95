/*
 * Registers the mod's custom payloads on one versioned bidirectional channel and sends each
 * incoming payload to that payload's own handle method by reflection. It also offers helpers for
 * sending payloads from the server to one player, to all players or to players near a point.
 * registerPayloads runs when the payload registration event fires, and each call to the private
 * register binds a type and its stream codec to dispatchPayload. For sending, callers build a
 * PacketTarget with player, all or near and pass it to send on the shared INSTANCE.
 */
package com.eldedor.explosionoverhaul;

import java.lang.reflect.Method;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.DirectionalPayloadHandler;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class PacketHandler {
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Shared instance that callers use for send and sendToServer; the class keeps no per-instance
     * state.
     */
    public static final PacketHandler INSTANCE = new PacketHandler();

    public static void register() {
    }

    @SubscribeEvent
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);

        register(registrar, CameraShakePacket.TYPE, CameraShakePacket.STREAM_CODEC);
        register(registrar, ExplosionVisualsPacket.TYPE, ExplosionVisualsPacket.STREAM_CODEC);
        register(registrar, SpawnCustomGlowPacket.TYPE, SpawnCustomGlowPacket.STREAM_CODEC);
        register(registrar, PlayTrackedSoundPacket.TYPE, PlayTrackedSoundPacket.STREAM_CODEC);
        register(registrar, SuppressExplosionSoundPacket.TYPE, SuppressExplosionSoundPacket.STREAM_CODEC);
        register(registrar, StartConcussionPacket.TYPE, StartConcussionPacket.STREAM_CODEC);
        register(registrar, SpawnShockwavePacket.TYPE, SpawnShockwavePacket.STREAM_CODEC);
        register(registrar, SpawnDustCloudPacket.TYPE, SpawnDustCloudPacket.STREAM_CODEC);
        register(registrar, SpawnMistCloudPacket.TYPE, SpawnMistCloudPacket.STREAM_CODEC);
        register(registrar, SpawnAmbientCaveDustPacket.TYPE, SpawnAmbientCaveDustPacket.STREAM_CODEC);
        register(registrar, SpawnLineSparksPacket.TYPE, SpawnLineSparksPacket.STREAM_CODEC);
        register(registrar, FlashEffectPacket.TYPE, FlashEffectPacket.STREAM_CODEC);
        register(registrar, LowPassTestPacket.TYPE, LowPassTestPacket.STREAM_CODEC);
        register(registrar, BlurTestPacket.TYPE, BlurTestPacket.STREAM_CODEC);
        register(registrar, CameraShakeConcussionPacket.TYPE, CameraShakeConcussionPacket.STREAM_CODEC);
        register(registrar, OpenALTogglePacket.TYPE, OpenALTogglePacket.STREAM_CODEC);

        register(registrar, ScanProgressPacket.TYPE, ScanProgressPacket.STREAM_CODEC);
        register(registrar, ScanPromptPacket.TYPE, ScanPromptPacket.STREAM_CODEC);
        register(registrar, ScanControlPacket.TYPE, ScanControlPacket.STREAM_CODEC);
        register(registrar, ScanInfoPacket.TYPE, ScanInfoPacket.STREAM_CODEC);
        register(registrar, ScanLoadPromptPacket.TYPE, ScanLoadPromptPacket.STREAM_CODEC);
        register(registrar, ScanLoadControlPacket.TYPE, ScanLoadControlPacket.STREAM_CODEC);
    }

    /**
     * Uses dispatchPayload as both the client-bound and the server-bound handler, so each type is
     * accepted in either direction and the packet's own handle method decides what happens.
     */
    private static <T extends CustomPacketPayload> void register(PayloadRegistrar registrar, CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        registrar.playBidirectional(type, codec, new DirectionalPayloadHandler<>(PacketHandler::dispatchPayload, PacketHandler::dispatchPayload));
    }

    /**
     * Tries a public static handle taking the payload's exact runtime class and a Supplier, then a
     * public instance handle taking only the Supplier. Because getMethod matches parameter types
     * exactly, a static handle declared with a supertype parameter is not found. A missing method,
     * or an exception thrown inside handle (which arrives wrapped in InvocationTargetException),
     * is logged as a warning and not rethrown.
     */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void dispatchPayload(T payload, IPayloadContext context) {
        // The lambda builds a new context wrapper on every get() call, so a handler that calls
        // ctx.get() twice receives two wrappers over the same IPayloadContext.
        java.util.function.Supplier<NetworkEvent.Context> oldContext = () -> new NetworkEvent.Context(context);
        try {
            Method staticHandle = payload.getClass().getMethod("handle", payload.getClass(), java.util.function.Supplier.class);
            staticHandle.invoke(null, payload, oldContext);
        } catch (NoSuchMethodException e) {
            try {
                Method instanceHandle = payload.getClass().getMethod("handle", java.util.function.Supplier.class);
                instanceHandle.invoke(payload, oldContext);
            } catch (NoSuchMethodException ex) {
                ExplosionOverhaul.LOGGER.warn("Packet {} has no compatible handle method", payload.getClass().getName());
            } catch (IllegalAccessException | java.lang.reflect.InvocationTargetException ex) {
                ExplosionOverhaul.LOGGER.warn("Failed to handle packet {}", payload.getClass().getName(), ex);
            }
        } catch (IllegalAccessException | java.lang.reflect.InvocationTargetException e) {
            ExplosionOverhaul.LOGGER.warn("Failed to handle packet {}", payload.getClass().getName(), e);
        }
    }

    /**
     * Sends nothing for a PlayerTarget whose player is null, and a null target matches none of the
     * instanceof checks.
     */
    public void send(PacketTarget target, CustomPacketPayload payload) {
        if (target instanceof PlayerTarget playerTarget) {
            if (playerTarget.player != null) {
                PacketDistributor.sendToPlayer(playerTarget.player, payload);
            }
        } else if (target instanceof AllTarget) {
            PacketDistributor.sendToAllPlayers(payload);
        } else if (target instanceof NearTarget nearTarget) {
            sendNear(nearTarget.targetPoint, payload);
        }
    }

    public void sendToServer(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    public static PacketTarget player(ServerPlayer player) { return new PlayerTarget(player); }
    public static PacketTarget all() { return AllTarget.INSTANCE; }
    public static PacketTarget near(TargetPoint targetPoint) { return new NearTarget(targetPoint); }

    /**
     * Sealed, so these three kinds are the only targets send has to check; the factories above are
     * the only way to build them, since the implementations are private.
     */
    public sealed interface PacketTarget permits PlayerTarget, AllTarget, NearTarget { }
    private record PlayerTarget(ServerPlayer player) implements PacketTarget { }
    private enum AllTarget implements PacketTarget { INSTANCE }
    private record NearTarget(TargetPoint targetPoint) implements PacketTarget { }

    /**
     * Describes a sphere of radius range around (x, y, z) in one dimension; players in other
     * dimensions are never reached.
     */
    public record TargetPoint(double x, double y, double z, double range, ResourceKey<net.minecraft.world.level.Level> dimension) { }

    /**
     * Returns without sending when no server is running or the server has no level for the
     * dimension.
     */
    private static void sendNear(TargetPoint targetPoint, CustomPacketPayload payload) {
        net.minecraft.server.MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        net.minecraft.server.level.ServerLevel level = server.getLevel(targetPoint.dimension());
        if (level == null) return;
        // Compares squared distances to avoid a square root. With range 16 the limit is 256, so a
        // player 10 blocks away (100) receives the payload and one 17 blocks away (289) does not.
        // A player exactly on the boundary is included.
        double maxDistanceSqr = targetPoint.range() * targetPoint.range();
        for (net.minecraft.server.level.ServerPlayer player : level.players()) {
            if (player.distanceToSqr(targetPoint.x(), targetPoint.y(), targetPoint.z()) <= maxDistanceSqr) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }
}
