// Stand-in for Minecraft 1.20.1 pack access: lists the files under assets/ or data/ on the class path
// (mod and stand-in resources) plus a run's extra data folder (system property pathcraft.dataDir).
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class PackFiles {
    /** Opens one file's bytes. */
    public interface Opener {
        InputStream open() throws IOException;
    }

    private PackFiles() {}

    /**
     * Every file whose path starts with {@code top + "/"} ("assets" or "data"), keyed by that path
     * ("data/pathcraft/tags/blocks/x.json"); each key lists its copies in pack order (class path first,
     * the extra data folder last, so it overrides).
     */
    public static Map<String, List<Opener>> list(String top) {
        Map<String, List<Opener>> out = new LinkedHashMap<>();
        for (Path root : roots(top)) {
            if (Files.isDirectory(root)) walk(root.resolve(top), top, out);
            else if (Files.isRegularFile(root)) jar(root, top, out);
        }
        String extra = System.getProperty("pathcraft.dataDir");
        if (extra != null && top.equals("data")) {
            Path dir = Paths.get(extra);
            // the folder may be the data folder itself or a pack holding data/
            if (Files.isDirectory(dir.resolve("data"))) dir = dir.resolve("data");
            walk(dir, top, out);
        }
        return out;
    }

    private static Set<Path> roots(String top) {
        Set<Path> roots = new LinkedHashSet<>();
        try {
            Enumeration<URL> urls = PackFiles.class.getClassLoader().getResources(top);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                String s = URLDecoder.decode(url.toString(), StandardCharsets.UTF_8);
                if (s.startsWith("file:")) roots.add(Paths.get(url.toURI()).getParent().toAbsolutePath().normalize());
                else if (s.startsWith("jar:file:")) roots.add(Paths.get(s.substring(9, s.indexOf("!/"))).toAbsolutePath().normalize());
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot list " + top + " on the class path", e);
        }
        for (String entry : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator)) {
            if (entry.isEmpty()) continue;
            Path p = Paths.get(entry).toAbsolutePath().normalize();
            if (Files.isDirectory(p.resolve(top))) roots.add(p);
        }
        return roots;
    }

    private static void walk(Path dir, String top, Map<String, List<Opener>> out) {
        if (!Files.isDirectory(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            files.filter(Files::isRegularFile).sorted().forEach(f -> {
                String rel = top + "/" + dir.relativize(f).toString().replace('\\', '/');
                out.computeIfAbsent(rel, k -> new ArrayList<>()).add(() -> Files.newInputStream(f));
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void jar(Path jar, String top, Map<String, List<Opener>> out) {
        try (JarFile file = new JarFile(jar.toFile())) {
            List<String> names = new ArrayList<>();
            for (Enumeration<JarEntry> e = file.entries(); e.hasMoreElements(); ) {
                JarEntry entry = e.nextElement();
                if (!entry.isDirectory() && entry.getName().startsWith(top + "/")) names.add(entry.getName());
            }
            names.sort(null);
            for (String name : names) {
                out.computeIfAbsent(name, k -> new ArrayList<>()).add(() -> {
                    JarFile f = new JarFile(jar.toFile());
                    InputStream in = f.getInputStream(f.getEntry(name));
                    return new java.io.FilterInputStream(in) {
                        @Override public void close() throws IOException {
                            super.close();
                            f.close();
                        }
                    };
                });
            }
        } catch (IOException e) {
            // not a readable jar: nothing to list
        }
    }
}
