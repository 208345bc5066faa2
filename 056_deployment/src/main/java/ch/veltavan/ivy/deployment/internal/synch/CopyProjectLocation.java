package ch.veltavan.ivy.deployment.internal.synch;

import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.persistence.filesystem.ZipFs;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.StandardCopyOption;

final class CopyProjectLocation
{
  /**
   * This matches names like .git or .svn, because * also matches nothing. It only excludes
   * directories.
   */
  private static final PathMatcher SOURCE_CONTROL_EXTENSION = FileSystems.getDefault()
          .getPathMatcher("glob:*.{svn,git}");
  private final ProjectLocation source;
  private final ProjectLocation target;

  CopyProjectLocation(ProjectLocation source, ProjectLocation target)
  {
    this.source = source;
    this.target = target;
  }

  void copy(DeploymentContext context) throws IOException
  {
    context.logger().info("- Copying new project to " + target.applicationsDirectionRelativePath() + " ...");
    // A target that is neither an archive nor a directory gets nothing copied.
    if (target.isIarOrZip())
    {
      copyTo(context);
    }
    else if (target.isDirectory())
    {
      copyToDir(context);
    }
  }

  private void copyTo(DeploymentContext context) throws IOException
  {
    if (source.isIarOrZip())
    {
      // There is no REPLACE_EXISTING here, so the target must already be gone.
      // CleanProjectLocation deletes it earlier.
      Files.copy(source.path(), target.path());
    }
    else if (source.isDirectory())
    {
      if (!target.exists())
      {
        // The empty archive is created before it is opened as a zip file system.
        target.create();
      }
      target.executeInZipFs(root -> {
        copyProjectDirectory(source.path(), root, context);
        return null;
      });
    }
  }

  private void copyToDir(DeploymentContext context) throws IOException
  {
    var nioTarget = target.path();
    if (source.isDirectory())
    {
      copyProjectDirectory(source.path(), nioTarget, context);
    }
    else if (source.isIar())
    { // iar is expanded from a temporary .zip copy
      copyIarToExpandedDirectory(source.path(), context, nioTarget);
    }
    else if (source.isIarOrZip())
    {
      source.executeInZipFs(root -> {
        copyProjectDirectory(root, nioTarget, context);
        return null;
      });
    }
  }

  private static void copyProjectDirectory(Path source, Path target, DeploymentContext context) throws IOException
  {
    try (var walker = Files.walk(source))
    {
      walker.filter(path -> isNotRoot(path, source))
              .filter(CopyProjectLocation::isNotSourceControlDirectory)
              .forEach(entry -> copy(entry, source, target, context));
    }
  }

  private static void copy(Path entry, Path source, Path target, DeploymentContext context)
  {
    // The relative path goes through a String because the source and target can be on different
    // file system providers. Resolving a Path from another provider fails.
    var relativize = source.relativize(entry).toString();
    try
    {
      var targetEntry = target.resolve(relativize);
      // A directory entry is created empty, and its children follow because the walk is in
      // pre-order.
      Files.copy(entry, targetEntry, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
    }
    catch (IOException ex)
    {
      // A failing entry is only logged and copying goes on, so the target can end up partial.
      context.logger().error("Failed to copy '" + relativize + "' to '" + target + "'", ex);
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

  private static void copyIarToExpandedDirectory(Path iar, DeploymentContext context, Path target) throws IOException
  {
    // The temp name starts with the iar name and ends in .zip. The finally block deletes it even
    // when copying fails.
    var tmpSource = Files.createTempFile(iar.getFileName().toString(), ".zip");
    Files.copy(iar, tmpSource, StandardCopyOption.REPLACE_EXISTING);
    try (var srcZip = ZipFs.open(tmpSource))
    {
      copyProjectDirectory(srcZip.rootPath(), target, context);
    }
    finally
    {
      Files.delete(tmpSource);
    }
  }

}
