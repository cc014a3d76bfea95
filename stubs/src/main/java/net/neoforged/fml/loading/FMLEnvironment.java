// Stand-in for NeoForge 21.1 FML's net.neoforged.fml.loading.FMLEnvironment: a plain replacement written from this mod's callers.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/**
 * Both fields are plain settable statics here, while FML's are final.
 */
public class FMLEnvironment {
    /** The side this program runs as; the loader sets it before loading mods. */
    public static Dist dist = Dist.CLIENT;

    /** False in a development run, true in an installed game; the loader may change it. */
    public static boolean production = true;

    private FMLEnvironment() {
    }
}
