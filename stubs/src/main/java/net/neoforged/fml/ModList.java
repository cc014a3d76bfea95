// Stand-in for NeoForge 21.1 FML's net.neoforged.fml.ModList: a plain replacement written from this mod's callers.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** The set of loaded mods; the loader fills it. */
public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loadedIds = new LinkedHashSet<>();
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loadedIds.contains(modId);
    }

    /** Marks a mod id as present (also for mods that have no container here, like "minecraft"). */
    public void addLoaded(String modId) {
        loadedIds.add(modId);
    }

    public void addContainer(ModContainer container) {
        containers.put(container.getModId(), container);
        loadedIds.add(container.getModId());
    }

    public int size() {
        return loadedIds.size();
    }
}
