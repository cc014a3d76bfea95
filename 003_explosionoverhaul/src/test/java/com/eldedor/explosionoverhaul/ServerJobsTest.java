/*
 * Starts the game from no world on typed server commands and checks the printed block tallies,
 * block states, entities, sounds and client payloads produced by the mod's explosion jobs.
 * freshWith wipes the config and world and can seed config files before a run. Several tests build
 * stone slabs with the fill lines and compare the look tallies of slab A near x 0 with slab B near
 * x 100. count reads one block's total from the last look line for a box, and after cuts the log
 * from the last place a marker appears.
 */
package com.eldedor.explosionoverhaul;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The server jobs, each run from the start on typed lines. */
class ServerJobsTest {
    /**
     * The box is 21 by 11 by 21 = 4851 blocks, from -10 to 10 in x and z and from -60 to -50 in y;
     * slab B is the same box moved 100 blocks in x.
     */
    static final String SLAB_A = "fill -10 -60 -10 10 -50 10 stone";
    static final String SLAB_B = "fill 90 -60 -10 110 -50 10 stone";
    /**
     * These print a tally of each block type in the same boxes as the two slabs.
     */
    static final String LOOK_A = "look -10 -60 -10 10 -50 10";
    static final String LOOK_B = "look 90 -60 -10 110 -50 10";

    /** Starts from no config and world, then writes the given files (path relative to config/explosionoverhaul, text). */
    static void freshWith(String... pathsAndTexts) throws Exception {
        GameRun.fresh();
        for (int i = 0; i < pathsAndTexts.length; i += 2) {
            Path file = GameRun.DIR.resolve("config/explosionoverhaul").resolve(pathsAndTexts[i]);
            Files.createDirectories(file.getParent());
            Files.writeString(file, pathsAndTexts[i + 1]);
        }
    }

    /** How many blocks of {@code block} the last {@code look} line for the box starting at {@code from} counted. */
    static int count(String out, String from, String block) {
        // If no look line for the box was printed, lastIndexOf gives -1, after returns the whole
        // log, and the first log line is searched instead.
        String line = after(out, "blocks " + from + " to ").lines().findFirst().orElse("");
        Matcher m = Pattern.compile("Block\\{minecraft:" + block + "}=(\\d+)").matcher(line);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    /** The output from the last occurrence of {@code marker} on. */
    static String after(String out, String marker) {
        return out.substring(Math.max(0, out.lastIndexOf(marker)));
    }

    @Test
    void craterIsCarvedOverTheNextTicksAndGrowsWithPower() throws Exception {
        freshWith("DestroyingBlacklist.json", "[\"minecraft:cobblestone\"]");
        // The power 4 and power 8 blasts have the player midway between them at x 50.5; LOOK_A
        // runs before any tick, and the cobblestone sits inside slab A at y -51.
        String out = GameRun.play(SLAB_A, SLAB_B, "set 0 -51 0 cobblestone", "tp 50.5 -49 0.5",
                "explode 0 -50 0 4", LOOK_A, "explode 100 -50 0 8", "tick 60", "look 0 -51 0", LOOK_A, LOOK_B);

        // Right after the blast the slab is whole: 4850 stone plus the one cobblestone make the
        // 4851 blocks, so the carving happens in later ticks.
        assertTrue(out.contains("blocks -10 -60 -10 to 10 -50 10: {Block{minecraft:cobblestone}=1, Block{minecraft:stone}=4850}"), out);
        assertTrue(out.contains("block at 0 -51 0: Block{minecraft:cobblestone}"), out); // blacklisted
        int small = count(out, "-10 -60 -10", "air");
        int big = count(out, "90 -60 -10", "air");
        // Power 8 must clear more than twice the air of power 4; with 60 air in A, B needs more
        // than 120.
        assertTrue(small > 50 && big > 2 * small, small + " / " + big);
        assertTrue(out.contains("entities: {falling_block="), out);                    // debris
    }

    @Test
    void nearbyTntCreeperAndTntMinecartAreMergedIntoOneBiggerBlast() throws Exception {
        GameRun.fresh();
        // Next to the power 4 blast at x 100 sit a TNT, a creeper and a TNT minecart within about
        // 2 blocks, with a second creeper 8 blocks off; slab A gets a lone power 4 blast as the
        // baseline.
        String out = GameRun.play(SLAB_A, SLAB_B, "tp 50.5 -49 0.5", "explode 0 -50 0 4",
                "summon tnt 101 -49 0", "summon creeper 99 -49 1", "summon tnt_minecart 100 -49 -2", "summon creeper 108 -49 0",
                "tick", "explode 100 -50 0 4", "tick 100", LOOK_A, LOOK_B);

        assertTrue(out.contains("entities: {creeper=1"), out);                          // the one 8 blocks away stays
        assertEquals(2, out.split("suppress_explosion_sound").length - 1, out);         // the merged TNT never goes off
        // Both slabs take the same power 4, so B clearing more than twice A's air shows the merged
        // blast grew.
        assertTrue(count(out, "90 -60 -10", "air") > 2 * count(out, "-10 -60 -10", "air"), out);
    }

    @Test
    void placedGlassInSightShattersButNotBehindObsidianNorWhenBlacklisted() throws Exception {
        freshWith("GlassBlacklist.json", "[\"minecraft:tinted_glass\"]");
        // A glass wall at x 10 with one more glass placed on top, a blacklisted tinted glass at z
        // 4, and glass at x -10 with an obsidian wall at x -6 between it and the blast at 0.
        String out = GameRun.play("fill 10 -60 -1 10 -58 1 glass", "place 10 -57 0 glass", "place 10 -60 4 tinted_glass",
                "fill -6 -60 -2 -6 -57 2 obsidian", "place -10 -60 0 glass", "explode 0 -60 0 4", "tick 30",
                "look 10 -60 -1 10 -57 1", "look 10 -60 4", "look -10 -60 0");

        assertTrue(out.contains("sound minecraft:block.glass.break at 10.50"), out);
        // The box holds 12 blocks, 9 filled and 1 placed, and more than 2 of them became air.
        assertTrue(count(out, "10 -60 -1", "air") > 2, out);
        assertTrue(out.contains("block at 10 -60 4: Block{minecraft:tinted_glass}"), out);
        assertTrue(out.contains("block at -10 -60 0: Block{minecraft:glass}"), out);
    }

    @Test
    void litLampFlickersGoesDarkAndComesBackLit() throws Exception {
        GameRun.fresh();
        List<String> lines = new ArrayList<>(List.of("place 3 -60 0 redstone_lamp[lit=true]", "explode 0 -60 12 4"));
        // 80 rounds of 5 ticks sample the lamp every 5 ticks over 400 ticks, long enough to see it
        // go dark and come back.
        for (int i = 0; i < 80; i++) lines.addAll(List.of("tick 5", "look 3 -60 0"));
        String out = GameRun.play(lines.toArray(String[]::new));

        assertTrue(out.contains("sound explosionoverhaul:lamp_flicker"), out);
        assertTrue(out.contains("block at 3 -60 0: Block{minecraft:redstone_lamp}[lit=false]"), out);
        assertTrue(out.substring(out.lastIndexOf("block at 3 -60 0")).startsWith("block at 3 -60 0: Block{minecraft:redstone_lamp}[lit=true]"), out);
    }

    @Test
    void dripstoneTipsAboveThePlayerFall() throws Exception {
        GameRun.fresh();
        String tip = "pointed_dripstone[vertical_direction=down]";
        // A stone ceiling at y -55 with four tips hanging at y -56 at the corners around the
        // player; the power 10 blast is 30 blocks away.
        String out = GameRun.play("fill -3 -55 -3 3 -55 3 stone", "place 1 -56 1 " + tip, "place -1 -56 1 " + tip,
                "place 1 -56 -1 " + tip, "place -1 -56 -1 " + tip, "explode 0 -60 30 10", "tick 40",
                "look -3 -56 -3 3 -56 3", "look -1 -60 -1 1 -57 1");

        // power 10 lets 40% of the 4 indexed tips fall: one; it lands on the ground below
        String tipState = "Block{minecraft:pointed_dripstone}[vertical_direction=down,thickness=tip,waterlogged=false]";
        // The 7 by 7 layer at y -56 holds 49 blocks: 46 air and the 3 tips still hanging.
        assertTrue(after(out, "blocks -3 -56 -3").startsWith("blocks -3 -56 -3 to 3 -56 3: {Block{minecraft:air}=46, " + tipState + "=3}"), out);
        // The 3 by 4 by 3 box below holds 36 blocks: 35 air and the one tip that fell.
        assertTrue(after(out, "blocks -1 -60 -1").startsWith("blocks -1 -60 -1 to 1 -57 1: {Block{minecraft:air}=35, " + tipState + "=1}"), out);
    }

    @Test
    void explosionSoundArrivesAtTheSpeedOfSoundAndTheVanillaBoomIsMuted() throws Exception {
        freshWith("explosionoverhaul-common.toml", "[Sounds]\nenableAdvancedSoundSpeed = true\n");
        // 39.5 blocks at 40 m/s (2 blocks a tick): 19 ticks
        String out = GameRun.play("explode 0 -60 40 4", "tick 18", "tp 0.5 -60 0.5", "tick", "tp 0.5 -60 0.5");

        assertTrue(out.contains("payload -> client: explosionoverhaul:suppress_explosion_sound"), out);
        int sound = out.indexOf("sound explosionoverhaul:explode_close_power_2_");
        int first = out.indexOf("player at 0.5 -60.0 0.5");
        // The sound line must come between the prints of the two tp lines, that is in the single
        // tick after the first 18, which makes 19 ticks.
        assertTrue(sound > first && sound < out.indexOf("player at 0.5 -60.0 0.5", first + 1), out);
        assertFalse(out.substring(0, sound).contains("player: yaw"), "the view shakes when the sound arrives\n" + out);
        assertFalse(out.contains("sound minecraft:entity.generic.explode"), out);
    }

    @Test
    void effectPacketsReachThePlayersTheyShouldAndACaveRainsDust() throws Exception {
        GameRun.fresh();
        // Three stages: 10 blocks from a power 5 blast, 300 blocks from a power 4 blast, then
        // inside a stone cave at x 500 with a 3 by 2 by 3 air pocket around the player, 100 blocks
        // from a power 20 blast.
        String out = GameRun.play("tp 0.5 -60 10.5", "explode 0 -60 0 5", "tp 0.5 -60 300.5", "explode 0 -60 0 4",
                "tp 500.5 -60 0.5", "fill 490 -60 -10 510 -57 10 stone", "fill 499 -60 -1 501 -59 1 air", "explode 500 -60 100 20", "tick 100");

        String near = out.substring(out.indexOf("player at 0.5 -60.0 10.5"), out.indexOf("player at 0.5 -60.0 300.5"));
        for (String id : List.of("start_concussion", "camera_shake", "explosion_visuals", "flash_effect", "spawn_shockwave",
                "spawn_dust_cloud", "spawn_mist_cloud", "spawn_line_sparks")) {
            // The trailing space stops an id from matching as the prefix of a longer one.
            assertTrue(near.contains("payload -> client: explosionoverhaul:" + id + " "), id + "\n" + out);
        }
        String far = out.substring(out.indexOf("player at 0.5 -60.0 300.5"), out.indexOf("player at 500.5"));
        assertTrue(far.contains("explosion_visuals") && far.contains("flash_effect") && far.contains("spawn_line_sparks"), out);
        // At 300 blocks only the visual payloads arrive; the concussion, shake and shockwave
        // payloads do not.
        assertFalse(far.contains("start_concussion") || far.contains("camera_shake") || far.contains("spawn_shockwave"), out);
        String cave = after(out, "player at 500.5");
        assertTrue(cave.contains("particle packets -> client: {minecraft:falling_dust="), out);
        assertTrue(cave.contains("sound explosionoverhaul:dust at"), out);
    }

    @Test
    void ambientExplosionsReachThePlayerOnlyWhenEnabled() throws Exception {
        GameRun.fresh();
        // With the default config, 300 ticks pass with no ambient sound payload.
        assertFalse(GameRun.play("tick 300").contains("play_tracked_sound"));
        freshWith("explosionoverhaul-common.toml",
                "[Ambient]\nenableAmbientExplosions = true\nminTimeBetweenExplosions = 100\nmaxTimeBetweenExplosions = 200\n");
        String out = GameRun.play("tick 300");

        assertTrue(out.contains("payload -> client: explosionoverhaul:play_tracked_sound"), out);
    }

    @Test
    void commandsAnswerAndBadArgumentsGiveTheirErrors() throws Exception {
        GameRun.fresh();
        String out = GameRun.play("/modparticle 0 -60 5 1 4 1 3", "/modparticle 0 -60 5 2 4 1 3", "/spawnspark", "/rescanchunks",
                "/lowpasstest 5", "/lowpasstest 601", "/blurtesting 3", "/blurtesting x", "/testcamerashake 2 50",
                "/testcamerashake 2", "/openaltest deafness off", "tick");

        // Three glow payloads appear across the run; the second /modparticle fails at its argument
        // check.
        assertEquals(3, out.split("payload -> client: explosionoverhaul:spawn_custom_glow").length - 1, out);
        // Positions count from the character after the slash: in modparticle 0 -60 5 2, index 20
        // is the 2, one over the limit of 1.
        assertTrue(out.contains("chat: Integer must not be more than 1, found 2 at position 20"), out);
        assertTrue(out.contains("chat: [Player] Spawned 50 juicy sparks!"), out);
        assertTrue(out.contains("particle packets -> client: {explosionoverhaul:line_spark=50}"), out);
        assertTrue(out.contains("payload -> client: explosionoverhaul:scan_prompt") && out.contains("Showing rescan prompt"), out);
        assertTrue(out.contains("payload -> client: explosionoverhaul:low_pass_test") && out.contains("Started low-pass test for 5s"), out);
        assertTrue(out.contains("chat: Integer must not be more than 600, found 601"), out);
        assertTrue(out.contains("payload -> client: explosionoverhaul:blur_test") && out.contains("Started blur test for 3s"), out);
        // In blurtesting x the x sits at index 12, where an integer was expected.
        assertTrue(out.contains("chat: Expected integer at position 12"), out);
        assertTrue(out.contains("Started camera shake test for 2s at 50% intensity"), out);
        assertTrue(out.contains("chat: Incomplete command, expected <intensity>"), out);
        assertTrue(out.contains("Sent OpenAL toggle to player: deafness -> OFF"), out);
    }

    @Test
    void eldedorTheLightIsListedAndAPlacedBlockGetsItsBlockEntity() throws Exception {
        GameRun.fresh();
        String out = GameRun.play("place 0 -60 3 explosionoverhaul:eldedor_the_light", "look 0 -60 3", "break 0 -60 3", "look 0 -60 3");

        assertTrue(out.contains("creative tab explosionoverhaul:main: [explosionoverhaul:eldedor_the_light (places explosionoverhaul:eldedor_the_light)]"), out);
        assertTrue(out.contains("block at 0 -60 3: Block{explosionoverhaul:eldedor_the_light} with block entity explosionoverhaul:eldedor_the_light"), out);
        // The newline right after air means the second print shows no block entity.
        assertTrue(out.contains("block at 0 -60 3: Block{minecraft:air}\n"), out);
    }
}
