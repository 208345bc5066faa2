package ch.veltavan.ivy.resource.datamodel.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.Resource;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;

/**
 * Static factory class for creating instances of the correct {@link IDataModelStorage} implementation for a given
 * resource or non-resource use case
 * 
 */
public class DataModelStorageFactory
{

  /**
   * Creates an {@link IDataModelStorage} for a resource or a folder
   * 
   * @param resource must be a file or folder - other resource types are not supported
   * @return a newly created {@link IDataModelStorage} for the given resource
   * 
   * @throws IllegalArgumentException if the given resource is neither a file nor a folder
   */
  public static IDataModelStorage createDataModelStorage(IResource resource)
  {
    // Only FILE and FOLDER are handled. Projects, the workspace root and any other resource type
    // fall through to the exception below.
    if (resource.getType() == IResource.FILE)
    {
      return new FileDataModelStorage((IFile)resource);
    }
    else if (resource.getType() == IResource.FOLDER)
    {
      return new FolderDataModelStorage((IFolder)resource);
    }
    throw new IllegalArgumentException("Cannot create data model storage for resource of type " + resource.getType());
  }

  /**
   * Creates an {@link IDataModelStorage} for a file or folder of a project's file system: the
   * storage of the workspace resource at the same path of the project's process model version.
   */
  public static IDataModelStorage createDataModelStorage(Project project, Resource resource)
  {
    IProject eclipseProject = IProcessModelVersion.of(project).getEclipseProject();
    String path = resource.path().toString();
    return createDataModelStorage(resource instanceof FileResource ? eclipseProject.getFile(path) : eclipseProject.getFolder(path));
  }

  /**
   * Creates an {@link IDataModelStorage} storage object for non-resource use cases (e.g. archive files)
   * 
   * @param storage the underlying {@link IStorage} object
   * @return a newly created {@link IDataModelStorage} for the given storage
   */
  public static IDataModelStorage createDataModelStorage(IStorage storage, IProject project)
  {
    // An IStorage that is a workspace file gets the file-backed storage, which can be written. Any
    // other storage is wrapped read-only and tied to the given project.
    if (storage instanceof IFile)
    {
      return new FileDataModelStorage((IFile)storage);
    }
    return new StorageDataModelStorage(storage, project);
  }

}
