// Stand-in host part (what FML does with a mod's [[mixins]]): starts the real Mixin library in this game's class loader.
package net.neoforged.fml.loading.mixin;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.main.GameClassLoader;
import net.neoforged.fml.loading.ModLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Bootstraps Mixin, registers the mixin configs, moves Mixin to its DEFAULT phase (as a launcher does once the game
 * is about to load) and installs Mixin's transformer in the game's {@link GameClassLoader}, so every game and mod
 * class that loads afterwards gets the mixins that target it. Call it once per launch, inside the game's loader,
 * before any mixin target class loads.
 */
public final class MixinLoader {
    /** Classes never handed to Mixin: the libraries (Mixin and ASM themselves above all) and this service. */
    private static final List<String> NOT_TRANSFORMED = List.of("org.spongepowered.", "org.objectweb.asm.",
            "net.neoforged.fml.loading.mixin.", "com.google.", "org.slf4j.", "org.apache.", "com.electronwill.",
            "io.netty.", "org.joml.", "net.neoforged.bus.", "net.jodah.");

    private static IMixinTransformer transformer;

    private MixinLoader() {
    }

    /** Starts Mixin with the configs named by the [[mixins]] entries of every META-INF/neoforge.mods.toml. */
    public static List<String> start() throws IOException {
        Set<String> configs = new LinkedHashSet<>();
        ModLoader.discover().forEach(mod -> configs.addAll(mod.mixinConfigs()));
        start(configs.toArray(new String[0]));
        return new ArrayList<>(configs);
    }

    /** Starts Mixin with the given configs (resource names such as "explosionoverhaul.mixins.json"). */
    public static synchronized void start(String... mixinConfigs) {
        if (transformer != null) {
            throw new IllegalStateException("Mixin was already started in this game");
        }
        if (!(MixinLoader.class.getClassLoader() instanceof GameClassLoader loader)) {
            throw new IllegalStateException("Mixin can only be started inside a GameClassLoader, not in "
                    + MixinLoader.class.getClassLoader());
        }
        MixinBootstrap.init();
        for (String config : mixinConfigs) {
            Mixins.addConfiguration(config);
        }
        IMixinTransformer mixinTransformer = ((GameMixinService) MixinService.getService()).createTransformer();
        gotoPhase(MixinEnvironment.Phase.INIT);
        gotoPhase(MixinEnvironment.Phase.DEFAULT);
        transformer = mixinTransformer;
        loader.setTransformer(MixinLoader::transform);
    }

    private static byte[] transform(String name, byte[] bytes) {
        for (String prefix : NOT_TRANSFORMED) {
            if (name.startsWith(prefix)) {
                return bytes;
            }
        }
        return transformer.transformClassBytes(name, name, bytes);
    }

    /** Mixin moves between its phases through a package-private method; launchers call it reflectively. */
    private static void gotoPhase(MixinEnvironment.Phase phase) {
        try {
            Method method = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            method.setAccessible(true);
            method.invoke(null, phase);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not move Mixin to phase " + phase, e);
        }
    }
}
