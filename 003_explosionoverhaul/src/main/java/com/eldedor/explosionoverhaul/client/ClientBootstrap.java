package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.ClientSoundHandler;
import com.eldedor.explosionoverhaul.ExplosionOverhaul;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

/**
 * All client wiring of the mod, called from the {@link ExplosionOverhaul} constructor on the client only.
 *
 * The {@code @EventBusSubscriber} classes (scan HUDs, key handler, first-time setup, intro music, the
 * concussion effects) are registered by the loader and are not registered here again.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientBootstrap {

    private ClientBootstrap() {}

    public static void initialize(IEventBus modEventBus, ModContainer modContainer) {
        // Mod bus: client setup, resources, shaders, particles, HUD, keys and renderers
        modEventBus.addListener(ExplosionOverhaul.ClientSetup::init);
        modEventBus.addListener(ExplosionOverhaul.ClientSetup::registerReloadListeners);
        modEventBus.addListener(ExplosionOverhaul.ClientSetup::registerShaders);
        modEventBus.addListener(ExplosionOverhaul.ClientSetup::registerParticleFactories);
        modEventBus.addListener(ExplosionOverhaul.ClientSetup::registerGuiLayers);
        modEventBus.addListener(ExplosionOverhaul.ClientSetup::onRegisterKeyMappings);
        modEventBus.addListener(ExplosionOverhaul.ClientSetup::registerBlockEntityRenderers);

        // Game bus: the static @SubscribeEvent methods of ClientSetup (client tick, logout) and the sound handler
        NeoForge.EVENT_BUS.register(ExplosionOverhaul.ClientSetup.class);
        NeoForge.EVENT_BUS.register(new ClientSoundHandler());

        // "Config" button in the mods list
        modContainer.registerExtensionPoint(IConfigScreenFactory.class,
                (container, parent) -> ModConfigScreen.create(parent));

        SoundPhysicsCompatibility.init();
        ExplosionOverhaul.LOGGER.info("Client side of Explosion Overhaul initialized.");
    }
}
