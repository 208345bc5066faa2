package ch.veltavan.eclipse.util.fs;

import ch.veltavan.ivy.persistence.filesystem.FileSystemResourcePersistencyService;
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
   * @return a file system on the project's location on disk, or on the root of its zip file system
   *         if it is packed (e.g. an ivy archive); changes made through it are not known to the
   *         workspace until it is refreshed
   */
  public static FileSystem create(IProject project)
  {
    IPath location = project.getLocation();
    if (location == null)
    {
      return NioFileSystemProvider.createZipBased(FileSystemResourcePersistencyService.getRootFile(project).toPath(), false);
    }
    return NioFileSystemProvider.create(location.toFile().toPath());
  }
}
