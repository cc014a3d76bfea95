// Stand-in host part (what FML does): finds the mods on the class path by their META-INF/neoforge.mods.toml,
// constructs each @Mod class with its own mod bus and container, and registers its @EventBusSubscriber classes.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public class ModLoader {
    private static final String MOD = Type.getDescriptor(net.neoforged.fml.common.Mod.class);
    private static final String SUBSCRIBER = Type.getDescriptor(net.neoforged.fml.common.EventBusSubscriber.class);

    /** One mod found on the class path, with the mixin configs its file names. */
    public record ModFile(String modId, List<String> mixinConfigs, Path root) {
    }

    private final List<ModContainer> containers = new ArrayList<>();

    /** Every META-INF/neoforge.mods.toml visible to the context class loader, with the class root it sits in. */
    public static List<ModFile> discover() throws IOException {
        List<ModFile> found = new ArrayList<>();
        // Mods are found only through the META-INF/neoforge.mods.toml files that the context class
        // loader can see on the class path, whereas NeoForge's loader also reads the mod jars in
        // the game's mods folder.
        Enumeration<URL> tomls = Thread.currentThread().getContextClassLoader().getResources("META-INF/neoforge.mods.toml");
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (URL url : Collections.list(tomls)) {
            if (!seen.add(url.toString())) continue;
            Config toml;
            try (InputStream in = url.openStream()) {
                toml = new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
            List<String> mixins = new ArrayList<>();
            List<Config> mixinEntries = toml.getOrElse("mixins", List.of());
            for (Config entry : mixinEntries) {
                mixins.add(entry.get("config"));
            }
            List<Config> mods = toml.getOrElse("mods", List.of());
            for (Config mod : mods) {
                found.add(new ModFile(mod.get("modId"), mixins, rootOf(url)));
            }
        }
        return found;
    }

    private static Path rootOf(URL toml) throws IOException {
        if ("jar".equals(toml.getProtocol())) {
            URI jar = URI.create("jar:" + ((JarURLConnection) toml.openConnection()).getJarFileURL());
            FileSystem fs;
            try {
                fs = FileSystems.getFileSystem(jar);
            } catch (java.nio.file.FileSystemNotFoundException e) {
                fs = FileSystems.newFileSystem(jar, Map.of());
            }
            return fs.getPath("/");
        }
        return Path.of(URI.create(toml.toString())).getParent().getParent();
    }

    /** Constructs each mod: its bus, its container, the @Mod class, then its @EventBusSubscriber classes. */
    public void load(List<ModFile> mods, Dist dist) throws Exception {
        for (ModFile mod : mods) {
            IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
            ModContainer container = new ModContainer(mod.modId(), modBus);
            ModList.get().addContainer(container);
            containers.add(container);

            List<ScannedClass> classes = scan(mod.root());
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            for (ScannedClass c : classes) {
                if (mod.modId().equals(c.modValue)) {
                    Class<?> modClass = Class.forName(c.name, true, loader);
                    construct(modClass, modBus, container);
                }
            }
            for (ScannedClass c : classes) {
                if (!c.subscriber || (c.subscriberModId != null && !c.subscriberModId.equals(mod.modId()))) continue;
                if (c.dists != null && !c.dists.contains(dist.name())) continue;
                IEventBus bus = "MOD".equals(c.bus) ? modBus : NeoForge.EVENT_BUS;
                bus.register(Class.forName(c.name, true, loader));
            }
        }
    }

    private static void construct(Class<?> modClass, IEventBus modBus, ModContainer container) throws Exception {
        // The first public constructor whose parameters are all IEventBus, ModContainer or Dist is
        // used. NeoForge's loader also accepts an FMLModContainer parameter, which makes this
        // stub's construct throw IllegalStateException.
        for (Constructor<?> ctor : modClass.getConstructors()) {
            Class<?>[] types = ctor.getParameterTypes();
            Object[] args = new Object[types.length];
            boolean ok = true;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == IEventBus.class) args[i] = modBus;
                else if (types[i] == ModContainer.class) args[i] = container;
                else if (types[i] == Dist.class) args[i] = FMLEnvironment.dist;
                else ok = false;
            }
            if (ok) {
                ctor.newInstance(args);
                return;
            }
        }
        throw new IllegalStateException("No usable constructor in " + modClass);
    }

    /** Posts a mod-bus event to every mod's bus. */
    public <T extends Event & IModBusEvent> T postModEvent(T event) {
        for (ModContainer container : containers) {
            container.getEventBus().post(event);
        }
        return event;
    }

    public List<ModContainer> getContainers() {
        return containers;
    }

    private static final class ScannedClass {
        String name;
        String modValue;
        boolean subscriber;
        String subscriberModId;
        String bus;
        List<String> dists;
    }

    /** Reads the annotations of every class under {@code root} with ASM, without loading any class. */
    private static List<ScannedClass> scan(Path root) throws IOException {
        List<ScannedClass> result = new ArrayList<>();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(p -> p.toString().endsWith(".class")).sorted().toList();
        }
        for (Path file : files) {
            ScannedClass sc = new ScannedClass();
            new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                    sc.name = name.replace('/', '.');
                }

                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (MOD.equals(descriptor)) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String name, Object value) {
                                if ("value".equals(name)) sc.modValue = (String) value;
                            }
                        };
                    }
                    if (!SUBSCRIBER.equals(descriptor)) return null;
                    sc.subscriber = true;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if ("modid".equals(name)) sc.subscriberModId = (String) value;
                        }

                        @Override
                        public void visitEnum(String name, String descriptor, String value) {
                            if ("bus".equals(name)) sc.bus = value;
                        }

                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            if (!"value".equals(name)) return null;
                            sc.dists = new ArrayList<>();
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visitEnum(String n, String d, String value) {
                                    sc.dists.add(value);
                                }
                            };
                        }
                    };
                }
            }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            if (sc.modValue != null || sc.subscriber) result.add(sc);
        }
        return result;
    }
}
