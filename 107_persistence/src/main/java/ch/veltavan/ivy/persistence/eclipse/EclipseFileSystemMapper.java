/*
 * Translates Eclipse resources into the resource model of their project's own file system: ivy
 * archive projects are read from a zip-based file system, others from their directory, and
 * project-relative segments become the path.
 */
package ch.veltavan.ivy.persistence.eclipse;

import ch.veltavan.ivy.persistence.ivyarchive.IvyArchiveUtils;
import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.FileSystem;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;
import ch.veltavan.util.io.resource.nio.NioFileSystemProvider;

import java.nio.file.Path;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Maps Eclipse resources to the resources of the file system of their project.
 */
public final class EclipseFileSystemMapper
{
  private EclipseFileSystemMapper()
  {
  }

  public static FolderResource toFolder(IFolder folder)
  {
    return root(folder.getProject()).folder(FilePath.of(folder.getProjectRelativePath().segments()));
  }

  /**
   * @return the folder if the resource is a project or a folder, else the file
   */
  public static Resource toResource(IResource resource)
  {
    FilePath path = FilePath.of(resource.getProjectRelativePath().segments());
    FolderResource root = root(resource.getProject());
    if (resource.getType() == IResource.FILE)
    {
      return root.file(path);
    }
    // A project, or any resource with an empty project-relative path, maps to the root itself
    // rather than to a folder with an empty path.
    return path.equals(FilePath.EMPTY) ? root : root.folder(path);
  }

  private static FolderResource root(IProject project)
  {
    FileSystem fileSystem;
    // The root is built from the project's location on each call.
    if (IvyArchiveUtils.isIvyArchiveProject(project))
    {
      // For an ivy archive project, the archive file found from the project's location URI is
      // opened as the file system.
      fileSystem = NioFileSystemProvider.createZipBased(IvyArchiveUtils.getIvyArchiveFile(project.getLocationURI()));
    }
    else
    {
      fileSystem = NioFileSystemProvider.create(Path.of(project.getLocationURI()));
    }
    return fileSystem.root();
  }
}
