/*
 * Clears a project location. A directory is emptied but kept, and an iar or zip archive is
 * deleted. A missing location, or one that is neither of these, is left alone.
 */
package ch.veltavan.ivy.deployment.synch.impl;

import ch.veltavan.ivy.deployment.DeploymentContext;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Objects;

/**
 * Removes old content from a project location
 */
public final class CleanProjectLocation {

  private final ProjectLocation projectLocation;

  public CleanProjectLocation(ProjectLocation projectLocation) {
    this.projectLocation = projectLocation;
  }

  public void clean(DeploymentContext context) throws IOException {
    if (!projectLocation.exists()) {
      return;
    }

    if (projectLocation.isDirectory()) {
      context.log().info("- Cleaning target directory ...");
      cleanDirectory(projectLocation.path());
      return;
    }

    if (projectLocation.isIarOrZip()) {
      context.log().info("- Cleaning target archive ...");
      Files.delete(projectLocation.path());
    }
  }

  private static void cleanDirectory(Path directory) throws IOException {
    try (var entries = Files.walk(directory)) {
      // sorted collects every entry first; reverse order puts each child before its parent, so
      // each directory is already empty when deleted, and the root itself is kept.
      entries.sorted(Comparator.reverseOrder())
      .filter(entry -> isNotRoot(entry, directory))
      .forEach(CleanProjectLocation::clean);
    } catch (UncheckedIOException ex) {
      // The first failed delete stops the walk, and its IOException is unwrapped so callers see
      // the checked exception.
      throw ex.getCause();
    }
  }

  private static boolean isNotRoot(Path entry, Path root) {
    return ! Objects.equals(entry, root);
  }

  private static void clean(Path path) {
    try {
      Files.delete(path);
    } catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
  }

}
