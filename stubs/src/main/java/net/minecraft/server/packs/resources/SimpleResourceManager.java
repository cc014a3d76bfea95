// Stand-in for Minecraft 1.21.1's pack-backed resource manager: a plain ResourceManager over pack root directories for the stand-in host.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/**
 * Resources read from pack roots: a location ns:path is the file ROOT/TYPE/ns/path ("assets" or "data").
 * Later roots override earlier ones.
 */
public class SimpleResourceManager implements ResourceManager {
    private final String type;
    private final List<Path> roots;

    public SimpleResourceManager(String type, List<Path> roots) {
        this.type = type;
        this.roots = new ArrayList<>(roots);
    }

    /** Every directory or jar on the class loader's path that holds a TYPE folder becomes a root. */
    public static SimpleResourceManager fromClassLoader(ClassLoader loader, String type) {
        List<Path> roots = new ArrayList<>();
        try {
            Enumeration<URL> urls = loader.getResources(type);
            while (urls.hasMoreElements()) {
                Path typeDir = toPath(urls.nextElement().toURI());
                if (typeDir != null && typeDir.getParent() != null) {
                    roots.add(typeDir.getParent());
                }
            }
        } catch (IOException | URISyntaxException e) {
            // no roots from this loader
        }
        return new SimpleResourceManager(type, roots);
    }

    private static Path toPath(URI uri) throws IOException {
        if ("jar".equals(uri.getScheme())) {
            FileSystem fs;
            try {
                fs = FileSystems.newFileSystem(uri, Collections.emptyMap());
            } catch (FileSystemAlreadyExistsException e) {
                fs = FileSystems.getFileSystem(uri);
            }
            String spec = uri.getSchemeSpecificPart();
            return fs.getPath(spec.substring(spec.indexOf("!/") + 1));
        }
        if ("file".equals(uri.getScheme())) {
            return Paths.get(uri);
        }
        return null;
    }

    private Path fileOf(Path root, ResourceLocation location) {
        return root.resolve(type).resolve(location.getNamespace()).resolve(location.getPath());
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        for (int i = roots.size() - 1; i >= 0; i--) {
            Path root = roots.get(i);
            Path file = fileOf(root, location);
            if (Files.isRegularFile(file)) {
                // The resource's source here is just the root path as text, and it carries no
                // metadata; in Minecraft a Resource holds the pack it came from and a supplier for
                // its .mcmeta metadata.
                return Optional.of(new Resource(root.toString(), () -> Files.newInputStream(file)));
            }
        }
        return Optional.empty();
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String directory, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        for (Path root : roots) {
            Path typeDir = root.resolve(type);
            if (!Files.isDirectory(typeDir)) {
                continue;
            }
            try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(typeDir)) {
                for (Path nsDir : namespaces) {
                    String namespace = nsDir.getFileName().toString().replace("/", "");
                    Path dir = nsDir.resolve(directory);
                    if (!ResourceLocation.isValidNamespace(namespace) || !Files.isDirectory(dir)) {
                        continue;
                    }
                    try (Stream<Path> files = Files.walk(dir)) {
                        files.filter(Files::isRegularFile).forEach(file -> {
                            String path = nsDir.relativize(file).toString().replace('\\', '/');
                            ResourceLocation location = ResourceLocation.tryParse(namespace + ":" + path);
                            if (location != null && filter.test(location)) {
                                found.put(location, new Resource(root.toString(), () -> Files.newInputStream(file)));
                            }
                        });
                    }
                }
            } catch (IOException e) {
                // skip an unreadable root
            }
        }
        return found;
    }

    @Override
    public Set<String> getNamespaces() {
        Set<String> namespaces = new TreeSet<>();
        for (Path root : roots) {
            Path typeDir = root.resolve(type);
            if (!Files.isDirectory(typeDir)) {
                continue;
            }
            try (DirectoryStream<Path> dirs = Files.newDirectoryStream(typeDir)) {
                for (Path nsDir : dirs) {
                    namespaces.add(nsDir.getFileName().toString().replace("/", ""));
                }
            } catch (IOException e) {
                // skip
            }
        }
        return namespaces;
    }
}
