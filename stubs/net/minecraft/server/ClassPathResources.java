// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/** Stand-in helper: finds data pack files (data/<namespace>/<folder>/**.json) on the class path. */
public final class ClassPathResources {
    private ClassPathResources() {}

    /** Maps "namespace:path/inside/folder" (without .json) to the file's text. */
    public static Map<String, String> list(String folder) {
        // When two class path roots hold the same tag id, putIfAbsent keeps only the first file's
        // text. Minecraft instead merges tag files with the same id from every pack.
        Map<String, String> found = new LinkedHashMap<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = ClassPathResources.class.getClassLoader();
            Enumeration<URL> roots = loader.getResources("data");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("file".equals(url.getProtocol())) scanDirectory(Paths.get(url.toURI()), folder, found);
                else if ("jar".equals(url.getProtocol())) scanJar(url, folder, found);
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not scan data/*/" + folder, e);
        }
        return found;
    }

    private static void scanDirectory(Path data, String folder, Map<String, String> found) throws IOException {
        if (!Files.isDirectory(data)) return;
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path ns : (Iterable<Path>) namespaces::iterator) {
                Path dir = ns.resolve(folder);
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        String name = dir.relativize(file).toString().replace('\\', '/');
                        if (!name.endsWith(".json")) continue;
                        found.putIfAbsent(ns.getFileName() + ":" + name.substring(0, name.length() - 5),
                                Files.readString(file, StandardCharsets.UTF_8));
                    }
                }
            }
        }
    }

    private static void scanJar(URL url, String folder, Map<String, String> found) throws IOException {
        JarURLConnection connection = (JarURLConnection) url.openConnection();
        try (JarFile jar = new JarFile(connection.getJarFileURL().getFile())) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                if (!name.startsWith("data/") || !name.endsWith(".json")) continue;
                int slash = name.indexOf('/', 5);
                if (slash < 0) continue;
                String ns = name.substring(5, slash);
                String rest = name.substring(slash + 1);
                if (!rest.startsWith(folder + "/")) continue;
                String path = rest.substring(folder.length() + 1, rest.length() - 5);
                try (InputStream in = jar.getInputStream(entry)) {
                    found.putIfAbsent(ns + ":" + path, new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        }
    }
}
