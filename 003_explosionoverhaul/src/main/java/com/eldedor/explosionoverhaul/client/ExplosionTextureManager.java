/*
 * Loads the explosion particle textures from the mod's resources into dynamic textures and hands
 * out their texture locations by integer slot. reload() first releases everything registered
 * before. It always loads the two soft-glow textures into slots 0 and 1. Unless the render mode is
 * VANILA, it also loads six groups of four sprite sheets into slots 2 to 25 at 64 or 256 quality.
 * getTexture() substitutes a fallback for any empty slot, so callers never get null, and one
 * shared instance holds all this state.
 */
package com.eldedor.explosionoverhaul.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;
import com.eldedor.explosionoverhaul.Config;
import com.eldedor.explosionoverhaul.ExplosionOverhaul;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

public class ExplosionTextureManager {

    private static final LogUtils LOGGER_WRAPPER = null;
    private static final ExplosionTextureManager INSTANCE = new ExplosionTextureManager();

    public static ExplosionTextureManager getInstance() {
        return INSTANCE;
    }

    private final Map<Integer, DynamicTexture> textures = new HashMap<>();
    /**
     * Maps each slot to the location the game's texture manager gave it; getTexture reads this map
     * and clear releases every entry in it.
     */
    private final Map<Integer, ResourceLocation> resourceLocations = new HashMap<>();

    public static final int INDEX_SOFT_GLOW = 0;
    public static final int INDEX_SOFT_GLOW_E = 1;

    /**
     * Each group takes four consecutive slots from its start, so the starts must stay four apart;
     * e.g. GLOW2_EMISSIVE_START 14 covers slots 14 to 17 for sheets 1 to 4.
     */
    public static final int GLOW_BASE_START = 2;
    public static final int GLOW_EMISSIVE_START = 6;
    public static final int GLOW2_BASE_START = 10;
    public static final int GLOW2_EMISSIVE_START = 14;
    public static final int SGLOW_BASE_START = 18;
    public static final int SGLOW_EMISSIVE_START = 22;

    private static final String BASE_PATH = "explosions/";

    private ExplosionTextureManager() {
    }

    public void reload() {
        clear();

        // With no resource manager nothing loads, the slots stay empty and getTexture returns the
        // vanilla particle texture.
        if (Minecraft.getInstance().getResourceManager() == null)
            return;

        ExplosionOverhaul.LOGGER.info("Reloading Explosion Texture Manager...");

        // 1. Load Soft Glows (always loaded, even in Vanila mode)
        loadTexture(INDEX_SOFT_GLOW, "soft_glow.png");
        loadTexture(INDEX_SOFT_GLOW_E, "soft_glow_e.png");

        // 2. Check Mode
        Config.Client.ParticleRenderMode mode = Config.CLIENT.particleRenderMode.get();
        // In this mode only slots 0 and 1 are filled, so every sheet slot resolves to the soft
        // glow through getTexture.
        if (mode == Config.Client.ParticleRenderMode.VANILA) {
            ExplosionOverhaul.LOGGER.info("Vanilla mode active - skipping high-res sheet loading to save VRAM.");
            return;
        }

        // 3. Load Sprite Sheets
        Config.Client.GlowTextureQuality quality = Config.CLIENT.glowTextureQuality.get();
        boolean is64 = quality == Config.Client.GlowTextureQuality.QUALITY_64;

        loadSheetGroup(GLOW_BASE_START, "glow/glow_sheet_", is64);
        loadSheetGroup(GLOW_EMISSIVE_START, "glow/glow_e_sheet_", is64);
        loadSheetGroup(GLOW2_BASE_START, "glow_2/glow_2_sheet_", is64);
        loadSheetGroup(GLOW2_EMISSIVE_START, "glow_2/glow_2_e_sheet_", is64);

        loadSheetGroup(SGLOW_BASE_START, "sglow/sglow_sheet_", is64);
        loadSheetGroup(SGLOW_EMISSIVE_START, "sglow/sglow_e_sheet_", is64);

        ExplosionOverhaul.LOGGER.info("Explosion sheets loaded successfully (Quality: {}).", is64 ? "64" : "256");
    }

    private void loadSheetGroup(int startIndex, String prefix, boolean is64) {
        // Adjust path based on quality
        // Standard: "glow/glow_sheet_1.png"
        // 64px: "glow/64/glow_sheet_1.png"
        String pathPrefix = is64 ? prefix.replace("/", "/64/") : prefix;

        for (int i = 0; i < 4; i++) {
            loadTexture(startIndex + i, pathPrefix + (i + 1) + ".png");
        }
    }

    private void loadTexture(int index, String path) {
        ResourceLocation fullPath = ResourceLocation.fromNamespaceAndPath("explosionoverhaul", BASE_PATH + path);

        // A missing resource makes orElseThrow throw, and any read failure lands in the catch,
        // which only logs; the slot stays unset and getTexture falls back.
        try (InputStream is = Minecraft.getInstance().getResourceManager().getResource(fullPath).orElseThrow().open()) {
            NativeImage image = NativeImage.read(is);
            DynamicTexture texture = new DynamicTexture(image);
            ResourceLocation loc = Minecraft.getInstance().getTextureManager().register("explosion_sheet_" + index,
                    texture);

            textures.put(index, texture);
            resourceLocations.put(index, loc);
        } catch (Exception e) {
            ExplosionOverhaul.LOGGER.error("Failed to load explosion sheet from {}: {}", fullPath, e.getMessage());
        }
    }

    /**
     * Fallback order is the requested slot, then the soft glow in slot 0, then the vanilla
     * generic_0 particle texture.
     */
    public ResourceLocation getTexture(int index) {
        ResourceLocation loc = resourceLocations.get(index);
        if (loc == null) {
            // Fallback to soft glow if sheet missing (e.g. in Vanila mode)
            loc = resourceLocations.get(INDEX_SOFT_GLOW);
        }
        if (loc == null) {
            return ResourceLocation.fromNamespaceAndPath("minecraft", "textures/particle/generic_0.png");
        }
        return loc;
    }

    public void clear() {
        TextureManager textureManager = Minecraft.getInstance().getTextureManager();
        // Locations are released before the maps are emptied; emptying first would lose the
        // locations needed to release them.
        resourceLocations.values().forEach(textureManager::release);
        textures.clear();
        resourceLocations.clear();
    }
}
