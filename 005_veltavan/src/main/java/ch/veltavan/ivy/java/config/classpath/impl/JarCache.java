/*
 * Process-wide optional cache that copies library jars into a local folder and returns the URIs of
 * the copies. enable creates the folder and installs a single static instance; disable drops it.
 * Callers check enabled before calling instance. A copy is refreshed whenever its modification
 * time differs from the library's.
 */
package ch.veltavan.ivy.java.config.classpath.impl;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import lombok.SneakyThrows;

public class JarCache
{
  /**
   * Null while the cache is disabled; instance returns it as is.
   */
  private static JarCache INSTANCE;
  private final Path cachePath;

  private JarCache(Path cachePath) {
    this.cachePath = cachePath;
    try {
      Files.createDirectories(cachePath);
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  public static JarCache instance() {
    return INSTANCE;
  }

  public static void enable(Path cachePath) {
    JarCache.INSTANCE = new JarCache(cachePath);
  }

  public static void disable() {
    JarCache.INSTANCE = null;
  }

  public static boolean enabled() {
    if (JarCache.INSTANCE != null) {
      return true;
    }
    return false;
  }

  public record Library(URI uri, long lastModified) {

  }

  public List<URI> cache(List<Library> libraries) {
    return libraries.stream()
            .map(this::cache)
            .toList();
  }

  public Path cachePathOf(URI uri) {
    // Backslashes are normalized before the last path segment is taken as the file name. Each copy
    // is stored in a subfolder named after the URI's hash code, so equal file names from different
    // locations land apart, e.g. .../x/lib.jar is stored as <hash>/lib.jar.
    var segments = uri.toString().replace("\\", "/").split("/");
    var file = segments[segments.length - 1];
    return cachePath.resolve(String.valueOf(uri.hashCode())).resolve(file);
  }

  @SneakyThrows
  private URI cache(Library library) {
    Path cachedFile = cachePathOf(library.uri());

    try {
      Files.createDirectories(cachedFile.getParent());
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
    // The library is copied when the file is absent or its timestamp differs. After copying, the
    // file's timestamp is set to the library's, so the next call finds it unchanged and skips the
    // copy.
    boolean notSame = !Files.exists(cachedFile) || library.lastModified != cachedFile.toFile().lastModified();
    if (notSame) {
      try (var in = library.uri.toURL().openStream(); 
              var out = Files.newOutputStream(cachedFile)) {
        in.transferTo(out);
      } catch (Exception ex) {
        throw new RuntimeException("Failed to cache library " + library, ex);
      }
      cachedFile.toFile().setLastModified(library.lastModified);
    }
    return cachedFile.toUri();
  }
}
