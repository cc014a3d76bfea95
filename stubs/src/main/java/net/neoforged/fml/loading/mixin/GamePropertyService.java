// Stand-in host part (FML's Mixin blackboard): the Mixin library's global properties for one game, kept in a map.
package net.neoforged.fml.loading.mixin;

import java.util.HashMap;
import java.util.Map;

import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IPropertyKey;

/** Found by Mixin through META-INF/services; each launch's copy of Mixin gets its own map. */
public class GamePropertyService implements IGlobalPropertyService {
    private final Map<IPropertyKey, Object> properties = new HashMap<>();

    private record Key(String name) implements IPropertyKey {
        @Override
        public String toString() {
            return this.name;
        }
    }

    @Override
    public IPropertyKey resolveKey(String name) {
        return new Key(name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> T getProperty(IPropertyKey key) {
        return (T) this.properties.get(key);
    }

    @Override
    public synchronized void setProperty(IPropertyKey key, Object value) {
        this.properties.put(key, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> T getProperty(IPropertyKey key, T defaultValue) {
        Object value = this.properties.get(key);
        return value != null ? (T) value : defaultValue;
    }

    @Override
    public synchronized String getPropertyString(IPropertyKey key, String defaultValue) {
        Object value = this.properties.get(key);
        return value != null ? value.toString() : defaultValue;
    }
}
