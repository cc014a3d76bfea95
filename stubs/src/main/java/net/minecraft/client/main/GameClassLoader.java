// Stand-in host part (what the NeoForge launcher does): a child-first class loader for one game, so that each
// launch has fresh static state and classes can be transformed (the mixins) as they load.
package net.minecraft.client.main;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.util.List;
import java.util.function.BiFunction;
import java.util.jar.Manifest;

public class GameClassLoader extends URLClassLoader {
    /** Packages shared with the launching loader: the JDK, native-library holders, the test framework, this loader. */
    private static final List<String> SHARED = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.", "org.lwjgl.",
            "org.junit.", "org.opentest4j.", "org.apiguardian.", "net.minecraft.client.main.GameClassLoader",
            "net.minecraft.client.main.Main");

    private volatile BiFunction<String, byte[], byte[]> transformer;

    public GameClassLoader(URL[] urls, ClassLoader parent) {
        super("game", urls, parent);
    }

    /** Installs the class-bytes transformer (the Mixin service does this before the first target class loads). */
    public void setTransformer(BiFunction<String, byte[], byte[]> transformer) {
        this.transformer = transformer;
    }

    /** The untransformed bytes of a class on this loader's path, or null. */
    public byte[] getClassBytes(String name) throws IOException {
        URL url = findResource(name.replace('.', '/') + ".class");
        if (url == null) return null;
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : SHARED) {
            if (name.startsWith(prefix)) return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                try {
                    c = findClass(name);
                } catch (ClassNotFoundException e) {
                    return super.loadClass(name, resolve);
                }
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes;
        try {
            bytes = getClassBytes(name);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        if (bytes == null) throw new ClassNotFoundException(name);
        BiFunction<String, byte[], byte[]> t = transformer;
        if (t != null) bytes = t.apply(name, bytes);
        // As URLClassLoader does: the class's code source and its package's manifest versions (Mixin reads ASM's).
        String path = name.replace('.', '/') + ".class";
        URL url = findResource(path);
        URL base = codeBase(url, path);
        definePackageOf(name, url, base);
        return defineClass(name, bytes, 0, bytes.length, base == null ? null : new CodeSource(base, (CodeSigner[]) null));
    }

    private static URL codeBase(URL url, String path) {
        String s = url == null ? "" : url.toString();
        if (!s.endsWith(path)) return null;
        s = s.substring(0, s.length() - path.length());
        if (s.startsWith("jar:") && s.endsWith("!/")) s = s.substring(4, s.length() - 2);
        try {
            return new URL(s);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    private void definePackageOf(String name, URL url, URL base) {
        int dot = name.lastIndexOf('.');
        if (dot < 0 || getDefinedPackage(name.substring(0, dot)) != null) return;
        Manifest manifest = null;
        try {
            if (url != null && url.openConnection() instanceof JarURLConnection jar) manifest = jar.getManifest();
        } catch (IOException e) {
            manifest = null;
        }
        try {
            if (manifest != null) {
                definePackage(name.substring(0, dot), manifest, base);
            } else {
                definePackage(name.substring(0, dot), null, null, null, null, null, null, null);
            }
        } catch (IllegalArgumentException alreadyDefined) {
            // defined meanwhile
        }
    }
}
