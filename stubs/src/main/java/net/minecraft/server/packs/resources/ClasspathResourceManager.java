// Stand-in for the server's data pack manager: reads data/<ns>/<path> from the classpath (directories and jars).
package net.minecraft.server.packs.resources;

import java.net.URI;
import java.net.URL;
import java.nio.file.*;
import java.util.*;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

/**
 * Files come straight from the classpath, with no pack list, pack order or reloading, whereas the
 * real server reads them from its enabled data packs.
 */
public class ClasspathResourceManager implements ResourceManager {
	@Override public Optional<Resource> getResource(ResourceLocation loc) {
		URL url = loader().getResource("data/" + loc.getNamespace() + "/" + loc.getPath());
		return url == null ? Optional.empty() : Optional.of(new Resource(url));
	}

	@Override public Map<ResourceLocation, Resource> listResources(String dir, Predicate<ResourceLocation> filter) {
		Map<ResourceLocation, Resource> out = new TreeMap<>();
		for (String name : listNames("data")) {
			int slash = name.indexOf('/', 5);
			if (slash < 0 || !name.startsWith(dir + "/", slash + 1)) continue;
			ResourceLocation loc = ResourceLocation.tryParse(name.substring(5, slash) + ":" + name.substring(slash + 1));
			if (loc != null && filter.test(loc)) getResource(loc).ifPresent(r -> out.put(loc, r));
		}
		return out;
	}

	public static ClassLoader loader() {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		return cl != null ? cl : ClasspathResourceManager.class.getClassLoader();
	}

	/** Names of every file under {@code top/} in the classpath's directories and jars, e.g. "data/ns/x.json". */
	public static Set<String> listNames(String top) {
		Set<String> out = new TreeSet<>();
		try {
			List<URL> roots = Collections.list(loader().getResources(top));
			roots.addAll(Collections.list(loader().getResources("META-INF/MANIFEST.MF")));
			Set<String> jars = new HashSet<>();
			for (URL url : roots) {
				if (url.getProtocol().equals("file") && Files.isDirectory(Path.of(url.toURI()))) {
					Path root = Path.of(url.toURI());
					try (Stream<Path> s = Files.walk(root)) {
						s.filter(Files::isRegularFile).forEach(p -> out.add(top + "/" + root.relativize(p).toString().replace('\\', '/')));
					}
				} else if (url.getProtocol().equals("jar") && jars.add(url.getPath().replaceFirst("!/.*", ""))) {
					try (JarFile jar = new JarFile(Path.of(URI.create(url.getPath().replaceFirst("!/.*", ""))).toFile())) {
						for (JarEntry e : Collections.list(jar.entries()))
							if (!e.isDirectory() && e.getName().startsWith(top + "/")) out.add(e.getName());
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot scan the classpath for " + top, e);
		}
		return out;
	}
}
