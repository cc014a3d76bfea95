// Stand-in for NeoForge 21.1 FML's net.neoforged.fml.config.ModConfig: a plain replacement written from this mod's callers.
package net.neoforged.fml.config;

import net.neoforged.fml.ModContainer;

/** One registered config: its type, spec, owning mod and file name (relative to the config dir). */
public class ModConfig {
    private final Type type;
    private final IConfigSpec spec;
    private final ModContainer container;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return container.getModId();
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public String toString() {
        return "ModConfig[" + type + ", " + fileName + "]";
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP;

        public String extension() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }
}
