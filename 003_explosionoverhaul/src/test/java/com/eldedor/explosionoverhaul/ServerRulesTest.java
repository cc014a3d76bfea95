/*
 * End-to-end game runs check the rules the mod's server jobs depend on: crater carving now or over
 * later ticks, per-source explosion modes, which sound an explosion picks, and the permission
 * level its commands need. Each test sets up its config files, plays a script of console and chat
 * lines through GameRun.play, and then searches the returned output text. Block counts come from
 * the "look" reports in that output, read through the count helper shared with ServerJobsTest.
 */
package com.eldedor.explosionoverhaul;

import static com.eldedor.explosionoverhaul.ServerJobsTest.LOOK_A;
import static com.eldedor.explosionoverhaul.ServerJobsTest.SLAB_A;
import static com.eldedor.explosionoverhaul.ServerJobsTest.after;
import static com.eldedor.explosionoverhaul.ServerJobsTest.count;
import static com.eldedor.explosionoverhaul.ServerJobsTest.freshWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The rules and branches the server jobs rest on: crater modes, source modes, sound pools, command permission. */
class ServerRulesTest {
    @Test
    void synchronousCraterIsCarvedAtOnceAndSparesBlacklistedBlocks() throws Exception {
        // Async carving is switched off here, and cobblestone goes on the destroying blacklist, so
        // the block set just under the blast must survive.
        freshWith("explosionoverhaul-common.toml", "[\"Async Crater\"]\nenableAsyncCrater = false\n",
                "DestroyingBlacklist.json", "[\"minecraft:cobblestone\"]");
        // The blast centre is one block above the cobblestone at 0 -51 0, well inside a power-4
        // crater.
        String out = GameRun.play(SLAB_A, "set 0 -51 0 cobblestone", "tp 50.5 -49 0.5", "explode 0 -50 0 4", LOOK_A);

        assertTrue(count(out, "-10 -60 -10", "air") > 30, out);
        // Exactly one cobblestone is left, which is the blacklisted block placed under the blast.
        assertEquals(1, count(out, "-10 -60 -10", "cobblestone"), out);
    }

    @Test
    void asyncCraterThroughSetBlockCarvesOverTicksAndABigBlastThrowsNoDebris() throws Exception {
        // Only direct chunk writes are turned off, so the async crater has to change blocks
        // through the ordinary set-block path.
        freshWith("explosionoverhaul-common.toml", "[\"Async Crater\"]\nenableDirectChunkWrites = false\n");
        String look = "look -20 -60 -20 20 -40 20";
        String out = GameRun.play("fill -20 -60 -20 20 -40 20 stone", "tp 60.5 -39 0.5", "explode 0 -40 0 25", look, "tick 60", look);

        // The first look runs in the same step as the explosion and still reports the whole fill,
        // 41 × 21 × 41 = 35301 stone, so nothing is carved yet. Air shows up only in the second
        // look, after 60 ticks.
        assertTrue(out.contains("blocks -20 -60 -20 to 20 -40 20: {Block{minecraft:stone}=35301}"), out);
        assertTrue(count(out, "-20 -60 -20", "air") > 2000, out);
        assertFalse(out.contains("falling_block"), out);
    }

    @Test
    void vanillaSourceModeLeavesTheExplosionToTheGame() throws Exception {
        // Mapping the "generic" source to VANILLA should leave the sound and the damage to the
        // game.
        freshWith("ExplosionSourceBlacklist.json", "{\"generic\": \"VANILLA\"}");
        String out = GameRun.play("tp 0.5 -60 20.5", "explode 0 -60 0 4", "tick", "look -3 -63 -3 3 -61 3");

        // The mod's own packets must be absent: no sound suppression and no concussion start.
        assertFalse(out.contains("suppress_explosion_sound") || out.contains("start_concussion"), out);
        assertTrue(out.contains("sound minecraft:entity.generic.explode at 0.00 -60.00 0.00"), out);
        assertTrue(count(out, "-3 -63 -3", "air") > 0, out);
    }

    @Test
    void noDestructionModesKeepTheGroundAndOnlyGlassworksBreaksGlass() throws Exception {
        // TNT gets NO_DESTRUCTION and plain explosions get NO_DESTRUCTION_GLASSWORKS. The two
        // setups sit 200 blocks apart so their results don't overlap.
        freshWith("ExplosionSourceBlacklist.json", "{\"minecraft:tnt\": \"NO_DESTRUCTION\", \"generic\": \"NO_DESTRUCTION_GLASSWORKS\"}");
        String out = GameRun.play("fill -3 -60 6 3 -58 6 glass", "place 0 -57 6 glass", "summon tnt 0 -60 0",
                "fill 197 -60 6 203 -58 6 glass", "place 200 -57 6 glass", "explode 200 -60 0 4", "tp 100.5 -60 0.5", "tick 100",
                "look -3 -60 6 3 -57 6", "look 197 -60 6 203 -57 6", "look -2 -61 -2 2 -61 2", "look 198 -61 -2 202 -61 2");

        // Splitting on the marker and subtracting one counts how often it appears: one suppressed
        // sound for each of the two explosions.
        assertEquals(2, out.split("suppress_explosion_sound").length - 1, out);
        // A 7 × 3 glass wall plus one pane on top makes 22 blocks, and all of them must survive
        // the TNT.
        assertEquals(22, count(out, "-3 -60 6", "glass"), out);
        assertTrue(count(out, "197 -60 6", "glass") < 22, out);
        // The 5 × 5 ground layer under each blast, 25 grass blocks, stays whole in both modes.
        assertEquals(25, count(out, "-2 -61 -2", "grass_block"), out);
        assertEquals(25, count(out, "198 -61 -2", "grass_block"), out);
    }

    @Test
    void soundDependsOnSightHouseCaveAndPower() throws Exception {
        GameRun.fresh();
        String out = GameRun.play("explode 0 -60 100 4", "tick 10",
                "fill -2 -60 -2 2 -56 2 oak_planks", "fill -1 -60 -1 1 -59 1 air", "explode 0 -60 100 4", "tick 10",
                "tp 500.5 -60 0.5", "fill 497 -60 -3 503 -55 3 stone", "fill 499 -60 -1 501 -59 1 air", "explode 500 -60 100 20", "tick 10");

        // The 5 × 5 × 5 oak fill reports 125 blocks, so that line divides the open-air phase from
        // the house phase.
        String open = out.substring(0, out.indexOf("filled 125 blocks"));
        assertTrue(open.contains("payload -> client: explosionoverhaul:play_tracked_sound"), out);
        String house = out.substring(out.indexOf("filled 125 blocks"), out.indexOf("player at 500.5"));
        assertTrue(house.contains("sound explosionoverhaul:explode_medium_to_house_power_2_"), out);
        assertFalse(house.contains("play_tracked_sound"), out);
        // The power-20 blast set off outside the hollowed stone box is heard from the cave, so a
        // cave sound must be chosen.
        assertTrue(after(out, "player at 500.5").contains("sound explosionoverhaul:explode_medium_cave_power_4_"), out);
    }

    @Test
    void theModsCommandsNeedPermissionLevelTwo() throws Exception {
        GameRun.fresh();
        // The commands are tried at level 0, and then spawnspark is tried again at level 2.
        String out = GameRun.play("permission 0", "/spawnspark", "/blurtesting 3", "permission 2", "/spawnspark");

        assertTrue(out.contains("chat: You do not have permission to use 'spawnspark'"), out);
        assertTrue(out.contains("chat: You do not have permission to use 'blurtesting'"), out);
        assertFalse(out.contains("blur_test"), out);
        assertTrue(after(out, "player permission level: 2").contains("Spawned 50 juicy sparks!"), out);
    }
}
