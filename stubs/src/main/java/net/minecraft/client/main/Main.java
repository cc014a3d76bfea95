// Stand-in for Minecraft 1.21.1's client entry point (net.minecraft.client.main.Main), with the NeoForge launcher's
// part: it starts one game (client plus integrated server, with this mod loaded) in its own class loader.
package net.minecraft.client.main;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class Main {
    public static void main(String[] args) throws Exception {
        System.exit(launch(Path.of("").toAbsolutePath(), System.in, System.out));
    }

    /** Runs one game in a fresh class loader, reading typed lines from {@code in}; returns the exit status. */
    public static int launch(Path gameDir, InputStream in, PrintStream out) throws Exception {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!entry.isEmpty()) urls.add(toUrl(entry));
        }
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        try (GameClassLoader loader = new GameClassLoader(urls.toArray(new URL[0]), Main.class.getClassLoader())) {
            Thread.currentThread().setContextClassLoader(loader);
            // The mixins are woven as classes load, so Mixin starts before the first game class does.
            Class.forName("net.neoforged.fml.loading.mixin.MixinLoader", true, loader).getMethod("start").invoke(null);
            Class<?> host = Class.forName("net.minecraft.client.main.GameHost", true, loader);
            return (int) host.getMethod("run", Path.class, InputStream.class, PrintStream.class).invoke(null, gameDir, in, out);
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }

    private static URL toUrl(String entry) {
        try {
            return new File(entry).toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(entry, e);
        }
    }
}
