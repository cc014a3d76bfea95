package com.eldedor.explosionoverhaul;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.client.main.Main;

/** Starts the game the way the start command does (Main.launch) with typed lines, and keeps what it printed. */
final class GameRun {
    /**
     * The working directory of the test JVM, which the game also runs in.
     */
    static final Path DIR = Path.of("").toAbsolutePath();

    private GameRun() {}

    /** Removes the config and world a previous run left in the working directory. */
    static void fresh() throws IOException {
        for (String name : new String[] {"config", "saves"}) {
            Path dir = DIR.resolve(name);
            if (!Files.exists(dir)) continue;
            try (Stream<Path> walk = Files.walk(dir)) {
                // Reverse order deletes files before their directories, so each directory is empty
                // when its turn comes. Failed deletes are ignored.
                walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    /** Runs one game on these lines ("stop" is added) and answers everything it printed. */
    static String play(String... lines) throws Exception {
        // "stop" is appended so every run ends even if the last line leaves the game waiting.
        String input = String.join("\n", lines) + "\nstop\n";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Input and output are both UTF-8, so "§" and Cyrillic text survive the round trip.
        // Autoflush keeps the last lines.
        int status = Main.launch(DIR, new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)),
                new PrintStream(bytes, true, StandardCharsets.UTF_8));
        String output = bytes.toString(StandardCharsets.UTF_8);
        // A failed run shows everything it printed.
        if (status != 0) throw new AssertionError("exit status " + status + "\n" + output);
        return output;
    }
}
