// Stand-in for NeoForge 21.1's net.neoforged.neoforge.network.registration.PayloadRegistrar: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.network.registration;

import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Registers play payloads (type, codec, handler) into the map its event keeps, by payload id. */
public class PayloadRegistrar {
    private final String version;
    private final boolean optional;
    private final Map<ResourceLocation, Registration<?>> target;

    public PayloadRegistrar(String version, boolean optional, Map<ResourceLocation, Registration<?>> target) {
        this.version = version;
        this.optional = optional;
        this.target = target;
    }

    /**
     * Only bidirectional play registration exists here; NeoForge's registrar also has
     * playToClient, playToServer and configuration-phase methods.
     */
    public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, codec, handler, Direction.BOTH);
    }

    private <T extends CustomPacketPayload> PayloadRegistrar add(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, Direction direction) {
        if (target.containsKey(type.id())) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
        target.put(type.id(), new Registration<>(type, codec, handler, direction, version, optional));
        return this;
    }

    public enum Direction {
        TO_CLIENT,
        TO_SERVER,
        BOTH
    }

    /** One registered payload: everything needed to encode, decode and handle it. */
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
                                                              StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                              IPayloadHandler<T> handler,
                                                              Direction direction,
                                                              String version,
                                                              boolean optional) {
        @SuppressWarnings("unchecked")
        public void encode(RegistryFriendlyByteBuf buf, CustomPacketPayload payload) {
            codec.encode(buf, (T) payload);
        }

        public T decode(RegistryFriendlyByteBuf buf) {
            return codec.decode(buf);
        }

        /**
         * This calls the handler straight away on the caller's thread, whereas NeoForge by default
         * runs play payload handlers on the main game thread.
         */
        @SuppressWarnings("unchecked")
        public void handle(CustomPacketPayload payload, IPayloadContext context) {
            handler.handle((T) payload, context);
        }
    }
}
