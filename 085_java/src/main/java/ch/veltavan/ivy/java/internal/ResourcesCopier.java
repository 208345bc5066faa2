/*
 * Copies every non-Java file from one source folder into the classes folder, keeping each file's
 * path relative to the source and overwriting existing targets. The source is the only folder when
 * exactly one is given, otherwise the one named "src"; if neither applies, the null source yields
 * an empty list and nothing is copied.
 */
package ch.veltavan.ivy.java.internal;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

public interface ResourcesCopier {

  public static void copy(List<IFolder> sources, IFolder classes) {
    try {
      copy(getResourceFolder(sources), toJavaPath(classes));
    } catch (IOException ex) {
      // The checked IOException is rethrown unchecked, so callers of the folder-based copy need no
      // throws clause.
      throw new RuntimeException("Failed to copy resources", ex);
    }
  }

  private static Path getResourceFolder(List<IFolder> srcFolders) {
    // Example: [src, src_test] picks src, [main, test] returns null, and an empty list also
    // returns null.
    if (srcFolders.size() == 1) {
      return toJavaPath(srcFolders.get(0));
    } else {
      for (IFolder folder : srcFolders) {
        if ("src".equals(folder.getName())) {
          return toJavaPath(folder);
        }
      }
    }
    return null;
  }

  private static Path toJavaPath(IResource eclipseResource) {
    return eclipseResource.getRawLocation().toFile().toPath();
  }

  static void copy(Path src, Path classesPath) throws IOException {
    List<Path> srcResources = getResources(src);
    for (var resource : srcResources) {
      var relativePath = src.relativize(resource);
      var newPath = classesPath.resolve(relativePath);
      // Missing parent directories are created first, so nested resources land in the same
      // subfolders.
      newPath.toFile().getParentFile().mkdirs();
      Files.copy(resource, newPath, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  private static List<Path> getResources(Path src) throws IOException {
    if (src == null || !src.toFile().exists()) {
      return Collections.emptyList();
    }
    try (Stream<Path> walker = Files.walk(src)) {
      return walker
              .filter(path -> { // only copy non java-files (in source)
                // Only regular files pass; e.g. a/b/x.properties is copied to
                // classes/a/b/x.properties while a/b/X.java is skipped.
                if (path.toFile().isDirectory()) {
                  return false;
                }
                return !path.getFileName().toString().endsWith(".java");
              })
              .toList();
    } 
  }
}
