/*
 * Loads explosion particle images from the mod's assets into textures and hands out the
 * identifiers they were registered under, keyed by integer slot. reload() first closes and forgets
 * everything held. It then loads the two soft-glow slots and, unless vanilla render mode is set,
 * six groups of four sheets at 64 or 256 quality. getTexture() always returns something usable: it
 * falls back to slot 0, then to a vanilla particle image.
 */
package com.eldedor.explosionoverhaul.client;

import com.mojang.logging.LogUtils;
import com.eldedor.explosionoverhaul.Config;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;

import org.slf4j.Logger;

public class ExplosionTextureManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ExplosionTextureManager INSTANCE = new ExplosionTextureManager();

    public static ExplosionTextureManager getInstance() { return INSTANCE; }

    /**
     * Both maps use the same slot keys, and loadTexture fills them together, so a slot is in both
     * or in neither. textures holds what clear() must close.
     */
    private final Map<Integer, class_1043> textures = new HashMap<>();
    private final Map<Integer, class_2960> resourceLocations = new HashMap<>();

    public static final int INDEX_SOFT_GLOW = 0;
    public static final int INDEX_SOFT_GLOW_E = 1;

    /**
     * Each group constant starts a run of four consecutive slots (2–5, 6–9, 10–13, 14–17, 18–21,
     * 22–25), matching the four sheets loadSheetGroup loads.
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
        // This check runs after clear(), so when the lookup returns null the manager is left empty
        // and every getTexture call falls back.
        if (class_310.method_1551().method_1478() == null) return;

        LOGGER.info("Reloading Explosion Texture Manager...");

        loadTexture(INDEX_SOFT_GLOW, "soft_glow.png");
        loadTexture(INDEX_SOFT_GLOW_E, "soft_glow_e.png");

        Config.Client.ParticleRenderMode mode = Config.CLIENT.particleRenderMode.get();
        if (mode == Config.Client.ParticleRenderMode.VANILA) {
            LOGGER.info("Vanilla mode active - skipping high-res sheet loading to save VRAM.");
            return;
        }

        Config.Client.GlowTextureQuality quality = Config.CLIENT.glowTextureQuality.get();
        boolean is64 = quality == Config.Client.GlowTextureQuality.QUALITY_64;

        loadSheetGroup(GLOW_BASE_START, "glow/glow_sheet_", is64);
        loadSheetGroup(GLOW_EMISSIVE_START, "glow/glow_e_sheet_", is64);

        loadSheetGroup(GLOW2_BASE_START, "glow_2/glow_2_sheet_", is64);
        loadSheetGroup(GLOW2_EMISSIVE_START, "glow_2/glow_2_e_sheet_", is64);

        loadSheetGroup(SGLOW_BASE_START, "sglow/sglow_sheet_", is64);
        loadSheetGroup(SGLOW_EMISSIVE_START, "sglow/sglow_e_sheet_", is64);

        LOGGER.info("Explosion sheets loaded successfully (Quality: {}).", is64 ? "64" : "256");
    }

    private void loadSheetGroup(int startIndex, String prefix, boolean is64) {
        // Inserts a 64 directory after the slash, e.g. "glow/glow_sheet_" becomes
        // "glow/64/glow_sheet_", giving glow_sheet_1.png to glow_sheet_4.png there.
        String pathPrefix = is64 ? prefix.replace("/", "/64/") : prefix;

        for (int i = 0; i < 4; i++) {
            loadTexture(startIndex + i, pathPrefix + (i + 1) + ".png");
        }
    }

    private void loadTexture(int index, String path) {
        class_2960 fullPath = new class_2960("explosionoverhaul", BASE_PATH + path);
        try {
            class_3298 resource = class_310.method_1551().method_1478().method_14486(fullPath).get();

            InputStream is = resource.method_14482();
            class_1011 image = class_1011.method_4309(is);
            class_1043 texture = new class_1043(image);
            // Registered under "explosion_sheet_" plus the slot, so each reload reuses the same
            // name per slot.
            class_2960 loc = class_310.method_1551().method_1531().method_4617("explosion_sheet_" + index, texture);
            textures.put(index, texture);
            resourceLocations.put(index, loc);
        } catch (Exception e) {
            // A failure leaves the slot absent from both maps instead of aborting the reload, and
            // getTexture then serves the fallback for it.
            LOGGER.error("Failed to load explosion sheet from {}: {}", fullPath, e.getMessage());
        }
    }

    /**
     * Example: if slot 7 is missing it resolves to slot 0's image; if soft_glow.png also failed,
     * the vanilla generic_0 particle image is returned.
     */
    public class_2960 getTexture(int index) {
        class_2960 loc = resourceLocations.get(index);
        if (loc == null) {
             loc = resourceLocations.get(INDEX_SOFT_GLOW);
        }
        if (loc == null) {
             return new class_2960("minecraft", "textures/particle/generic_0.png");
        }
        return loc;
    }

    public void clear() {
        textures.values().forEach(class_1043::close);
        textures.clear();
        resourceLocations.clear();
    }
}
