// Stand-in for NeoForge 21.1 FML's net.neoforged.fml.loading.FMLPaths: a plain replacement written from this mod's callers.
package net.neoforged.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

/** Well-known directories, relative to the game directory (the working directory unless set). */
public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config"),
    MODSDIR("mods");

    private static Path gameDir = Paths.get("").toAbsolutePath();

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return relative.isEmpty() ? gameDir : gameDir.resolve(relative);
    }

    public static void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath();
    }
}
