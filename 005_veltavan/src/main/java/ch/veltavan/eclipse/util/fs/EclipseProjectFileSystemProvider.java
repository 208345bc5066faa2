package ch.veltavan.eclipse.util.fs;

import ch.veltavan.util.io.resource.FileSystem;
import ch.veltavan.util.io.resource.FileSystemProvider;
import ch.veltavan.util.io.resource.nio.NioFileSystemProvider;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Gives file system access to the content of an Eclipse project, rooted at the project's folder.
 */
public final class EclipseProjectFileSystemProvider implements FileSystemProvider
{
  private EclipseProjectFileSystemProvider()
  {
  }

  /**
   * @return a file system on the project's location on disk; changes made through it are not known
   *         to the workspace until it is refreshed
   * @throws IllegalArgumentException if the project has no location on disk
   */
  public static FileSystem create(IProject project)
  {
    IPath location = project.getLocation();
    if (location == null)
    {
      throw new IllegalArgumentException("Project " + project.getName() + " has no location on disk");
    }
    return NioFileSystemProvider.create(location.toFile().toPath());
  }
}
