/*
 * Wraps a path to a project that is either a plain directory or an archive whose name ends in .zip
 * or .iar. The kind checks look only at the extension of the last name segment. The existence,
 * directory and file checks ask the file system on every call, so their answers can change between
 * calls. Content queries (descriptor present, emptiness) branch on directory versus archive and
 * open archives through ZipFs. Equality and hashing use the path, while ordering compares base
 * names ignoring case, so two unequal locations can compare as zero.
 */
package ch.veltavan.ivy.deployment.internal.synch;

import ch.veltavan.api.API;
import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.persistence.filesystem.ZipFs;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.ProviderNotFoundException;

public final class ProjectLocation implements Comparable<ProjectLocation>
{
  /**
   * Glob patterns with no directory part, so they are matched against the file name alone, never
   * the full path.
   */
  private static final PathMatcher ZIP_EXTENSION = FileSystems.getDefault().getPathMatcher("glob:*.zip");
  private static final PathMatcher IAR_EXTENSION = FileSystems.getDefault().getPathMatcher("glob:*.iar");
  private static final String PROJECT_DESCRIPTOR = ".project";

  private final Path location;

  /**
   * Null is rejected here, so every instance holds a non-null path.
   */
  public ProjectLocation(Path location)
  {
    API.checkParameterNotNull(location, "location");
    this.location = location;
  }

  public ProjectLocation(String location)
  {
    this(Path.of(location));
  }

  /**
   * Null-tolerant variant of of(File): a null file gives a null location instead of a parameter
   * error.
   */
  public static ProjectLocation ofNullable(File projectLocation)
  {
    if (projectLocation == null)
    {
      return null;
    }
    return of(projectLocation);
  }

  public static ProjectLocation of(File projectLocation)
  {
    API.checkParameterNotNull(projectLocation, "projectLocation");
    return new ProjectLocation(projectLocation.toPath());
  }

  public boolean exists()
  {
    return Files.exists(location);
  }

  public boolean isDirectory()
  {
    return Files.isDirectory(location);
  }

  public boolean isFile()
  {
    return Files.isRegularFile(location);
  }

  public boolean isIarOrZip()
  {
    return isIar() || isZip();
  }

  public boolean isZip()
  {
    return ZIP_EXTENSION.matches(location.getFileName());
  }

  public boolean isIar()
  {
    return IAR_EXTENSION.matches(location.getFileName());
  }

  public String name()
  {
    return location.getFileName().toString();
  }

  /**
   * Only an existing directory keeps its full name; anything else, including a directory that does
   * not exist yet, goes through PathUtils.toBasename.
   */
  public String baseName()
  {
    if (isDirectory())
    {
      return name();
    }
    return PathUtils.toBasename(name());
  }

  public Path path()
  {
    return location;
  }

  public File file()
  {
    return path().toFile();
  }

  /**
   * An existing path is left untouched. A path named like an archive gets an archive from
   * ZipFs.create, closed at once by try-with-resources; any other path becomes a directory, with
   * missing parents created.
   */
  public void create() throws IOException
  {
    if (exists())
    {
      return;
    }
    if (isIarOrZip())
    {
      try (var zipFs = ZipFs.create(file()))
      {
        return;
      }
    }
    Files.createDirectories(path());
  }

  public <T> T executeInZipFs(ZipFs.FileSystemExecutable<T> executable) throws IOException
  {
    return ZipFs.executeInZipFs(file(), executable);
  }

  /**
   * The result sits beside this location in the same parent directory, so the path must have a
   * parent.
   */
  public ProjectLocation toIar()
  {
    return new ProjectLocation(path().getParent().resolve(baseName() + ".iar"));
  }

  public ProjectLocation toDirectory()
  {
    return new ProjectLocation(path().getParent().resolve(baseName()));
  }

  /**
   * Keeps at most the last three name segments and uses forward slashes on every platform.
   * Example: /data/apps/myApp/pmv1/proj.iar has 5 names, so start is 2 and the result is
   * "myApp/pmv1/proj.iar". A shorter path clamps start to 0 and is returned whole.
   */
  public String applicationsDirectionRelativePath()
  {
    int startPos = Math.max(location.getNameCount() - 3, 0);
    String relativePath = location.subpath(startPos, location.getNameCount()).toString();
    return relativePath.replace(File.separatorChar, '/');
  }

  public boolean containsProjectDescriptor()
  {
    if (!exists())
    {
      return false;
    }
    if (isDirectory())
    {
      return containsProjectDescriptor(location);
    }

    // Archive access errors, including a missing zip file system provider, are reported as "no
    // descriptor" rather than thrown.
    if (isIarOrZip())
    {
      try
      {
        return executeInZipFs(ProjectLocation::containsProjectDescriptor);
      }
      catch (IOException | ProviderNotFoundException ex)
      {
        return false;
      }
    }

    // An existing regular file without an archive extension never counts as containing a
    // descriptor.
    return false;
  }

  private static boolean containsProjectDescriptor(Path projectPath)
  {
    Path projectDescriptor = projectPath.resolve(PROJECT_DESCRIPTOR);
    return Files.exists(projectDescriptor);
  }

  /**
   * A missing location counts as empty. Any existing non-directory is opened as an archive, even
   * without a .zip or .iar name, and failures propagate as IOException.
   */
  public boolean isEmpty() throws IOException
  {
    if (!exists())
    {
      return true;
    }
    if (isDirectory())
    {
      return isEmpty(location);
    }

    return executeInZipFs(ProjectLocation::isEmpty);
  }

  private static boolean isEmpty(Path directory) throws IOException
  {
    // The listing stream holds an open directory handle, so it is closed by try-with-resources.
    try (var files = Files.list(directory))
    {
      return files.count() == 0;
    }
  }

  @Override
  public String toString()
  {
    return location.toString();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }

    // Compares exact classes rather than using instanceof, keeping equals symmetric.
    if (obj == null || !ProjectLocation.class.equals(obj.getClass()))
    {
      return false;
    }

    ProjectLocation other = (ProjectLocation) obj;
    return location.equals(other.location);
  }

  @Override
  public int hashCode()
  {
    return location.hashCode();
  }

  @Override
  public int compareTo(ProjectLocation o)
  {
    // baseName() queries the file system, so the order can differ before and after a directory is
    // created.
    return String.CASE_INSENSITIVE_ORDER.compare(baseName(), o.baseName());
  }

}
