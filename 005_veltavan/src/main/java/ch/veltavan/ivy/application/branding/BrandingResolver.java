/*
 * Finds branding files for an application by searching three places in order: the writable config
 * directory, the install config directory and the shared system directory under the ivy webapp.
 * The static cache keeps one resolver per security context name. That resolver belongs to the
 * first application that has branding files of its own, or the entry is an empty Optional. Entries
 * stay until invalidateCache or invalidateCacheOf removes them.
 */
package ch.veltavan.ivy.application.branding;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.ApplicationRepository;
import ch.veltavan.ivy.config.WebServerDirectoryHelper;
import ch.veltavan.ivy.configuration.restricted.WriteablePath;
import ch.veltavan.ivy.security.ISecurityContext;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

/**
 * Looks up all branding resources from all Security Contexts and caches this information.
 */
public class BrandingResolver {

  /**
   * Empty Optionals are cached too, so a context with no branding is not searched again until the
   * cache is invalidated.
   */
  private static final Map<String, Optional<BrandingResolver>> CACHE = new ConcurrentHashMap<>();
  public static final String BRANDING = "branding";
  private static final Path SYSTEM_IMG_DIR = WebServerDirectoryHelper.getWebappsPath("ivy").resolve("resources").resolve(BRANDING);

  private final Path configDir;
  private final Path appDir;

  /**
   * A null context returns empty and is not cached. Otherwise applications are checked in
   * repository order, and the system directory does not count toward having branding.
   */
  public static Optional<BrandingResolver> of(ISecurityContext security) {
    if (security == null) {
      return Optional.empty();
    }

    return CACHE.computeIfAbsent(security.getName(), s ->
            ApplicationRepository.of(security).all()
                    .map(BrandingResolver::new)
                    .filter(BrandingResolver::hasBrandingResources)
                    .findFirst());
  }

  public BrandingResolver(Application app) {
    var tmpDir = app.paths().tmp().resolve(BRANDING);
    this.configDir = new WriteablePath(app.paths().config().resolve(BRANDING), tmpDir).make();
    this.appDir = app.paths().install().resolve("config").resolve(BRANDING);
  }

  public Optional<Path> findResource(String resourceName) {
    // A name without a dot matches any extension, for example "logo" finds logo.png. Each
    // directory is searched only if the one before it gave nothing.
    if (StringUtils.containsNone(resourceName, ".")) {
      return findFileWithoutExtension(configDir, resourceName)
              .or(() -> findFileWithoutExtension(appDir, resourceName))
              .or(() ->  findFileWithoutExtension(SYSTEM_IMG_DIR, resourceName));
    }
    return Optional.ofNullable(getResourceFile(resourceName));
  }

  public Path getResourceFile(String resourceName) {
    if (resourceName == null) {
      return null;
    }
    Path configFile = configDir.resolve(resourceName);
    // isInside rejects names that would climb out of the directory before the file's existence is
    // checked.
    if (isInside(configDir, configFile) && Files.exists(configFile))
      return configFile;
    Path appFile = appDir.resolve(resourceName);
    if (isInside(appDir, appFile) && Files.exists(appFile))
      return appFile;
    return getSystemResourceFile(resourceName);
  }

  public boolean hasBrandingResources() {
    if (isNotEmptyDir(configDir) || isNotEmptyDir(appDir)) {
      return true;
    }
    return false;
  }

  boolean isNotEmptyDir(Path dir) {
    // A directory that is missing, is not a directory, or cannot be listed counts as empty.
    if (Files.exists(dir) && Files.isDirectory(dir)) {
      try (Stream<Path> content = Files.list(dir)) {
        return content.findAny().isPresent();
      } catch (IOException ex) {
          return false;
      }
    } else {
      return false;
    }
  }

  /**
   * Invalidate the branding resolvers of all security contexts.
   */
  static void invalidateCache() {
    CACHE.clear();
  }

  /**
   * Invalidate the branding resolver of the specified security context.
   */
  public static void invalidateCacheOf(ISecurityContext security) {
    if (security != null) {
      CACHE.remove(security.getName());
    }
  }

  public Path configDir() {
    return this.configDir;
  }

  public Path appDir() {
    return this.appDir;
  }

  public static Optional<Path> findSystemResource(String resourceName) {
    if (StringUtils.containsNone(resourceName, ".")) {
      return findFileWithoutExtension(SYSTEM_IMG_DIR, resourceName);
    }
    return Optional.ofNullable(getSystemResourceFile(resourceName));
  }

  private static Path getSystemResourceFile(String resourceName) {
    Path configFile = SYSTEM_IMG_DIR.resolve(resourceName);
    if (isInside(SYSTEM_IMG_DIR, configFile) && Files.exists(configFile))
      return configFile;
    return null;
  }

  private static boolean isInside(Path dir, Path file) {
    var base = dir.toAbsolutePath().normalize();
    var normalized = file.toAbsolutePath().normalize();
    // The base directory itself does not count as inside.
    return normalized.startsWith(base) && !normalized.equals(base);
  }

  private static Optional<Path> findFileWithoutExtension(Path dir, String resourceName) {
    if (!Files.exists(dir)) {
      return Optional.empty();
    }
    // The glob is name.*. If several files match, the first one the stream yields wins, and
    // DirectoryStream gives no order guarantee. An I/O failure becomes an UncheckedIOException.
    try (DirectoryStream<Path> dirStream = Files.newDirectoryStream(dir, resourceName + ".*")) {
      var matched = dirStream.iterator();
      if (matched.hasNext()) {
        return Optional.of(matched.next());
      }
    } catch (IOException ex) {
      throw new UncheckedIOException("Could not search for branding resources in '" + dir + "' directory.", ex);
    }
    return Optional.empty();
  }
}
