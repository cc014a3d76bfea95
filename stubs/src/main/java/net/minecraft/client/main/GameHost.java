// Stand-in host part: one singleplayer game as NeoForge runs it (the mods loaded, a client with its integrated
// server, one flat overworld and one player), driven by typed lines and printing what happens.
package net.minecraft.client.main;

import io.netty.buffer.Unpooled;
import me.shedaniel.clothconfig2.gui.entries.TooltipListEntry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.ModLoader;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Loads the mods through ModLoader and posts their registration, config and client setup events in
 * sequence. It then starts an integrated server with one generated flat overworld and logs a
 * single operator player into a client level that reads chunks straight from that server level.
 * After that, run feeds each typed line to command until stop or end of input. Every tick runs the
 * server side and then the client side, renders the HUD, screen and particles, and prints only
 * what changed since the last report. Payloads, chat, sounds and particles cross between the two
 * sides in process, and Printed keeps the output so tickUntil can wait for a line.
 */
public class GameHost {
    private static final String PLAYER_NAME = "Player";
    private static final UUID PLAYER_UUID = UUID.nameUUIDFromBytes(PLAYER_NAME.getBytes(StandardCharsets.UTF_8));

    private final Path gameDir;
    private final PrintStream out;
    private final ModLoader loader = new ModLoader();
    private final Map<ResourceLocation, PayloadRegistrar.Registration<?>> payloads = new LinkedHashMap<>();
    private final List<RegisterGuiLayersEvent.Layer> guiLayers = new ArrayList<>();
    private CommandDispatcher<CommandSourceStack> dispatcher;
    private MinecraftServer server;
    private ServerLevel overworld;
    private ServerPlayer serverPlayer;
    private Minecraft minecraft;
    private int blocksChanged;
    private List<String> lastHud = List.of();
    private String lastScreen = "";
    private int chatSeen;
    private Map<String, Integer> lastParticles = Map.of();
    private Map<String, Integer> lastTextures = Map.of();
    private Component lastOverlay;
    private Map<Path, String> files;
    private Path worldDir;
    private Map<String, Integer> lastEntities = Map.of();
    private final Map<String, Integer> particlePackets = new java.util.concurrent.ConcurrentSkipListMap<>();
    private List<String> lastHudDraws = List.of();
    private String lastPlayerState = "";
    private long nextTickAt;
    private boolean running = true;
    private Map<Integer, String> lastFilters = Map.of();
    private final ConcurrentLinkedQueue<String> soundThreadLines = new ConcurrentLinkedQueue<>();

    /** Real time per tick, as the game runs 20 ticks a second (the mod times fades by the clock). */
    private static final long TICK_NANOS = Long.getLong("explosionoverhaul.host.tickMillis", 50L) * 1_000_000L;

    private GameHost(Path gameDir, PrintStream out) {
        this.gameDir = gameDir;
        this.out = new Printed(out);
    }

    /** The host's output, keeping what is printed while {@link #tickUntil} looks for a line. */
    private static final class Printed extends PrintStream {
        private final StringBuilder seen = new StringBuilder();
        private boolean keeping;

        Printed(PrintStream target) {
            super(target, true, StandardCharsets.UTF_8);
        }

        @Override
        public synchronized void println(String line) {
            if (keeping) seen.append(line).append('\n');
            super.println(line);
        }

        /** Starts or stops keeping lines, and answers (and forgets) those kept so far. */
        synchronized String takeSeen(boolean keep) {
            keeping = keep;
            String text = seen.toString();
            seen.setLength(0);
            return text;
        }
    }

    /** Called by {@link Main#launch} inside the game's class loader. */
    public static int run(Path gameDir, InputStream in, PrintStream out) throws Exception {
        GameHost host = new GameHost(gameDir, out);
        host.start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while (host.running && (line = reader.readLine()) != null) {
            host.command(line.trim());
        }
        if (host.running) host.stop();
        return 0;
    }

    // ---- loading, as NeoForge does it

    private void start() throws Exception {
        FMLEnvironment.dist = Dist.CLIENT;
        FMLPaths.setGameDir(gameDir);
        List<ModLoader.ModFile> mods = ModLoader.discover();
        for (String id : List.of("minecraft", "neoforge", "geckolib", "cloth_config")) ModList.get().addLoaded(id);
        if (Boolean.getBoolean("explosionoverhaul.host.soundphysics")) ModList.get().addLoaded("sound_physics_remastered");

        minecraft = new Minecraft(SimpleResourceManager.fromClassLoader(Thread.currentThread().getContextClassLoader(), "assets"), 854, 480);
        minecraft.getSoundManager().open();
        minecraft.getSoundManager().setListener(new SoundEngine.Listener() {
            private final Map<SoundInstance, String> volumes = new java.util.HashMap<>();

            @Override
            public void played(SoundInstance sound, int sourceId, double x, double y, double z, float volume, float pitch) {
                out.println(SoundEngine.describe(sound, x, y, z, volume, pitch));
            }

            @Override
            public void moved(SoundInstance sound, double x, double y, double z, float volume, float pitch) {
                String line = SoundEngine.describe(sound, x, y, z, volume, pitch).replaceFirst("^sound ", "sound moved: ");
                if (!line.equals(volumes.put(sound, line))) out.println(line);
            }

            @Override
            public void stopped(SoundInstance sound) {
                volumes.remove(sound);
                out.println("sound " + sound.getLocation() + " stopped");
            }

            @Override
            public void cancelled(SoundInstance sound) {
                out.println(SoundEngine.describe(sound, sound.getX(), sound.getY(), sound.getZ(), sound.getVolume(), sound.getPitch())
                        .replaceFirst("^sound ", "sound cancelled: "));
            }
        });
        if (ModList.get().isLoaded("sound_physics_remastered")) {
            com.sonicether.soundphysics.SoundPhysics.init(minecraft.getSoundManager().getSoundEngine(), soundThreadLines::add);
        }
        loader.load(mods, Dist.CLIENT);
        for (ModLoader.ModFile mod : mods) out.println("mod loaded: " + mod.modId());

        for (var registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK_ENTITY_TYPE,
                BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.SOUND_EVENT, BuiltInRegistries.PARTICLE_TYPE,
                BuiltInRegistries.CREATIVE_MODE_TAB)) {
            loader.postModEvent(new RegisterEvent(registry));
        }
        for (var tab : BuiltInRegistries.CREATIVE_MODE_TAB.entrySet()) {
            tab.getValue().buildContents(new net.minecraft.world.item.CreativeModeTab.ItemDisplayParameters(true));
            List<String> items = new ArrayList<>();
            for (var stack : tab.getValue().getDisplayItems()) {
                items.add(BuiltInRegistries.ITEM.getKey(stack.getItem()) + (stack.getItem() instanceof net.minecraft.world.item.BlockItem b
                        ? " (places " + BuiltInRegistries.BLOCK.getKey(b.getBlock()) + ")" : ""));
            }
            out.println("creative tab " + tab.getKey().location() + ": " + items);
        }
        loadConfigs(ModConfig.Type.COMMON);
        loadConfigs(ModConfig.Type.CLIENT);

        payloads.putAll(loader.postModEvent(new RegisterPayloadHandlersEvent()).getRegistrations());
        out.println("payloads registered: " + payloads.size());
        loader.postModEvent(new FMLCommonSetupEvent());

        // client side
        RegisterKeyMappingsEvent keys = loader.postModEvent(new RegisterKeyMappingsEvent());
        minecraft.options.addKeyMappings(keys.getKeyMappings().toArray(new KeyMapping[0]));
        RegisterParticleProvidersEvent particles = loader.postModEvent(new RegisterParticleProvidersEvent());
        particles.getSpriteSets().forEach((type, reg) -> registerSprites(type, reg));
        particles.getSpecials().forEach((type, provider) -> registerSpecial(type, provider));
        for (String problem : minecraft.particleEngine.reload(minecraft.getResourceManager())) out.println("error: " + problem);
        loadLanguage(minecraft.getResourceManager());
        out.println("particle sprites: " + minecraft.particleEngine.spriteCount());
        RegisterShadersEvent shaders = loader.postModEvent(new RegisterShadersEvent(minecraft.getResourceManager()));
        shaders.getShaders().forEach(s -> s.onLoaded().accept(s.shader()));
        guiLayers.addAll(loader.postModEvent(new RegisterGuiLayersEvent()).getLayers());
        EntityRenderersEvent.RegisterRenderers renderers = loader.postModEvent(new EntityRenderersEvent.RegisterRenderers());
        RegisterClientReloadListenersEvent reload = loader.postModEvent(new RegisterClientReloadListenersEvent());
        loader.postModEvent(new FMLClientSetupEvent());
        Executor direct = Runnable::run;
        for (var listener : reload.getListeners()) {
            // The reload listeners run on the calling thread here: the executors are direct, the
            // profilers are null, and join blocks until each one finishes. In the game, listeners
            // prepare on background executors and apply on the main thread.
            listener.reload(CompletableFuture::completedFuture, minecraft.getResourceManager(), null, null, direct, direct).join();
        }
        createRenderers(renderers);
        out.println("dynamic textures: " + minecraft.getTextureManager().getTextures().keySet().stream().filter(p -> p.getPath().startsWith("dynamic/")).count());
        out.println("client ready: " + guiLayers.size() + " HUD layers, " + keys.getKeyMappings().size() + " key mappings");

        startServer();
        login();
        reportFiles();
    }

    /** Makes the registered block-entity renderers and the items' own renderers, as the game does on resource load. */
    private void createRenderers(EntityRenderersEvent.RegisterRenderers renderers) {
        renderers.getBlockEntityRenderers().forEach((type, provider) -> out.println("renderer: block entity "
                + BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type) + " -> "
                + provider.create(new net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider.Context()).getClass().getSimpleName()));
        for (var item : BuiltInRegistries.ITEM) {
            item.initializeClient(extensions -> {
                if (extensions.getCustomRenderer() != null) {
                    out.println("renderer: item " + BuiltInRegistries.ITEM.getKey(item) + " -> " + extensions.getCustomRenderer().getClass().getSimpleName());
                }
            });
        }
    }

    /** Reads each namespace's {@code lang/en_us.json} into the translations that components show, as the game's language manager does. */
    private void loadLanguage(ResourceManager resources) {
        Map<String, String> translations = new HashMap<>();
        for (String namespace : resources.getNamespaces()) {
            var file = resources.getResource(ResourceLocation.fromNamespaceAndPath(namespace, "lang/en_us.json"));
            if (file.isEmpty()) continue;
            try (Reader reader = file.get().openAsReader()) {
                JsonParser.parseReader(reader).getAsJsonObject().entrySet().forEach(e -> translations.put(e.getKey(), e.getValue().getAsString()));
            } catch (IOException | RuntimeException e) {
                out.println("error: " + namespace + ":lang/en_us.json: " + e.getMessage());
            }
        }
        MutableComponent.setTranslator(translations::get);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void registerSprites(Object type, Object registration) {
        minecraft.particleEngine.register((net.minecraft.core.particles.ParticleType) type,
                (net.minecraft.client.particle.ParticleEngine.SpriteParticleRegistration) registration);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void registerSpecial(Object type, Object provider) {
        minecraft.particleEngine.register((net.minecraft.core.particles.ParticleType) type,
                (net.minecraft.client.particle.ParticleProvider) provider);
    }

    private void loadConfigs(ModConfig.Type type) {
        for (ModContainer container : loader.getContainers()) {
            for (ModConfig config : container.getConfigs()) {
                if (config.getType() != type) continue;
                Path file = FMLPaths.CONFIGDIR.get().resolve(config.getFileName());
                boolean existed = Files.exists(file);
                ((ModConfigSpec) config.getSpec()).load(file);
                out.println("config " + (existed ? "loaded: " : "written: ") + gameDir.relativize(file.toAbsolutePath()));
            }
        }
    }

    // ---- the integrated server and the connection between it and the client

    private void startServer() {
        Path world = gameDir.resolve("saves").resolve("world");
        server = new MinecraftServer(world, WorldData.load(world, "world"), true);
        worldDir = server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT).toAbsolutePath().normalize();
        // The integrated server here runs on the same thread as the client and the typed lines, so
        // server work and client work never overlap. In the game, the integrated server has its
        // own thread.
        server.setServerThread(Thread.currentThread());
        ServerLifecycleHooks.setCurrentServer(server);
        overworld = new ServerLevel(server, Level.OVERWORLD) {
            /** A flat world's sea level lies below its ground. */
            @Override
            public int getSeaLevel() {
                return -63;
            }

            @Override
            public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
                blocksChanged++;
            }
        };
        overworld.setChunkGenerator(GameHost::flatChunk);
        server.addLevel(overworld);
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(overworld));

        ServerGamePacketListenerImpl.setDefaultPacketSink(this::toClient);
        ServerGamePacketListenerImpl.setDefaultMessageSink((player, message) -> minecraft.execute(() -> minecraft.gui.addChatMessage(message)));
        ServerLevel.setParticleSink((player, batch) -> {
            particlePackets.merge(String.valueOf(BuiltInRegistries.PARTICLE_TYPE.getKey(batch.options().getType())), 1, Integer::sum);
            minecraft.execute(() -> spawnClientParticles(batch));
        });
        CommandSourceStack.setOutput(line -> out.println("chat: " + line));
        PacketDistributor.setSink(new PacketDistributor.Sink() {
            @Override
            public void toPlayer(ServerPlayer player, CustomPacketPayload payload) {
                sendPayload(payload, PacketFlow.CLIENTBOUND);
            }

            @Override
            public void toAllPlayers(CustomPacketPayload payload) {
                if (serverPlayer != null) sendPayload(payload, PacketFlow.CLIENTBOUND);
            }

            @Override
            public void toServer(CustomPacketPayload payload) {
                sendPayload(payload, PacketFlow.SERVERBOUND);
            }
        });

        dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        loadConfigs(ModConfig.Type.SERVER);
        minecraft.setSingleplayerServer(server);
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        out.println("server started: world " + gameDir.relativize(world.toAbsolutePath()));
    }

    /** The default superflat layers: bedrock, two dirt, grass. */
    private static void flatChunk(net.minecraft.world.level.chunk.LevelChunk chunk) {
        int minX = chunk.getPos().getMinBlockX();
        int minZ = chunk.getPos().getMinBlockZ();
        Block[] layers = {Blocks.BEDROCK, Blocks.DIRT, Blocks.DIRT, Blocks.GRASS_BLOCK};
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int i = 0; i < layers.length; i++) {
                    chunk.setBlockState(new BlockPos(minX + x, Level.MIN_BUILD_HEIGHT + i, minZ + z), layers[i].defaultBlockState(), false);
                }
            }
        }
    }

    private void login() {
        serverPlayer = new ServerPlayer(server, overworld, PLAYER_NAME, PLAYER_UUID);
        serverPlayer.connection = new ServerGamePacketListenerImpl(server, serverPlayer);
        server.getPlayerList().op(PLAYER_UUID);
        serverPlayer.setPermissionLevel(4);
        serverPlayer.setPos(0.5, Level.MIN_BUILD_HEIGHT + 4, 0.5);
        server.getPlayerList().addPlayer(serverPlayer);
        overworld.addNewPlayer(serverPlayer);

        ClientLevel clientLevel = new ClientLevel(Level.OVERWORLD) {
            @Override
            public net.minecraft.world.level.chunk.LevelChunk getChunk(int x, int z) {
                return overworld.getChunk(x, z);
            }
        };
        LocalPlayer player = new LocalPlayer(clientLevel, PLAYER_NAME, PLAYER_UUID);
        player.setPermissionLevel(4);
        player.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        minecraft.level = clientLevel;
        minecraft.player = player;
        minecraft.particleEngine.setLevel(clientLevel);
        minecraft.setScreen(null);
        lastPlayerState = playerState(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(serverPlayer));
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        out.println("player logged in: " + PLAYER_NAME + " at " + pos(serverPlayer));
    }

    private void logout() {
        if (serverPlayer == null) return;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(serverPlayer));
        overworld.removePlayer(serverPlayer);
        server.getPlayerList().remove(serverPlayer);
        serverPlayer = null;
        minecraft.player = null;
        minecraft.level = null;
        minecraft.particleEngine.clearParticles();
        out.println("player logged out");
    }

    /**
     * Only sound packets reach the client here, and they are played as local sounds. Every other
     * packet the server sends is dropped, unlike the game, where the client applies each packet it
     * receives.
     */
    private void toClient(ServerPlayer player, Packet<?> packet) {
        if (packet instanceof ClientboundSoundPacket sound) {
            minecraft.execute(() -> {
                if (minecraft.level != null) {
                    minecraft.level.playLocalSound(sound.getX(), sound.getY(), sound.getZ(), sound.getSound().value(),
                            sound.getSource(), sound.getVolume(), sound.getPitch(), false);
                }
            });
        }
    }

    private void spawnClientParticles(ServerLevel.ParticleBatch batch) {
        if (minecraft.level == null) return;
        // Each particle in a batch is added at the batch's exact position with zero velocity, and
        // a count of 0 still gives one particle. The game's client instead spreads counted
        // particles by a random offset scaled by the packet's distances and gives them a speed.
        for (int i = 0; i < Math.max(1, batch.count()); i++) {
            minecraft.level.addParticle(batch.options(), batch.x(), batch.y(), batch.z(), 0, 0, 0);
        }
    }

    /** Encodes a payload to bytes, decodes it on the other side and hands it to its registered handler there. */
    private void sendPayload(CustomPacketPayload payload, PacketFlow flow) {
        PayloadRegistrar.Registration<?> registration = payloads.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        registration.encode(buf, payload);
        int size = buf.readableBytes();
        boolean toClient = flow == PacketFlow.CLIENTBOUND;
        out.println("payload -> " + (toClient ? "client" : "server") + ": " + payload.type().id() + " (" + size + " bytes)");
        Executor side = toClient ? minecraft::execute : server::execute;
        side.execute(() -> {
            CustomPacketPayload decoded = registration.decode(buf);
            Player receiver = toClient ? minecraft.player : serverPlayer;
            registration.handle(decoded, new IPayloadContext() {
                @Override
                public CompletableFuture<Void> enqueueWork(Runnable work) {
                    return CompletableFuture.runAsync(work, side);
                }

                @Override
                public Player player() {
                    return receiver;
                }

                @Override
                public PacketFlow flow() {
                    return flow;
                }
            });
        });
    }

    // ---- ticks

    private void tick() {
        pace();
        if (server != null) {
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(server));
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(overworld));
            overworld.advanceGameTime();
            overworld.tickEntities();
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(overworld));
            server.tickServer();
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        }

        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        minecraft.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        LocalPlayer player = minecraft.player;
        if (player != null && serverPlayer != null && (player.getX() != serverPlayer.getX() || player.getZ() != serverPlayer.getZ())) {
            // The client's position is copied straight onto the server player, and only when X or
            // Z differ, so a change in Y alone is not copied. In the game, the client sends
            // movement packets, which the server checks before it moves the player.
            serverPlayer.setPos(player.getX(), player.getY(), player.getZ()); // the client moves its player, the server follows
        }
        render();
        report();
    }

    /** Waits until the next tick is due: a tick starts at least TICK_NANOS after the one before. */
    private void pace() {
        long now = System.nanoTime();
        if (nextTickAt > now) {
            try {
                Thread.sleep((nextTickAt - now) / 1_000_000L, (int) ((nextTickAt - now) % 1_000_000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        nextTickAt = Math.max(now, nextTickAt) + TICK_NANOS;
    }

    private static String playerState(LocalPlayer player) {
        Vec3 motion = player.getDeltaMovement();
        return String.format(java.util.Locale.ROOT, "player: yaw %.2f pitch %.2f motion %.4f %.4f %.4f",
                round(player.getYRot(), 100), round(player.getXRot(), 100), round(motion.x, 10000), round(motion.y, 10000), round(motion.z, 10000));
    }

    /** Rounded to 1/scale, without a negative zero. */
    private static double round(double value, double scale) {
        return Math.round(value * scale) / scale + 0.0;
    }

    private void render() {
        GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource());
        if (minecraft.player != null) {
            net.minecraft.client.Camera camera = minecraft.gameRenderer.getMainCamera();
            camera.setPosition(minecraft.player.getEyePosition());
            camera.setRotation(minecraft.player.getYRot(), minecraft.player.getXRot());
            minecraft.particleEngine.render(camera, 1.0F);
        }
        BufferUploader.takeDraws();
        if (minecraft.player != null) {
            for (RegisterGuiLayersEvent.Layer layer : guiLayers) layer.layer().render(graphics, DeltaTracker.ONE);
        }
        List<String> hud = textRows(graphics, "");
        if (!hud.equals(lastHud)) {
            for (String text : hud) if (!lastHud.contains(text)) out.println("hud: " + text);
            if (hud.isEmpty()) out.println("hud: none");
            lastHud = hud;
        }
        List<String> draws = hudDraws(graphics);
        if (!draws.equals(lastHudDraws)) {
            for (String draw : draws) if (!lastHudDraws.contains(draw)) out.println("hud draw: " + draw);
            if (draws.isEmpty()) out.println("hud draw: none");
            lastHudDraws = draws;
        }
        if (minecraft.screen != null) {
            GuiGraphics screenGraphics = new GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource());
            minecraft.screen.render(screenGraphics, 0, 0, 1.0F);
            String name = minecraft.screen.getClass().getSimpleName();
            if (!name.equals(lastScreen)) {
                out.println("screen: " + name);
                lastScreen = name;
            }
        } else {
            lastScreen = "";
        }
    }

    /** The textures blitted into {@code graphics} and the shader draws of this frame, each with its alpha. */
    private static List<String> hudDraws(GuiGraphics graphics) {
        List<String> draws = new ArrayList<>();
        for (GuiGraphics.Drawn d : graphics.drawn()) {
            if ("blit".equals(d.kind())) {
                draws.add(String.format(java.util.Locale.ROOT, "blit %s at %d %d size %dx%d alpha %.2f", d.texture(), d.x(), d.y(),
                        d.width(), d.height(), (d.color() >>> 24) / 255.0F));
            }
        }
        for (BufferUploader.ShaderDraw draw : BufferUploader.takeDraws()) {
            draws.add(String.format(java.util.Locale.ROOT, "shader %s alpha %.2f", draw.shader(), draw.alpha()));
        }
        return draws;
    }

    /** The text drawn into {@code graphics}, one string per row (texts at the same height joined). */
    private static List<String> textRows(GuiGraphics graphics, String separator) {
        Map<Integer, StringBuilder> rows = new java.util.TreeMap<>();
        java.util.Set<GuiGraphics.Drawn> seen = new java.util.HashSet<>();
        for (GuiGraphics.Drawn d : graphics.drawn()) {
            // the same text drawn twice in the same place shows once
            if ("text".equals(d.kind()) && !d.text().isBlank() && seen.add(d)) rows.computeIfAbsent(d.y(), y -> new StringBuilder()).append(separator).append(d.text());
        }
        List<String> result = new ArrayList<>();
        rows.values().forEach(row -> result.add(row.toString().trim()));
        return result;
    }

    private void report() {
        reportFiles();
        if (minecraft.player != null) {
            String state = playerState(minecraft.player);
            if (!state.equals(lastPlayerState)) {
                out.println(state);
                lastPlayerState = state;
            }
        }
        if (blocksChanged > 0) {
            out.println("blocks changed: " + blocksChanged);
            blocksChanged = 0;
        }
        List<Component> chat = minecraft.gui.getChatMessages();
        for (; chatSeen < chat.size(); chatSeen++) out.println("chat: " + chat.get(chatSeen).getString());
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Particle p : minecraft.particleEngine.getParticles()) counts.merge(p.getClass().getSimpleName(), 1, Integer::sum);
        if (!counts.equals(lastParticles)) {
            out.println("particles: " + (counts.isEmpty() ? "none" : counts));
            lastParticles = counts;
        }
        Map<Integer, String> filters = minecraft.getSoundManager().getSoundEngine().describeFilters();
        filters.forEach((id, filter) -> {
            if (!filter.equals(lastFilters.get(id))) out.println("openal filter " + id + ": " + filter);
        });
        lastFilters = filters;
        for (String line; (line = soundThreadLines.poll()) != null; ) out.println(line);
        if (!particlePackets.isEmpty()) {
            out.println("particle packets -> client: " + particlePackets);
            particlePackets.clear();
        }
        Map<String, Integer> entities = new java.util.TreeMap<>();
        for (Entity e : overworld == null ? List.<Entity>of() : overworld.getAllEntities()) {
            if (!(e instanceof Player)) entities.merge(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath(), 1, Integer::sum);
        }
        if (!entities.equals(lastEntities)) {
            out.println("entities: " + (entities.isEmpty() ? "none" : entities));
            lastEntities = entities;
        }
    }

    // ---- typed lines

    private void command(String line) {
        if (line.isEmpty() || line.startsWith("#")) return;
        String[] a = line.split("\\s+");
        try {
            switch (a[0]) {
                case "tick" -> {
                    int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                    if (a.length > 3 && a[2].equals("until")) tickUntil(n, line.split("\\s+", 4)[3]);
                    else for (int i = 0; i < n; i++) tick();
                }
                case "place" -> place(blockPos(a, 1), state(a[4]));
                case "break" -> breakBlock(blockPos(a, 1));
                case "set" -> overworld.setBlock(blockPos(a, 1), state(a[4]), Block.UPDATE_ALL);
                case "fill" -> fill(blockPos(a, 1), blockPos(a, 4), state(a[7]));
                case "summon" -> summon(a[1], Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
                case "explode" -> overworld.explode(null, Double.parseDouble(a[1]), Double.parseDouble(a[2]),
                        Double.parseDouble(a[3]), Float.parseFloat(a[4]), Level.ExplosionInteraction.TNT);
                case "kill" -> kill();
                case "look" -> look(blockPos(a, 1), a.length > 6 ? blockPos(a, 4) : blockPos(a, 1));
                case "permission" -> setPermission(Integer.parseInt(a[1]));
                case "tp" -> teleport(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
                case "key" -> pressKey(a[1]);
                case "title" -> minecraft.setScreen(new TitleScreen());
                case "mods" -> openConfigScreen();
                case "screen" -> showScreen();
                case "click" -> click(line.substring(line.indexOf(' ') + 1));
                case "type" -> type(Integer.parseInt(a[1]), line.split("\\s+", 3).length > 2 ? line.split("\\s+", 3)[2] : "");
                case "esc" -> pressKeyCode(InputConstants.KEY_ESCAPE);
                case "save" -> save();
                case "logout" -> {
                    logout();
                    stopServer();
                }
                case "login" -> {
                    if (server == null) startServer();
                    login();
                }
                case "particles" -> showParticles();
                case "stop" -> stop();
                default -> {
                    if (line.startsWith("/")) chatCommand(line.substring(1));
                    else out.println("unknown line: " + line + " (see README for the typed lines)");
                }
            }
        } catch (RuntimeException e) {
            out.println("error: " + e);
        }
        if (running) afterLine();
    }

    /** What a line changed beyond its own output: the action-bar message, the textures held, the files written. */
    private void afterLine() {
        Component overlay = minecraft.gui.getOverlayMessage();
        if (overlay != null && overlay != lastOverlay) out.println("overlay: " + overlay.getString());
        lastOverlay = overlay;
        Map<String, Integer> textures = new java.util.TreeMap<>();
        minecraft.getTextureManager().getTextures().forEach((location, texture) -> {
            if (location.getPath().startsWith("dynamic/") && !texture.isReleased()) {
                textures.merge(location.getPath().substring(8).replaceAll("(_\\d+)+$", ""), 1, Integer::sum);
            }
        });
        if (!textures.equals(lastTextures)) {
            out.println("textures: " + (textures.isEmpty() ? "none" : textures));
            lastTextures = textures;
        }
        reportFiles();
    }

    /**
     * Ticks until a line containing {@code text} is printed, at most {@code max} ticks. Work the mod hands to its own
     * threads finishes in real time, so between ticks the game waits a few milliseconds, as ticks take time in a game.
     */
    private void tickUntil(int max, String text) {
        Printed printed = (Printed) out;
        printed.takeSeen(true);
        try {
            for (int i = 1; i <= max; i++) {
                tick();
                if (printed.takeSeen(true).contains(text)) return;
                Thread.sleep(5);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            printed.takeSeen(false);
        }
        out.println("not seen after " + max + " ticks: " + text);
    }

    /**
     * Prints the files the mod wrote or deleted under config/ and in the world folder (the host's own region files
     * and level.dat aside).
     */
    private void reportFiles() {
        Map<Path, String> now = new java.util.TreeMap<>();
        collectFiles(FMLPaths.CONFIGDIR.get().toAbsolutePath().normalize(), p -> true, now);
        if (worldDir != null) {
            collectFiles(worldDir, p -> !p.startsWith(worldDir.resolve("region")) && !p.equals(worldDir.resolve("level.dat")), now);
        }
        if (files != null) {
            now.forEach((p, stamp) -> {
                if (!stamp.equals(files.get(p))) {
                    out.println("file written: " + gameDir.relativize(p) + " (" + stamp.substring(0, stamp.indexOf('@')) + " bytes)");
                }
            });
            files.keySet().stream().filter(p -> !now.containsKey(p)).forEach(p -> out.println("file deleted: " + gameDir.relativize(p)));
        }
        files = now;
    }

    /** Each file under {@code dir} that {@code watched} accepts, with its size, modification time and content hash. */
    private static void collectFiles(Path dir, java.util.function.Predicate<Path> watched, Map<Path, String> into) {
        if (!Files.isDirectory(dir)) return;
        try (java.util.stream.Stream<Path> walk = Files.walk(dir)) {
            for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile).filter(watched)::iterator) {
                try {
                    into.put(p, Files.size(p) + "@" + Files.getLastModifiedTime(p) + "#" + java.util.Arrays.hashCode(Files.readAllBytes(p)));
                } catch (java.io.IOException e) {
                    // gone meanwhile: reported as deleted
                }
            }
        } catch (java.io.IOException | java.io.UncheckedIOException e) {
            // the folder went away meanwhile
        }
    }

    /** Each particle type: how many are alive and their mean motion (blocks per tick), e.g. the drift of the wind. */
    private void showParticles() {
        Map<String, double[]> sums = new java.util.TreeMap<>();
        for (Particle p : minecraft.particleEngine.getParticles()) {
            double[] sum = sums.computeIfAbsent(p.getClass().getSimpleName(), k -> new double[4]);
            Vec3 motion = p.getMotion();
            sum[0]++;
            sum[1] += motion.x;
            sum[2] += motion.y;
            sum[3] += motion.z;
        }
        if (sums.isEmpty()) out.println("particles: none");
        sums.forEach((type, sum) -> out.println(String.format(java.util.Locale.ROOT, "particles %s: %d, mean motion %.4f %.4f %.4f",
                type, (int) sum[0], round(sum[1] / sum[0], 10000), round(sum[2] / sum[0], 10000), round(sum[3] / sum[0], 10000))));
    }

    private void chatCommand(String command) {
        if (serverPlayer == null) {
            out.println("error: not logged in");
            return;
        }
        try {
            // The command runs on the server's dispatcher directly, and runAllTasks then drains
            // the work it queued. In the game, the client sends the command in a packet, which the
            // server parses on its own thread.
            dispatcher.execute(command, CommandSourceStack.forPlayer(serverPlayer, serverPlayer.getPermissionLevel()));
        } catch (CommandSyntaxException e) {
            out.println("chat: " + e.getMessage());
        }
        server.runAllTasks();
    }

    private static BlockPos blockPos(String[] a, int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private static Block block(String id) {
        ResourceLocation location = ResourceLocation.parse(id);
        if (!BuiltInRegistries.BLOCK.containsKey(location)) throw new IllegalArgumentException("unknown block " + id);
        return BuiltInRegistries.BLOCK.get(location);
    }

    /** A block id with optional properties, as in {@code redstone_lamp[lit=true]}. */
    private static BlockState state(String text) {
        int open = text.indexOf('[');
        Block block = block(open < 0 ? text : text.substring(0, open));
        BlockState state = block.defaultBlockState();
        if (open < 0) return state;
        if (!text.endsWith("]")) throw new IllegalArgumentException("block properties end with ]: " + text);
        for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
            String[] kv = pair.split("=", 2);
            var property = block.getStateDefinition().getProperty(kv[0].trim());
            if (property == null || kv.length < 2) throw new IllegalArgumentException("no property " + pair + " on " + text.substring(0, open));
            state = withValue(state, property, kv[1].trim());
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, net.minecraft.world.level.block.state.properties.Property<T> property, String value) {
        T parsed = property.getValue(value).orElseThrow(() -> new IllegalArgumentException("no value " + value + " for " + property.getName()));
        return state.setValue(property, parsed);
    }

    /** Prints the block at one position (with its block entity), or counts each block state in a box. */
    private void look(BlockPos from, BlockPos to) {
        if (from.equals(to)) {
            var entity = overworld.getBlockEntity(from);
            out.println("block at " + text(from) + ": " + overworld.getBlockState(from)
                    + (entity == null ? "" : " with block entity " + BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(entity.getType())));
            return;
        }
        Map<String, Integer> counts = new java.util.TreeMap<>();
        for (int x = Math.min(from.getX(), to.getX()); x <= Math.max(from.getX(), to.getX()); x++)
            for (int y = Math.min(from.getY(), to.getY()); y <= Math.max(from.getY(), to.getY()); y++)
                for (int z = Math.min(from.getZ(), to.getZ()); z <= Math.max(from.getZ(), to.getZ()); z++)
                    counts.merge(overworld.getBlockState(new BlockPos(x, y, z)).toString(), 1, Integer::sum);
        out.println("blocks " + text(from) + " to " + text(to) + ": " + counts);
    }

    private void place(BlockPos pos, BlockState state) {
        Block block = state.getBlock();
        BlockState against = overworld.getBlockState(pos.below());
        BlockState old = overworld.getBlockState(pos);
        overworld.setBlock(pos, state, Block.UPDATE_ALL);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(overworld, pos, state, against, serverPlayer)).isCanceled()) {
            overworld.setBlock(pos, old, Block.UPDATE_ALL);
            out.println("place cancelled at " + text(pos));
        } else {
            out.println("placed " + BuiltInRegistries.BLOCK.getKey(block) + " at " + text(pos));
        }
    }

    private void breakBlock(BlockPos pos) {
        BlockState state = overworld.getBlockState(pos);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(overworld, pos, state, serverPlayer)).isCanceled()) {
            out.println("break cancelled at " + text(pos));
            return;
        }
        overworld.destroyBlock(pos, true, serverPlayer);
        out.println("broke " + BuiltInRegistries.BLOCK.getKey(state.getBlock()) + " at " + text(pos));
    }

    private void fill(BlockPos from, BlockPos to, BlockState state) {
        Block block = state.getBlock();
        int n = 0;
        for (int x = Math.min(from.getX(), to.getX()); x <= Math.max(from.getX(), to.getX()); x++) {
            for (int y = Math.min(from.getY(), to.getY()); y <= Math.max(from.getY(), to.getY()); y++) {
                for (int z = Math.min(from.getZ(), to.getZ()); z <= Math.max(from.getZ(), to.getZ()); z++) {
                    overworld.setBlock(new BlockPos(x, y, z), state, Block.UPDATE_ALL);
                    n++;
                }
            }
        }
        out.println("filled " + n + " blocks with " + BuiltInRegistries.BLOCK.getKey(block));
    }

    private void summon(String what, double x, double y, double z) {
        EntityType<?> type = switch (what) {
            case "tnt" -> EntityType.TNT;
            case "creeper" -> EntityType.CREEPER;
            case "tnt_minecart" -> EntityType.TNT_MINECART;
            default -> throw new IllegalArgumentException("can summon tnt, creeper or tnt_minecart");
        };
        Entity entity = Objects.requireNonNull(type.create(overworld));
        entity.setPos(x, y, z);
        overworld.addFreshEntity(entity);
        out.println("summoned " + what + " at " + pos(entity));
    }

    /** The player dies (health 0 on the server and, as the server tells it, on the client). */
    private void kill() {
        serverPlayer.setHealth(0.0F);
        // The client's health is set here directly, in the same step as the server's. In the game,
        // it arrives in a health packet from the server.
        minecraft.player.setHealth(0.0F);
        out.println("player died");
    }

    /** The player's permission level: 4 (operator, as at login) down to 0 (no cheats). */
    private void setPermission(int level) {
        if (level >= MinecraftServer.OPERATOR_PERMISSION_LEVEL) server.getPlayerList().op(PLAYER_UUID);
        else server.getPlayerList().deop(PLAYER_UUID);
        serverPlayer.setPermissionLevel(level);
        minecraft.player.setPermissionLevel(level);
        out.println("player permission level: " + serverPlayer.getPermissionLevel());
    }

    private void teleport(double x, double y, double z) {
        serverPlayer.setPos(x, y, z);
        minecraft.player.setPos(x, y, z);
        out.println("player at " + pos(serverPlayer));
    }

    private void pressKey(String name) {
        int code = switch (name.toLowerCase()) {
            case "enter" -> InputConstants.KEY_RETURN;
            case "escape", "esc" -> InputConstants.KEY_ESCAPE;
            default -> {
                if (name.length() == 1) yield Character.toUpperCase(name.charAt(0));
                throw new IllegalArgumentException("key names: one letter or digit, enter, escape");
            }
        };
        pressKeyCode(code);
    }

    private void pressKeyCode(int code) {
        InputConstants.Key key = InputConstants.Type.KEYSYM.getOrCreate(code);
        if (minecraft.screen != null) {
            minecraft.screen.keyPressed(code, 0, 0);
        } else {
            KeyMapping.click(key);
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key(code, 0, 1, 0));
        NeoForge.EVENT_BUS.post(new InputEvent.Key(code, 0, 0, 0));
        out.println("key pressed: " + key.getName());
    }

    private void openConfigScreen() {
        ModContainer container = loader.getContainers().get(0);
        Screen parent = minecraft.screen;
        Screen screen = container.getCustomExtension(IConfigScreenFactory.class)
                .map(f -> f.createScreen(container, parent))
                .orElseThrow(() -> new IllegalStateException("the mod has no config screen"));
        minecraft.setScreen(screen);
        showScreen();
    }

    private void showScreen() {
        Screen screen = minecraft.screen;
        if (screen == null) {
            out.println("screen: none");
            return;
        }
        GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource());
        screen.render(graphics, 0, 0, 1.0F);
        out.println("screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
        for (String text : textRows(graphics, "  ")) out.println("  text: " + text);
        for (GuiGraphics.Drawn d : graphics.drawn()) {
            if (!"blit".equals(d.kind())) continue;
            var texture = minecraft.getTextureManager().getTextures().get(d.texture());
            out.println("  image: " + d.texture() + " " + d.width() + "x" + d.height() + " at " + d.x() + " " + d.y()
                    + (texture instanceof net.minecraft.client.renderer.texture.DynamicTexture t ? ", uploaded " + t.getUploadCount() + " times" : ""));
        }
        int i = 0;
        for (GuiEventListener child : screen.children()) {
            if (child instanceof EditBox box) out.println("  field " + i + ": \"" + box.getValue() + "\"" + (box.getHint() == null ? "" : " (" + box.getHint().getString() + ")"));
            else if (child instanceof net.minecraft.client.gui.components.ObjectSelectionList<?> list) out.println("  list " + i + ": " + list.children().size() + " rows");
            else if (child instanceof AbstractWidget widget) {
                out.println("  button " + i + ": [" + widget.getMessage().getString() + "]"
                        + (widget.visible ? widget.active ? "" : " (inactive)" : " (hidden)"));
                // what resting the mouse on it shows
                List<Component> tooltip = child instanceof TooltipListEntry<?>.EntryWidget entry ? entry.getEntry().getTooltip().map(List::of).orElse(List.of())
                        : widget.getTooltip() == null ? List.of() : List.of(widget.getTooltip().message());
                if (!tooltip.isEmpty()) out.println("    tooltip: " + String.join(" / ", tooltip.stream().map(Component::getString).toList()).replace("\n", " / "));
            }
            i++;
        }
        List<GuiGraphics.Drawn> nested = nestedWidgets(screen, graphics);
        for (GuiGraphics.Drawn d : nested) {
            // the row it sits in: the other text drawn on its line inside the same parent widget
            AbstractWidget parent = null;
            for (GuiEventListener c : screen.children()) {
                if (c instanceof AbstractWidget w && d.x() >= w.getX() && d.x() < w.getX() + w.getWidth() && d.y() >= w.getY() && d.y() < w.getY() + w.getHeight()) parent = w;
            }
            java.util.Set<String> beside = new java.util.LinkedHashSet<>();
            for (GuiGraphics.Drawn t : graphics.drawn()) {
                if ("text".equals(t.kind()) && (parent == null || t.x() >= parent.getX()) && t.x() < d.x() && t.y() >= d.y()
                        && t.y() < d.y() + d.height() && nested.stream().noneMatch(w -> t.text().equals(w.text()))) beside.add(t.text());
            }
            out.println("  button " + i++ + ": [" + d.text() + "]" + (beside.isEmpty() ? "" : " beside \"" + String.join("  ", beside) + "\""));
        }
    }

    /** The widgets drawn inside other widgets (rows of a list): drawn, but not children of the screen; each place once. */
    private static List<GuiGraphics.Drawn> nestedWidgets(Screen screen, GuiGraphics graphics) {
        java.util.Set<GuiGraphics.Drawn> nested = new java.util.LinkedHashSet<>();
        for (GuiGraphics.Drawn d : graphics.drawn()) {
            if (!"widget".equals(d.kind())) continue;
            boolean child = false;
            for (GuiEventListener c : screen.children()) {
                if (c instanceof AbstractWidget w && w.getX() == d.x() && w.getY() == d.y() && w.getWidth() == d.width()
                        && w.getMessage().getString().equals(d.text())) child = true;
            }
            if (!child) nested.add(d);
        }
        return new ArrayList<>(nested);
    }

    private void click(String label) {
        Screen screen = minecraft.screen;
        if (screen == null) throw new IllegalStateException("no screen open");
        boolean shift = label.startsWith("shift+");
        if (shift) label = label.substring(6);
        InputConstants.setKeyDown(InputConstants.KEY_LSHIFT, shift);
        try {
            clickOn(screen, label);
        } finally {
            InputConstants.setKeyDown(InputConstants.KEY_LSHIFT, false);
        }
    }

    private void clickOn(Screen screen, String label) {
        if (label.matches("\\d+ \\d+")) {
            String[] xy = label.split(" ");
            mouseClick(screen, Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
            out.println("clicked at " + label);
            return;
        }
        List<? extends GuiEventListener> children = screen.children();
        for (GuiEventListener child : children) {
            if (child instanceof AbstractWidget widget && (widget.getMessage().getString().equals(label)
                    || label.matches("\\d+") && children.indexOf(child) == Integer.parseInt(label))) {
                widget.mouseClicked(widget.getX() + 1, widget.getY() + 1, 0);
                widget.mouseReleased(widget.getX() + 1, widget.getY() + 1, 0);
                out.println("clicked [" + widget.getMessage().getString() + "]");
                return;
            }
        }
        // a widget inside another (a row of a list): clicked where it was drawn, through the screen
        GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource());
        screen.render(graphics, 0, 0, 1.0F);
        List<GuiGraphics.Drawn> nested = nestedWidgets(screen, graphics);
        for (int n = 0; n < nested.size(); n++) {
            GuiGraphics.Drawn d = nested.get(n);
            if (d.text().equals(label) || label.matches("\\d+") && Integer.parseInt(label) == children.size() + n) {
                mouseClick(screen, d.x() + d.width() / 2, d.y() + d.height() / 2);
                String now = "";
                if (minecraft.screen == screen) {
                    GuiGraphics after = new GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource());
                    screen.render(after, 0, 0, 1.0F);
                    for (GuiGraphics.Drawn w : nestedWidgets(screen, after)) {
                        if (w.x() == d.x() && w.y() == d.y() && !w.text().equals(d.text())) now = ", now [" + w.text() + "]";
                    }
                }
                out.println("clicked [" + d.text() + "]" + now);
                return;
            }
        }
        throw new IllegalArgumentException("no button [" + label + "] on " + screen.getClass().getSimpleName());
    }

    private static void mouseClick(Screen screen, int x, int y) {
        screen.mouseClicked(x, y, 0);
        screen.mouseReleased(x, y, 0);
    }

    private void type(int index, String text) {
        Screen screen = minecraft.screen;
        if (screen != null && screen.children().get(index) instanceof TooltipListEntry<?>.EntryWidget entry) {
            // a config entry (slider, toggle, selector): set to the typed value
            if (!entry.getEntry().setValueFromText(text)) throw new IllegalArgumentException("not a value of [" + entry.getMessage().getString() + "]: " + text);
            out.println("set [" + entry.getMessage().getString() + "]");
            return;
        }
        if (screen == null || !(screen.children().get(index) instanceof EditBox box)) throw new IllegalArgumentException("no field " + index);
        screen.setFocused(box);
        box.setValue("");
        for (char c : text.toCharArray()) box.charTyped(c, 0);
        out.println("typed \"" + box.getValue() + "\" into field " + index);
    }

    private void save() {
        if (server == null) {
            out.println("error: no world open");
            return;
        }
        try {
            NeoForge.EVENT_BUS.post(new LevelEvent.Save(overworld));
            int chunks = server.saveAll();
            out.println("saved " + chunks + " chunks to " + gameDir.relativize(server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT).toAbsolutePath()));
        } catch (java.io.IOException e) {
            out.println("error: save failed: " + e);
        }
    }

    /** The integrated server saves and stops, as when a singleplayer game is left for the title screen. */
    private void stopServer() {
        if (server == null) return;
        save();
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(overworld));
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
        minecraft.setSingleplayerServer(null);
        server = null;
        overworld = null;
        out.println("server stopped");
    }

    private void stop() {
        logout();
        stopServer();
        minecraft.getSoundManager().destroy();
        running = false;
        reportFiles();
        out.println("stopped");
    }

    private static String text(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    private static String pos(Entity e) {
        return String.format(java.util.Locale.ROOT, "%.1f %.1f %.1f", e.getX(), e.getY(), e.getZ());
    }
}
