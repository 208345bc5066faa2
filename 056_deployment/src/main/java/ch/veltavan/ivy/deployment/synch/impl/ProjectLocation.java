/*
 * Wraps one filesystem path of an ivy project, which may be a plain directory or a .zip/.iar
 * archive, and answers questions about it. Queries read the disk at call time, so results such as
 * isDirectory and baseName change as the location is created or deleted. Archive contents are
 * inspected by running a static helper inside a zip file system through executeInZipFs. Equality
 * and hashing use the path, while ordering compares base names case-insensitively.
 */
package ch.veltavan.ivy.deployment.synch.impl;

import ch.veltavan.api.API;
import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.persistence.filesystem.ZipFs;
import ch.veltavan.ivy.persistence.ivyarchive.IvyArchiveUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.ProviderNotFoundException;
import java.util.stream.Stream;

public final class ProjectLocation implements Comparable<ProjectLocation>
{
  /**
   * Matched against the file name alone, so parent directories never affect isZip or isIar.
   */
  private static final PathMatcher ZIP_EXTENSION = FileSystems.getDefault().getPathMatcher("glob:*.zip");
  private static final PathMatcher IAR_EXTENSION = FileSystems.getDefault().getPathMatcher("glob:*.iar");
  private static final String PROJECT_DESCRIPTOR = ".project";
  private final Path location;

  public ProjectLocation(Path location)
  {
    API.checkParameterNotNull(location, "location");
    this.location = location;
  }

  public ProjectLocation(String location)
  {
    this(Path.of(location));
  }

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
    return Files.exists(this.location);
  }

  public boolean isDirectory()
  {
    return Files.isDirectory(this.location);
  }

  public boolean isFile()
  {
    return Files.isRegularFile(this.location);
  }

  public boolean isIarOrZip()
  {
    return isIar() || isZip();
  }

  public boolean isZip()
  {
    return ZIP_EXTENSION.matches(this.location.getFileName());
  }

  public boolean isIar()
  {
    return IAR_EXTENSION.matches(this.location.getFileName());
  }

  public String name()
  {
    return this.location.getFileName().toString();
  }

  /**
   * Depends on disk state: an existing directory keeps its full name, while anything else,
   * including a directory that was just deleted, goes through PathUtils.toBasename.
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
    return this.location;
  }

  public File file()
  {
    return path().toFile();
  }

  /**
   * Does nothing if something already exists at the path. An archive name yields a new empty
   * archive, which the try block closes at once. Any other name creates the directory together
   * with its parents.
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
      }
    }
    else
    {
      Files.createDirectories(path());
    }
  }

  public <T> T executeInZipFs(ZipFs.FileSystemExecutable<T> executable) throws IOException
  {
    return ZipFs.executeInZipFs(file(), executable);
  }

  /**
   * Example: an existing directory /apps/demo gives /apps/demo.iar in the same parent.
   */
  public ProjectLocation toIar()
  {
    return new ProjectLocation(path().getParent().resolve(this.baseName() + ".iar"));
  }

  public ProjectLocation toDirectory()
  {
    return new ProjectLocation(path().getParent().resolve(baseName()));
  }

  /**
   * Keeps the last three name elements joined with '/'. For example, /data/apps/App/demo/1 has
   * five elements, so startPos is 2 and the result is App/demo/1. Shorter paths are kept whole,
   * without their root.
   */
  public String applicationsDirectionRelativePath()
  {
		int startPos = Math.max(this.location.getNameCount() - 3, 0);
	  String relativePath = this.location.subpath(startPos, location.getNameCount()).toString();
    return relativePath.replace(File.separatorChar, '/');
  }

  public boolean containsProjectDescriptor()
  {
    if(!exists())
    {
      return false;
    }
    if (isDirectory())
    {
      return containsProjectDescriptor(this.location);
    }
    if (isIarOrZip())
    {
      // An archive that cannot be opened as a zip file system, or that fails while being read, is
      // reported as having no descriptor.
      try
      {
        return executeInZipFs(ProjectLocation::containsProjectDescriptor);
      }
      catch (IOException | ProviderNotFoundException ex)
      {// ignore
      }
    }
    return false;
  }

  private static boolean containsProjectDescriptor(Path projectPath)
  {
    // Checks for .project at the root first, then under the nested project root that
    // IvyArchiveUtils derives from the same path.
    Path projectDescriptor = projectPath.resolve(PROJECT_DESCRIPTOR);
    if (Files.exists(projectDescriptor))
    {
      return true;
    }
    projectDescriptor = IvyArchiveUtils.nestedProjectRoot(projectPath).resolve(PROJECT_DESCRIPTOR);
    return Files.exists(projectDescriptor);
  }

  public boolean isEmpty() throws IOException
  {
    if (!exists())
    {
      return true;
    }
    if (isDirectory())
    {
      return isEmpty(this.location);
    }
    // Any existing non-directory is opened as an archive, whatever its extension.
    return executeInZipFs(ProjectLocation::isEmpty);
  }

  private static boolean isEmpty(Path directory) throws IOException
  {
    try (Stream<Path> entries = Files.list(directory))
    {
      return entries.count() == 0;
    }
  }

  @Override
  public String toString()
  {
    return this.location.toString();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    
    // Requires the exact class and compares paths with Path.equals, which does not normalize, so
    // /a/b and /a/./b are not equal.
    if (obj == null || !ProjectLocation.class.equals(obj.getClass()))
    {
      return false;
    }
    ProjectLocation other = (ProjectLocation) obj;
    return this.location.equals(other.location);
  }

  @Override
  public int hashCode()
  {
    return this.location.hashCode();
  }

  @Override
  public int compareTo(ProjectLocation location)
  {
    // Compares by base name only, so different paths can sort as equal; baseName reads the disk
    // for each side.
    return String.CASE_INSENSITIVE_ORDER.compare(baseName(), location.baseName());
  }

}
