/*
 * Reads and changes the branding files of one application: images, custom.css and the CSS colors
 * stored in it. Every write goes to the resolver's config directory and then drops this
 * application's security context from the BrandingResolver cache. Reads go through the resolver,
 * so they can also return files from the application or system directories.
 */
package ch.veltavan.ivy.application.branding;

import ch.veltavan.api.API;
import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.configuration.restricted.branding.CssColor;
import ch.veltavan.ivy.configuration.restricted.branding.CustomCssParser;
import ch.veltavan.ivy.security.ISecurityContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Looks up all branding resources and provides operations to get and change them for a specific application.
 */
public class BrandingIO {

  private final Path brandingDir;
  private final BrandingResolver resolver;
  private final String contextPath;
  private final ISecurityContext securityContext;

  public BrandingIO(Application app) {
    // The resolver must be created first because brandingDir is taken from its config directory.
    this.resolver = new BrandingResolver(app);
    this.brandingDir = resolver.configDir();
    this.contextPath = app.contextPath();
    this.securityContext = app.securityContext();
  }

  /**
   * Names that cannot be found are left out. The map key is the file name and the value is a
   * versioned URL. Collectors.toMap throws IllegalStateException if two names resolve to files
   * with the same file name, for example "logo" and "logo.png".
   */
  public Map<String, String> findResources(List<String> resourceNames) {
    return resourceNames.stream()
            .map(resolver::findResource)
            .filter(Optional::isPresent)
            .map(Optional::get)
            .collect(Collectors.toMap(this::toFileName, this::toUrl));
  }

  public String setImage(String oldResourceName, String newResourceExt, InputStream stream) throws IOException {
    API.checkNotBlank(oldResourceName, "oldResourceName");
    API.checkNotBlank(newResourceExt, "newResourceExt");
    API.checkNotNull(stream, "stream");
    // For example, a basename of logo with newResourceExt svg gives logo.svg, which is also the
    // return value.
    var newResourceName = PathUtils.toBasename(oldResourceName) + "." + newResourceExt;
    var oldFile = resolveResource(oldResourceName);
    var newFile = resolveResource(newResourceName);

    // The upload is written to a temporary file first and moved into place. The old file is
    // deleted only after the new file is in place, and only if it is a different file.
    // The branding directory may not exist before the first upload.
    Files.createDirectories(brandingDir);
    var tempFile = Files.createTempFile("branding", null);
    try {
      Files.copy(stream, tempFile, StandardCopyOption.REPLACE_EXISTING);
      Files.move(tempFile, newFile, StandardCopyOption.REPLACE_EXISTING);
      // When the name is unchanged the new file has replaced the old one, so nothing is deleted.
      // isSameFile also catches two different paths that point to one file.
      if (!newFile.equals(oldFile) && Files.exists(oldFile) && !Files.isSameFile(oldFile, newFile)) {
        Files.delete(oldFile);
      }
    } finally {
      // After a successful move the temp file is gone, so this only cleans up when the copy or the
      // move failed.
      Files.deleteIfExists(tempFile);
    }
    invalidateCache();
    return newResourceName;
  }

  public void resetResource(String resourceName) throws IOException {
    API.checkNotBlank(resourceName, "resourceName");
    // Only the config-directory copy is removed, so later lookups fall back to the application or
    // system file of that name, if one exists.
    Files.deleteIfExists(resolveResource(resourceName));
    invalidateCache();
  }

  public String readCustomCss() {
    // The name has a dot, so this is an exact lookup that can also find an app-level or system
    // custom.css. If none exists, the result is the empty string.
    var css = resolver.findResource("custom.css");
    if (css.isEmpty()) {
      return "";
    }

    try {
      return Files.readString(css.get());
    } catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
  }

  public void writeCustomCss(String content) throws IOException {
    API.checkNotNull(content, "content");
    Files.createDirectories(brandingDir);
    Files.writeString(brandingDir.resolve("custom.css"), content);
    invalidateCache();
  }

  public List<CssColor> cssColors() {
    // The result is an unmodifiable copy.
    return List.copyOf(CustomCssParser.mergeColorsWith(readCustomCss()).values());
  }

  public void writeCssColor(String color, String newValue) throws IOException {
    API.checkNotBlank(color, "color");

    // A color with no default becomes a new entry that uses newValue as both of its values.
    var cssColor = findCssColor(color).orElse(new CssColor(color, newValue, newValue, false));
    var newContent = CustomCssParser.setColorValue(readCustomCss(), cssColor, newValue);
    writeCustomCss(newContent);
  }

  private Optional<CssColor> findCssColor(String color) {
    return Optional.ofNullable(CustomCssParser.defaultColors().get(color));
  }

  private String toUrl(Path path) {
    // Example: with context path /app and logo.png this gives
    // /app/faces/jakarta.faces.resources/logo.png?ln=xpertivy-branding&xv=<mtime millis>. The xv
    // part changes whenever the file is modified.
    return contextPath + "/faces/jakarta.faces.resources/" + toFileName(path) + "?ln=xpertivy-branding&xv="
            + lastModificationOf(path);
  }

  private String toFileName(Path path) {
    return path.getFileName().toString();
  }

  private String lastModificationOf(Path path) {
    if (!Files.exists(path)) {
      return "file-does-not-exist";
    }

    try {
      // This is the modification time in epoch milliseconds.
      return String.valueOf(Date.from(Files.getLastModifiedTime(path).toInstant()).getTime());
    } catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
  }

  private void invalidateCache() {
    BrandingResolver.invalidateCacheOf(securityContext);
  }

  private Path resolveResource(String resourceName) {
    var dir = brandingDir.toAbsolutePath().normalize();
    var file = brandingDir.resolve(resourceName);
    var normalized = file.toAbsolutePath().normalize();
    // Rejects names that escape the directory, such as "../x.png", and names that resolve to the
    // directory itself, such as ".". The path returned is the one that was not normalized.
    if (!normalized.startsWith(dir) || normalized.equals(dir)) {
      throw new IllegalArgumentException("Invalid branding resource name '" + resourceName + "'");
    }
    return file;
  }
}
