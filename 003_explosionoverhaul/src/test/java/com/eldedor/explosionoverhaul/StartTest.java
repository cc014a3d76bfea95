/*
 * Start-up and command tests that use the same GameRun harness: a fresh game must load the mod,
 * write each default config file into the config directory, and read those files back on the next
 * run. Commands sent as chat lines must pass through the command dispatcher, and a command's
 * effect must reach the client as a payload. Results are checked in the output text and, for
 * config, in the files on disk.
 */
package com.eldedor.explosionoverhaul;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class StartTest {
    private static final Path CONFIG = GameRun.DIR.resolve("config/explosionoverhaul");

    @Test
    void modLoadsAndWritesItsDefaultConfigFiles() throws Exception {
        GameRun.fresh();
        // No script lines are given, so the run only starts, logs the player in and stops.
        String out = GameRun.play();

        assertTrue(out.contains("mod loaded: explosionoverhaul"), out);
        assertTrue(out.contains("config written: config/explosionoverhaul/explosionoverhaul-common.toml"), out);
        assertTrue(out.contains("player logged in"), out);
        assertTrue(out.trim().endsWith("stopped"), out);
        assertTrue(Files.readString(CONFIG.resolve("explosionoverhaul-client.toml")).contains("firstLaunchComplete = false"));
        assertTrue(Files.readString(CONFIG.resolve("explosionoverhaul-common.toml")).contains("enableAsyncCrater = true"));
        assertTrue(Files.readString(CONFIG.resolve("README.md")).contains("DestroyingBlacklist.json"));
        assertTrue(Files.readString(CONFIG.resolve("DestroyingBlacklist.json")).contains("\"mofus_better_end_:star_portal\""));
        assertEquals("{}", Files.readString(CONFIG.resolve("ExplosionSourceBlacklist.json")).trim());

        // The second run has no fresh() before it, so it must load the files the first run wrote
        // instead of writing new ones.
        String again = GameRun.play();
        assertTrue(again.contains("config loaded: config/explosionoverhaul/explosionoverhaul-common.toml"), again);
    }

    @Test
    void commandsRunThroughBrigadierAndReachTheClient() throws Exception {
        String out = GameRun.play("/openaltest foo on", "/openaltest lowpass on", "tick", "/openaltest lowpass", "/nosuchcommand");

        // "foo" is not a known target, and the reply names the two accepted ones.
        assertTrue(out.contains("Unknown target: foo. Use 'Deafness' or 'LowPass'."), out);
        assertTrue(out.contains("payload -> client: explosionoverhaul:open_a_l_toggle"), out);
        assertTrue(out.contains("chat: LowPass effect set to ON"), out);
        assertTrue(out.contains("chat: Unknown command 'nosuchcommand'"), out);
    }
}
