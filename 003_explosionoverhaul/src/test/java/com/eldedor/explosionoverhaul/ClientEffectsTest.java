/*
 * Tests start a fresh world, optionally write a client or common config file holding only a few
 * TOML lines, play scripted commands through GameRun and check the printed output for payloads,
 * HUD draws, player turns and motion, sound positions and particle counts. The helpers parse that
 * output: particleCounts turns every "particles:" line into an ordered map of type to count, max
 * takes the largest count of one type over those lines, numbers pulls the value after a key from
 * lines with a given prefix, and meanDrift reads the mean horizontal motion of one particle type.
 */
package com.eldedor.explosionoverhaul;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The client side of explosions, from the start: shake, flash, particles, sounds, debug toggles, logout. */
class ClientEffectsTest {
    /**
     * The common config is written next to this file through resolveSibling, so both helpers
     * create the same folder.
     */
    private static final Path CLIENT_CONFIG = GameRun.DIR.resolve("config/explosionoverhaul/explosionoverhaul-client.toml");
    /** Only the ground dust and mist make particles (SmokeParticle), besides the particle pre-warm. */
    private static final String ONLY_DUST_AND_MIST = "[\"Render Settings\"]\nenablePlasmaParticles = false\n"
            + "enableExplosionParticles = false\nenableLineSparks = false\nenableShockwaveEffect = false\n";

    /** Explosions leave the ground as it is (no crater rim to hide the explosion's centre). */
    private static final String NO_CRATER = "[General]\nenableCraterDestruction = false\n";

    /** A fresh world and client config holding only these lines (the rest take their defaults). */
    private static void freshWithClientConfig(String toml) throws Exception {
        GameRun.fresh();
        // Files.writeString does not create parent folders, so the folder is created first.
        Files.createDirectories(CLIENT_CONFIG.getParent());
        Files.writeString(CLIENT_CONFIG, toml);
    }

    /** A fresh world and common config holding only these lines. */
    private static void freshWithCommonConfig(String toml) throws Exception {
        GameRun.fresh();
        Files.createDirectories(CLIENT_CONFIG.getParent());
        Files.writeString(CLIENT_CONFIG.resolveSibling("explosionoverhaul-common.toml"), toml);
    }

    /** The particle counts of every "particles:" line, in order. */
    private static List<Map<String, Integer>> particleCounts(String out) {
        List<Map<String, Integer>> result = new ArrayList<>();
        // Lines without the "particles: " prefix are skipped; "particles: SmokeParticle=12
        // PlasmaParticle=1" gives {SmokeParticle=12, PlasmaParticle=1} in that order.
        for (String line : out.split("\n")) {
            if (!line.startsWith("particles: ")) continue;
            Map<String, Integer> counts = new LinkedHashMap<>();
            Matcher m = Pattern.compile("(\\w+)=(\\d+)").matcher(line);
            while (m.find()) counts.put(m.group(1), Integer.parseInt(m.group(2)));
            result.add(counts);
        }
        return result;
    }

    private static int max(List<Map<String, Integer>> counts, String type) {
        // A type missing from a line counts as 0, and an empty list also gives 0.
        return counts.stream().mapToInt(c -> c.getOrDefault(type, 0)).max().orElse(0);
    }

    /** The numbers after {@code key} in the lines starting with {@code prefix}, in order. */
    private static List<Double> numbers(String out, String prefix, String key) {
        List<Double> result = new ArrayList<>();
        // Takes the first number after the key only, so for "motion 0.0120 0.0000 -0.0030" the key
        // "motion" gives 0.012, the x part.
        Pattern p = Pattern.compile(Pattern.quote(key) + " (-?[0-9.]+)");
        for (String line : out.split("\n")) {
            Matcher m = p.matcher(line);
            if (line.startsWith(prefix) && m.find()) result.add(Double.parseDouble(m.group(1)));
        }
        return result;
    }

    private static double meanDrift(String out, String type) {
        // Reads the x and z of the mean motion and skips y; x 0.003 and z 0.004 give a drift of
        // 0.005. A missing line fails the test here.
        Matcher m = Pattern.compile("particles " + type + ": \\d+, mean motion (-?[0-9.]+) -?[0-9.]+ (-?[0-9.]+)").matcher(out);
        assertTrue(m.find(), out);
        return Math.hypot(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)));
    }

    @Test
    void cameraShakeTurnsAndPushesThePlayerInACaveThenSettles() throws Exception {
        // The sway is switched off so every turn seen comes from the shake; the stone set at y -57
        // puts a ceiling above the blast.
        freshWithClientConfig("[\"Wind System\".Concussion]\nenableCameraSway = false\n");
        String out = GameRun.play("set 0 -57 0 stone", "explode 0 -60 6 8", "tick 40");

        assertTrue(out.contains("payload -> client: explosionoverhaul:camera_shake"), out);
        List<Double> yaws = numbers(out, "player: ", "yaw");
        assertTrue(yaws.stream().anyMatch(y -> y != 0.0), out);
        assertTrue(numbers(out, "player: ", "motion").stream().anyMatch(m -> m != 0.0), out);
        // The last player line must be back to zero yaw, pitch and motion, so every offset the
        // shake applied has been taken back.
        String last = out.substring(out.lastIndexOf("player: "), out.indexOf('\n', out.lastIndexOf("player: ")));
        assertEquals("player: yaw 0.00 pitch 0.00 motion 0.0000 0.0000 0.0000", last);
    }

    @Test
    void flashAlphaFallsWithTimeAndDistanceAndNeedsLineOfSight() throws Exception {
        freshWithCommonConfig(NO_CRATER);
        String near = GameRun.play("explode 0 -59.5 20 6", "tick 55");
        List<Double> alphas = numbers(near, "hud draw: blit explosionoverhaul:textures/effects/flash.png", "alpha");
        // The flash must draw more than five frames and end below half its first alpha; each frame
        // may rise by at most 0.01 over the one before.
        assertTrue(alphas.size() > 5 && alphas.get(alphas.size() - 1) < alphas.get(0) / 2, near);
        for (int i = 1; i < alphas.size(); i++) assertTrue(alphas.get(i) <= alphas.get(i - 1) + 0.01, near);
        assertTrue(near.contains("hud draw: none"), near);

        freshWithCommonConfig(NO_CRATER);
        // A blast 100 blocks off must start dimmer than half the near one; then a stone wall is
        // filled at z = 10 and a blast at z = 30 must draw no flash at all.
        String far = GameRun.play("explode 0 -59.5 100 6", "tick", "fill -5 -60 10 5 -50 10 stone", "explode 0 -59.5 30 6", "tick 3");
        List<Double> farAlphas = numbers(far, "hud draw: blit explosionoverhaul:textures/effects/flash.png", "alpha");
        assertTrue(!farAlphas.isEmpty() && farAlphas.get(0) < alphas.get(0) / 2, far);
        String behindWall = far.substring(far.indexOf("filled "));
        assertFalse(behindWall.contains("hud draw: blit"), far);
        assertTrue(behindWall.contains("hud draw: none"), far);
    }

    @Test
    void fireballSpawnsGlowAndPlasmaParticlesInEachRenderMode() throws Exception {
        freshWithClientConfig("[\"Render Settings\"]\nenableLineSparks = false\n");
        String vanilla = GameRun.play("tick 3", "explode 0 -60 30 1", "tick 95");
        List<Map<String, Integer>> counts = particleCounts(vanilla);
        // The default render mode loads 2 dynamic textures, the REALISTIC modes 26.
        assertTrue(vanilla.contains("dynamic textures: 2"), vanilla);
        assertTrue(max(counts, "CustomGlowParticle") >= 40 && max(counts, "PlasmaParticle") >= 3, vanilla);
        // By the last particles line, 95 ticks on, every glow particle of the fireball is gone.
        assertFalse(counts.get(counts.size() - 1).containsKey("CustomGlowParticle"), vanilla);

        for (String mode : new String[] {"REALISTIC", "REALISTIC_2"}) {
            freshWithClientConfig("[\"Render Settings\"]\nenableLineSparks = false\nparticleRenderMode = \"" + mode + "\"\n");
            String out = GameRun.play("tick 3", "explode 0 -60 30 4", "tick 10");
            assertTrue(out.contains("dynamic textures: 26"), out);
            int glow = max(particleCounts(out), "CustomGlowParticle");
            // REALISTIC_2 draws the fireball as one animated sprite (besides the 3 of the pre-warm)
            assertTrue(mode.equals("REALISTIC") ? glow >= 40 : glow == 4, mode + " " + glow + "\n" + out);
            assertTrue(max(particleCounts(out), "PlasmaParticle") >= 5, out);
        }
    }

    @Test
    void shockwaveShellOfExplosionPuffsRisesAndFades() throws Exception {
        GameRun.fresh();
        String out = GameRun.play("explode 0 -60 30 10", "tick 25");
        List<Map<String, Integer>> counts = particleCounts(out);
        assertTrue(out.contains("payload -> client: explosionoverhaul:spawn_shockwave"), out);
        // A power-10 blast fills its shell with more than 200 puffs, and none are left after 25
        // ticks.
        assertTrue(max(counts, "HugeExplosionParticle") > 200, out);
        assertFalse(counts.get(counts.size() - 1).containsKey("HugeExplosionParticle"), out);
    }

    @Test
    void groundDustAndMistDriftWithTheWindUnlessItIsOff() throws Exception {
        freshWithClientConfig(ONLY_DUST_AND_MIST);
        String windy = GameRun.play("explode 0 -60 30 10", "tick 40", "particles");
        assertTrue(windy.contains("spawn_dust_cloud") && windy.contains("spawn_mist_cloud"), windy);
        // Only SmokeParticle is made by the dust and mist here, so its mean motion is the wind
        // drift; more than 0.005 with wind, below 0.003 without.
        assertTrue(max(particleCounts(windy), "SmokeParticle") > 1000, windy);
        assertTrue(meanDrift(windy, "SmokeParticle") > 0.005, windy);

        freshWithClientConfig(ONLY_DUST_AND_MIST + "[\"Wind System\"]\nenableWindEffect = false\n");
        String calm = GameRun.play("explode 0 -60 30 10", "tick 40", "particles");
        assertTrue(meanDrift(calm, "SmokeParticle") < 0.003, calm);
    }

    @Test
    void lineSparksFlyFromExplosionsAndTheSparkCommand() throws Exception {
        GameRun.fresh();
        String out = GameRun.play("explode 0 -60 30 4", "tick 30", "/spawnspark", "tick 2");
        // Output is split at the command's chat line: before it only the explosion's sparks, after
        // it the command's spray as well.
        int command = out.indexOf("Spawned 50 juicy sparks!");
        List<Map<String, Integer>> explosion = particleCounts(out.substring(0, command));
        List<Map<String, Integer>> spray = particleCounts(out.substring(command));
        // A power-4 blast gives 60 sparks at most; fewer remain when the command runs, and the
        // spray has to add at least 40 on top.
        assertEquals(60, max(explosion, "LineSparkParticle"), out);
        int left = explosion.get(explosion.size() - 1).getOrDefault("LineSparkParticle", 0);
        assertTrue(left < 60, out);
        assertTrue(max(spray, "LineSparkParticle") >= left + 40, out);
    }

    @Test
    void serverPlacedGlowParticlesAppearOnTheClient() throws Exception {
        GameRun.fresh();
        String out = GameRun.play("tick 3", "/modparticle 0 -55 10 1 5 2 4", "tick");
        // Four glow payloads reach the client, and the last count is those 4 plus the 3 glow
        // particles of the pre-warm.
        assertEquals(4, out.split("payload -> client: explosionoverhaul:spawn_custom_glow").length - 1, out);
        List<Map<String, Integer>> counts = particleCounts(out);
        assertEquals(3 + 4, counts.get(counts.size() - 1).get("CustomGlowParticle"), out);
    }

    @Test
    void caveExplosionRainsDustFromTheCeiling() throws Exception {
        GameRun.fresh();
        // A 25 by 25 stone ceiling at y -57 above the blast makes dust fall from it.
        String out = GameRun.play("fill -12 -57 -12 12 -57 12 stone", "explode 0 -60 10 6", "tick 30");
        assertTrue(max(particleCounts(out), "FallingDustParticle") > 20, out);
    }

    @Test
    void trackedExplosionSoundPlaysTowardTheExplosionAndFollowsThePlayer() throws Exception {
        freshWithCommonConfig(NO_CRATER);
        String out = GameRun.play("explode 0 -59.5 100 4", "tick 8", "tp 30 -60 0", "tick 12");
        assertTrue(out.contains("payload -> client: explosionoverhaul:play_tracked_sound"), out);
        // 45 blocks from the player's eyes toward the explosion
        assertTrue(Pattern.compile("\nsound explosionoverhaul:explode_medium_power_\\d_\\d at 0\\.\\d+ -\\d+\\.\\d+ 45\\.\\d+").matcher(out).find(), out);
        // After the teleport to x 30 the tracked sound is moved so it keeps following the player.
        assertTrue(Pattern.compile("\nsound moved: explosionoverhaul:explode_medium_power_\\d_\\d at 1[0-9]\\.\\d+ ").matcher(out).find(), out);
    }

    @Test
    void vanillaBoomIsMutedForTenTicksAfterAnExplosionThenPlaysAgain() throws Exception {
        GameRun.fresh();
        // The first blast and the one 5 ticks later have their vanilla boom cancelled; the third
        // comes 11 ticks after the second and plays at its own spot.
        String out = GameRun.play("explode 0 -60 20 4", "tick 5", "explode 0 -60 20 0.5", "tick 11", "explode 0 -60 20 0.5");
        assertEquals(2, out.split("sound cancelled: minecraft:entity.generic.explode").length - 1, out);
        assertTrue(out.contains("\nsound minecraft:entity.generic.explode at 0.00 -60.00 20.00"), out);
    }

    @Test
    void debugCommandsReachTheirClientEffects() throws Exception {
        GameRun.fresh();
        String out = GameRun.play("/blurtesting 1", "tick 12", "/testcamerashake 1 50", "tick 3",
                "/openaltest lowpass on", "tick", "/lowpasstest 2", "tick",
                "/openaltest lowpass off", "tick", "/lowpasstest 2", "tick", "/openaltest deafness on", "tick");
        List<Double> blur = numbers(out, "hud draw: shader explosionoverhaul:blur", "alpha");
        // The blur's first alpha is still in the fade-in, below 0.5, and it later reaches the full
        // 1.0 of the hold.
        assertTrue(blur.get(0) < 0.5 && blur.contains(1.0), out);
        assertTrue(numbers(out, "player: ", "yaw").stream().anyMatch(y -> y != 0.0), out);
        // The low pass test reports being queued once, though it is asked for twice, before and
        // after the low pass is turned off.
        assertEquals(1, out.split("chat: Low pass test queued for 2s").length - 1, out);
        assertTrue(out.contains("chat: Deafness effect set to ON"), out);
    }

    @Test
    void blockEntityAndItemRenderersAreRegistered() throws Exception {
        GameRun.fresh();
        String out = GameRun.play();
        // Both the block entity and the item of the light block must have their renderers
        // registered at startup.
        assertTrue(out.contains("renderer: block entity explosionoverhaul:eldedor_the_light -> EldedorTheLightRenderer"), out);
        assertTrue(out.contains("renderer: item explosionoverhaul:eldedor_the_light -> EldedorTheLightItemRenderer"), out);
    }

    @Test
    void loggingOutHidesTheScanHuds() throws Exception {
        GameRun.fresh();
        // "key 3" opens the info screen; after logout and login only the scan prompt comes back,
        // not the info screen.
        String out = GameRun.play("tick", "key 3", "tick", "logout", "tick", "login", "tick");
        String afterLogin = out.substring(out.lastIndexOf("player logged in"));
        assertTrue(out.contains("hud: §eWhat is chunk scanning?"), out);
        assertTrue(out.contains("hud: none"), out);
        assertTrue(afterLogin.contains("hud: Start chunk scanning?"), out);
        assertFalse(afterLogin.contains("What is chunk scanning?"), out);
    }

    @Test
    void particlePreWarmRunsOnceInEachWorld() throws Exception {
        GameRun.fresh();
        String out = GameRun.play("tick 3", "logout", "login", "tick 3");
        // The pre-warm is recognised by its exact counts, one plasma and three glow particles; two
        // logins give two pre-warms and the glow count never goes above 3.
        long preWarms = particleCounts(out).stream()
                .filter(c -> c.equals(Map.of("PlasmaParticle", 1, "CustomGlowParticle", 3))).count();
        assertEquals(2, preWarms, out);
        assertEquals(3, max(particleCounts(out), "CustomGlowParticle"), out);
    }
}
