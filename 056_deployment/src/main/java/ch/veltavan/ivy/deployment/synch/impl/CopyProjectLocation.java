package ch.veltavan.ivy.deployment.synch.impl;

import ch.veltavan.io.TemporaryFile;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.persistence.filesystem.ZipFs;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Copies a source project to some target.
 */
final class CopyProjectLocation
{
  /**
   * The glob is matched against the last name only, and "*" may match nothing, so ".git" and
   * ".svn" directories themselves are excluded.
   */
  private static final PathMatcher SOURCE_CONTROL_EXTENSION = FileSystems.getDefault().getPathMatcher("glob:*.{svn,git}");
  private final ProjectLocation source;
  private final ProjectLocation target;

  CopyProjectLocation(ProjectLocation source, ProjectLocation target)
  {
    this.source = source;
    this.target = target;
  }

  void copy(DeploymentContext context) throws IOException
  {
    context.log().info("- Copying new project to " + this.target.applicationsDirectionRelativePath()+" ...");

    // The target kind is decided by its extension first. A target that is neither an archive nor
    // an existing directory gets nothing copied.
    if (this.target.isIarOrZip())
    {
      copyTo(context);
    }
    else if (this.target.isDirectory())
    {
      copyToDir(context);
    }
  }

  private void copyTo(DeploymentContext context) throws IOException
  {
    if (this.source.isIarOrZip())
    {
      // Archive to archive is a plain file copy. Without REPLACE_EXISTING this throws if the
      // target file already exists.
      Files.copy(this.source.path(), this.target.path());
    }
    else if (this.source.isDirectory())
    {
      if (!this.target.exists())
      {
        // An empty archive is written first, so the target can be opened as a zip file system.
        this.target.create();
      }

      this.target.executeInZipFs(root -> {
        copyProjectDirectory(this.source.path(), root, context);
        return null;
      });
    }
  }

  private void copyToDir(DeploymentContext context) throws IOException
  {
    Path nioTarget = this.target.path();
    if (this.source.isDirectory())
    {
      copyProjectDirectory(this.source.path(), nioTarget, context);
    }
    else if (source.isIar())
    {
      // This must be tested before isIarOrZip, so only .zip sources reach the generic branch
      // below.
      copyIarToExpandedDirectory(this.source.path(), context, nioTarget);
    }
    else if (this.source.isIarOrZip())
    {
      this.source.executeInZipFs(root -> {
        copyProjectDirectory(root, nioTarget, context);
        return null;
      });
    }
  }

  private static void copyProjectDirectory(Path source, Path target, DeploymentContext context) throws IOException
  {
    try(Stream<Path> walker = Files.walk(source))
    {
      // Files.walk visits each directory before its entries, so directories exist in the target
      // before their children are copied. The root is skipped because it maps onto the target
      // itself.
      walker.filter(path -> isNotRoot(path, source))
      .filter(CopyProjectLocation::isNotSourceControlDirectory)
      .forEach(entry -> copy(entry, source, target, context));
    }
  }

  private static void copy(Path entry, Path source, Path target, DeploymentContext context)
  {
    // Resolving by string rather than by Path lets entries from a zip file system map onto a
    // target from another provider.
    String relativize = source.relativize(entry).toString();
    try
    {
      Path targetEntry = target.resolve(relativize);
      Files.copy(entry, targetEntry, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
    }
    catch (IOException ex)
    {
      // Failures are logged per entry and the walk continues, so a copy can end partial.
      context.log().error("Failed to copy '"+relativize+"' to '"+target+"'", ex);
    }
  }

  private static boolean isNotRoot(Path path, Path root)
  {
    return !root.equals(path);
  }

  private static boolean isNotSourceControlDirectory(Path path)
  {
    return !Files.isDirectory(path) || !SOURCE_CONTROL_EXTENSION.matches(path.getFileName());
  }

  private static void copyIarToExpandedDirectory(Path iar, DeploymentContext context, Path nioTarget) throws IOException
  {
    Path tmpSource = TemporaryFile.create()
            .prefix(iar.getFileName().toString())
            .suffix(".zip").toPath();

    Files.copy(iar, tmpSource, StandardCopyOption.REPLACE_EXISTING);
    try(ZipFs zipFs = ZipFs.open(tmpSource))
    {
      Path source = zipFs.rootPath();
      // For archives that nest the project under META-INF/ivy/, copying starts there, so project
      // files land at the target's top level.
      Path nested = source.resolve("META-INF/ivy/");
      if (Files.exists(nested))
      {
        source = nested;
      }
      copyProjectDirectory(source, nioTarget, context);
    }
    finally
    {
      // The temporary copy is removed even when copying fails.
      Files.delete(tmpSource);
    }
  }

}
