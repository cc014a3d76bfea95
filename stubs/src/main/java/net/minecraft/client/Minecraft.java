// Stand-in for Minecraft 1.21.1's net.minecraft.client.Minecraft: a plain replacement written from this mod's callers.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * The client. One instance, created by the host: the constructor makes it the instance
 * {@link #getInstance()} returns.
 */
public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Options options;
    public final Font font;
    public final Gui gui;
    public final GameRenderer gameRenderer;
    public final ParticleEngine particleEngine;

    private final Window window;
    private final SoundManager soundManager;
    private final MusicManager musicManager;
    private final TextureManager textureManager;
    private final RenderBuffers renderBuffers;
    private final RenderTarget mainRenderTarget;
    private final ResourceManager resourceManager;
    private final Thread gameThread;
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    private MinecraftServer singleplayerServer;

    public Minecraft(ResourceManager resourceManager, int windowWidth, int windowHeight) {
        instance = this;
        this.gameThread = Thread.currentThread();
        this.resourceManager = resourceManager;
        this.window = new Window(windowWidth, windowHeight);
        this.options = new Options();
        this.font = new Font();
        this.gui = new Gui(this);
        this.gameRenderer = new GameRenderer(this);
        this.particleEngine = new ParticleEngine();
        this.soundManager = new SoundManager(this.options);
        this.musicManager = new MusicManager(this);
        this.textureManager = new TextureManager(resourceManager);
        this.renderBuffers = new RenderBuffers();
        this.mainRenderTarget = new RenderTarget(windowWidth, windowHeight);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void setScreen(Screen newScreen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        // Only the no-level case replaces a null screen, whereas Minecraft also shows the death
        // screen, or respawns, when a null screen is set while the player is dead.
        if (newScreen == null && this.level == null) {
            newScreen = new TitleScreen();
        }
        this.screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, this.window.getGuiScaledWidth(), this.window.getGuiScaledHeight());
        }
    }

    /** Runs the task now on the client thread, or queues it for {@link #runAllTasks()} from any other thread. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == this.gameThread) {
            task.run();
        } else {
            this.pendingTasks.add(task);
        }
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = this.pendingTasks.poll()) != null) {
            task.run();
        }
    }

    public boolean isSameThread() {
        return Thread.currentThread() == this.gameThread;
    }

    /** One client tick of the parts held here: queued tasks, the open screen, the player, particles, sounds. */
    public void tick() {
        // Ticks only the parts held here, whereas Minecraft's tick also drives the level,
        // renderer, music and key handling.
        runAllTasks();
        this.gui.tick();
        if (this.screen != null) {
            this.screen.tick();
        }
        boolean paused = isPaused();
        if (!paused && this.player != null) {
            this.player.tick();
        }
        if (!paused) {
            this.particleEngine.tick();
        }
        this.soundManager.tick(paused);
    }

    public boolean isPaused() {
        // Worked out on each call, whereas Minecraft fixes the pause state once per frame, also
        // pauses for a pausing overlay, and never pauses while the world is open to LAN.
        return this.screen != null && this.screen.isPauseScreen() && hasSingleplayerServer();
    }

    public boolean hasSingleplayerServer() {
        return this.singleplayerServer != null;
    }

    public void setSingleplayerServer(MinecraftServer server) {
        this.singleplayerServer = server;
    }

    public Window getWindow() {
        return this.window;
    }

    public SoundManager getSoundManager() {
        return this.soundManager;
    }

    public MusicManager getMusicManager() {
        return this.musicManager;
    }

    public TextureManager getTextureManager() {
        return this.textureManager;
    }

    public ResourceManager getResourceManager() {
        return this.resourceManager;
    }

    public RenderTarget getMainRenderTarget() {
        return this.mainRenderTarget;
    }

    public RenderBuffers renderBuffers() {
        return this.renderBuffers;
    }
}
