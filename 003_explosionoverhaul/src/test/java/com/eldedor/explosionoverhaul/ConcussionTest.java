/*
 * Runs the whole game through GameRun.play on typed lines and checks the printed log for what an
 * explosion near the player does to them: filter gains, blur and heartbeat HUD, view sway, drone
 * and heartbeat sounds, and how each ends. Before each test the config and world are wiped and a
 * client TOML is written, which the game reads when play launches it. Most checks split the log
 * with indexOf or substring into before and after phases, so they depend on the order in which
 * lines are printed. values pulls filter 1's gains out of the whole log in print order.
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

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** C11 concussion and C12 Sound Physics compatibility, from the start. */
class ConcussionTest {
    /** The player stands at 0.5 -60 0.5; this blast is 2.5 blocks away in plain sight (68% concussion). */
    private static final String BLAST = "explode 3 -59 0 4";
    /** Too weak to reach the player: only its sound plays. */
    private static final String FAR_BLAST = "explode 12 -59 0 1";
    /**
     * Matches only values printed with one digit before the point and two after, such as 0.10 or
     * 1.00.
     */
    private static final Pattern FILTER_GAIN = Pattern.compile("openal filter 1: lowpass gain (\\d\\.\\d\\d) gainhf (\\d\\.\\d\\d)");

    /** Chances made certain (x25), the heartbeat HUD on, the explosion's own camera shake off (so the view moves by the sway only). */
    @BeforeEach
    void concussionConfig() throws Exception {
        // The config is wiped first so the TOML below is the only config the run sees, and the
        // directory then has to be made again.
        GameRun.fresh();
        Path file = GameRun.DIR.resolve("config/explosionoverhaul/explosionoverhaul-client.toml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, """
                ["Wind System".Concussion]
                concussionChanceMultiplier = 5.0
                deafnessChanceMultiplier = 5.0
                lowPassChanceMultiplier = 5.0
                showHeartbeatHUD = true
                ["Camera Shake"]
                enableCameraShake = false
                """);
    }

    /**
     * Leaves no concussion config behind for the test classes that run after this one.
     */
    @AfterAll
    static void cleanUp() throws Exception {
        GameRun.fresh();
    }

    @Test
    void blastNearThePlayerConcussesThemAndItWearsOff() throws Exception {
        // FAR_BLAST goes off 40 ticks after BLAST, while the player is still muffled; the last 360
        // ticks give every effect time to wear off.
        String out = GameRun.play("key 2", BLAST, "tick 40", FAR_BLAST, "tick 360");

        List<Float> gains = values(out, 1);
        assertTrue(gains.stream().anyMatch(g -> g < 0.1f), "muffled below the low-pass floor by the deafness too\n" + out);
        assertEquals(1.0f, gains.get(gains.size() - 1), out);
        assertTrue(values(out, 2).stream().anyMatch(hf -> hf < 0.1f), out);
        // The log from the first print with a gain below 1 onward; a sound found in it played
        // after the muffling began.
        String during = out.substring(out.indexOf("openal filter 1: lowpass gain 0."));
        assertTrue(during.contains("sound explosionoverhaul:explode_close_power_1_"), "a sound plays while muffled\n" + out);

        // This is a plain substring check, so an alpha printed as 0.12 or 0.15 matches too.
        assertTrue(out.contains("hud draw: shader explosionoverhaul:blur alpha 0.1"), out);
        assertTrue(out.lastIndexOf("hud draw: none") > out.indexOf("hud draw: shader explosionoverhaul:blur"), out);
        assertTrue(Pattern.compile("hud: \\d\\.\\d\\d bps \\(\\d+\\.\\d BPM\\)").matcher(out).find(), out);
        assertTrue(out.contains("player: yaw"), out);
        // The drone starts at the origin at volume 0.01, and the next check needs a later move to
        // volume 1.00, so it fades in rather than starting loud.
        assertTrue(out.contains("sound explosionoverhaul:low at 0.00 0.00 0.00 volume 0.01"), out);
        assertTrue(out.matches("(?s).*\nsound moved: explosionoverhaul:low at [-0-9. ]+ volume 1\\.00 .*"), out);
        assertTrue(out.indexOf("sound explosionoverhaul:low stopped") < out.indexOf("player logged out"), out);
        assertTrue(out.contains("sound explosionoverhaul:lab at"), "heartbeat sounds\n" + out);
    }

    @Test
    void deadPlayerStopsEveryPartAtOnce() throws Exception {
        // The player is killed 20 ticks into the concussion and only 3 more ticks run, so every
        // reset checked below must happen within them.
        String out = GameRun.play("key 2", BLAST, "tick 20", "kill", "tick 3");

        String after = out.substring(out.indexOf("player died"));
        assertTrue(out.substring(0, out.indexOf("player died")).contains("BPM)"), out);
        assertTrue(after.contains("hud draw: none"), out);
        assertTrue(after.contains("openal filter 1: lowpass gain 1.00 gainhf 1.00"), out);
        assertTrue(after.contains("player: yaw 0.00 pitch 0.00"), out);
        assertTrue(after.contains("sound moved: explosionoverhaul:low"), "the drone fades out\n" + out);
        assertFalse(after.contains("BPM)"), out);
    }

    @Test
    void deafnessAloneDrivesTheGainThroughItsPhases() throws Exception {
        // The low-pass is switched off and deafness on before the blast, so every gain printed
        // comes from deafness alone.
        String out = GameRun.play("key 2", "/openaltest lowpass off", "/openaltest deafness on", BLAST, "tick 190");

        assertTrue(out.contains("Сила скручування 48%, Час скручування 3.2 сек"), out);
        assertFalse(out.contains("gainhf 0."), "no low-pass muffling\n" + out);
        List<Float> gains = values(out, 1);
        // An exact float match works because parseFloat on 0.52 gives the same float as 0.52f; it
        // is -1 if that value never prints, which the next check rejects.
        int silent = gains.indexOf(0.52f);
        assertTrue(silent > 0 && silent <= 6, "a fade of a few ticks into the silence\n" + out);
        for (int i = 1; i < gains.size(); i++) {
            // Gains fall strictly up to the silent index and rise strictly after it; for 0.90,
            // 0.70, 0.52, 0.55 the index is 2 and every step passes, while a repeated value fails.
            assertTrue(i <= silent ? gains.get(i) < gains.get(i - 1) : gains.get(i) > gains.get(i - 1), "down, then slowly back up\n" + out);
        }
        assertTrue(gains.size() - silent > 30, out);
        assertEquals(1.0f, gains.get(gains.size() - 1), "faded back out\n" + out);
    }

    @Test
    void testCommandsTurnTheLowPassOffAndOn() throws Exception {
        // The first /lowpasstest runs with the low-pass off and must print no filter line; the
        // second runs after it is turned on with deafness off, and BLAST then stacks on it.
        String out = GameRun.play("key 2", "/openaltest lowpass off", "tick", "/lowpasstest 1", "tick 5",
                "/openaltest lowpass on", "/openaltest deafness off", "tick", "/lowpasstest 1", "tick 2", BLAST, "tick 60");

        assertFalse(out.substring(0, out.indexOf("chat: LowPass effect set to ON")).contains("openal filter"), "nothing while off\n" + out);
        assertTrue(out.contains("chat: Low pass test queued for 1s (strength=0.5)"), out);
        assertTrue(out.contains("Сила приглушення"), "the blast adds to the running low-pass\n" + out);
        assertFalse(out.contains("Сила скручування"), "deafness off\n" + out);
        // The smallest gain must be exactly 0.1, the low-pass floor; orElseThrow fails the test if
        // no filter line printed at all.
        assertEquals(0.1f, values(out, 1).stream().min(Float::compare).orElseThrow(), "the low-pass floor, no deafness below it\n" + out);
    }

    @Test
    void withSoundPhysicsTheConcussionRidesOnItsFilters() throws Exception {
        String out;
        // Set only around this run and cleared in finally even if play throws, because a system
        // property lasts for the whole JVM and the other tests would otherwise see it.
        System.setProperty("explosionoverhaul.host.soundphysics", "true");
        try {
            out = GameRun.play("key 2", BLAST, "tick 150", FAR_BLAST, "tick 150");
        } finally {
            System.clearProperty("explosionoverhaul.host.soundphysics");
        }

        assertFalse(out.contains("openal filter 6"), "compatibility mode: the mod makes no filter of its own\n" + out);
        Matcher during = Pattern.compile("sound physics: source (\\d+) \\(explosionoverhaul:explode_close_power_1_\\d\\): direct filter 1 gain (\\d\\.\\d\\d) gainhf (\\d\\.\\d\\d)").matcher(out);
        List<Float> gains = new ArrayList<>();
        while (during.find()) gains.add(Float.parseFloat(during.group(2)));
        assertTrue(gains.size() > 20, "re-applied each tick as the concussion fades\n" + out);
        // The first re-applied gain is under 0.5 and the last is 1.0, so the filter follows the
        // concussion down and back up.
        assertTrue(gains.get(0) < 0.5f, out);
        assertEquals(1.0f, gains.get(gains.size() - 1), out);
        assertFalse(Pattern.compile("\\(explosionoverhaul:low\\): direct filter 1 gain 0").matcher(out).find(), "relative sounds are left alone\n" + out);
    }

    /** The gains (group 1) or HF gains (group 2) of the mod's filter, in the order printed. */
    private static List<Float> values(String out, int group) {
        List<Float> values = new ArrayList<>();
        Matcher m = FILTER_GAIN.matcher(out);
        while (m.find()) values.add(Float.parseFloat(m.group(group)));
        return values;
    }
}
