package ch.veltavan.ivy.deployment.internal.synch;

import ch.veltavan.ivy.deployment.DeploymentContext;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Objects;

/**
 * Empties a project's target location before new content arrives. A directory is kept but
 * everything inside it is deleted, and an .iar or zip archive is removed outright. A missing
 * location, or one that is neither of these, is left alone.
 */
public final class CleanProjectLocation
{
  private final ProjectLocation projectLocation;

  public CleanProjectLocation(ProjectLocation projectLocation)
  {
    this.projectLocation = projectLocation;
  }

  public void clean(DeploymentContext context) throws IOException
  {
    if (!projectLocation.exists())
    {
      return;
    }
    if (projectLocation.isDirectory())
    {
      context.logger().info("- Cleaning target directory ...");
      cleanDirectory(projectLocation.path());
      return;
    }
    if (projectLocation.isIarOrZip())
    {
      context.logger().info("- Cleaning target archive ...");
      delete(projectLocation.path());
    }
  }

  private static void cleanDirectory(Path directory) throws IOException
  {
    try (var entries = Files.walk(directory))
    {
      // Reverse path order puts every child before its parent, so each directory is already empty
      // when Files.delete reaches it.
      entries.sorted(Comparator.reverseOrder())
              .filter(entry -> isNotRoot(entry, directory))
              .forEach(CleanProjectLocation::clean);
    }
    catch (UncheckedIOException ex)
    {
      // Unwraps the IOException that clean wrapped to get it out of the stream lambda, so callers
      // see the checked exception.
      throw ex.getCause();
    }
  }

  private static boolean isNotRoot(Path entry, Path root)
  {
    return !Objects.equals(entry, root);
  }

  private static void clean(Path path)
  {
    try
    {
      delete(path);
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  private static void delete(Path path) throws IOException
  {
    Files.delete(path);
  }

}
