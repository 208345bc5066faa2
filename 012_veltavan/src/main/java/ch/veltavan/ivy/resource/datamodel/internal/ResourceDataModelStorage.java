/*
 * Wraps one Eclipse workspace resource as a data model storage and passes most calls (name,
 * markers, modification stamp, existence, refresh, delete, paths) straight to it. The constructor
 * reads the resource's project once and maps it to the project model, and later calls reuse both.
 * resource() finds the same project-relative path in that model's file system. Equality and
 * hashing depend only on the wrapped resource.
 */
package ch.veltavan.ivy.resource.datamodel.internal;

import ch.veltavan.ivy.persistence.filesystem.ProjectMapper;
import ch.veltavan.ivy.persistence.ivyarchive.IvyArchiveUtils;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.io.resource.Resource;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;

public abstract class ResourceDataModelStorage implements IDataModelStorage
{
  private final IResource resource;

  private final IProject eclipseProject;

  private final Project project;

  /**
   * The resource must not be null because its project is read at once, and the mapped project is
   * fixed for this object's lifetime.
   */
  ResourceDataModelStorage(IResource resource)
  {
    this.resource = resource;
    this.eclipseProject = resource.getProject();
    this.project = ProjectMapper.from(eclipseProject);
  }

  @Override
  public IResource getResource()
  {
    return resource;
  }

  @Override
  public Resource resource()
  {
    // Walks the project-relative path segments from the model's root, e.g. "src/a.txt" becomes
    // ["src", "a.txt"]; it gives null when nothing matches, while getResource always returns the
    // workspace handle.
    return project.fs().root().findResource(this.resource.getProjectRelativePath().segments()).orElse(null);
  }

  @Override
  public boolean isResource()
  {
    return true;
  }

  @Override
  public String getName()
  {
    return resource.getName();
  }

  @Override
  public boolean isReadOnly()
  {
    // Eclipse returns null attributes for a resource that does not exist, so such a resource
    // counts as writable.
    var attributes = resource.getResourceAttributes();
    return attributes != null && attributes.isReadOnly();
  }

  @Override
  public long getModificationStamp()
  {
    return resource.getModificationStamp();
  }

  @Override
  public boolean isSynchronized(int depth)
  {
    return resource.isSynchronized(depth);
  }

  @Override
  public void deleteMarkers(String type, boolean includeSubtypes, int depth) throws CoreException
  {
    resource.deleteMarkers(type, includeSubtypes, depth);
  }

  @Override
  public boolean exists()
  {
    return resource.exists();
  }

  @Override
  public boolean isImmutable()
  {
    // Immutability comes from the owning project being an archive project, not from the file's
    // read-only flag.
    return IvyArchiveUtils.isIvyArchiveProject(resource.getProject());
  }

  @Override
  public IMarker createMarker(String type) throws CoreException
  {
    return resource.createMarker(type);
  }

  @Override
  public IMarker[] findMarkers(String type, boolean includeSubtypes, int depth) throws CoreException
  {
    return resource.findMarkers(type, includeSubtypes, depth);
  }

  @Override
  public void refreshLocal(int depth) throws CoreException
  {
    // A fresh NullProgressMonitor runs the refresh without progress reporting or cancellation.
    resource.refreshLocal(depth, new NullProgressMonitor());
  }

  @Override
  public boolean equals(Object obj)
  {
    // Two storages from different subclasses are equal when they wrap the same resource, which
    // matches hashCode.
    if (obj instanceof ResourceDataModelStorage)
    {
      return resource.equals(((ResourceDataModelStorage) obj).resource);
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return resource.hashCode();
  }

  @Override
  public String toString()
  {
    return resource.toString();
  }

  @Override
  public IPath getFullPath()
  {
    return resource.getFullPath();
  }

  @Override
  public IPath getProjectRelativePath()
  {
    return resource.getProjectRelativePath();
  }

  @Override
  public IProject getProject()
  {
    return eclipseProject;
  }

  @Override
  public Project project()
  {
    return project;
  }

  @Override
  public void delete(boolean force) throws CoreException
  {
    resource.delete(force, new NullProgressMonitor());
  }

  @Override
  public IStorage getStorage()
  {
    // Callers get an exception on every call, so they must not expect a stream-backed storage from
    // this type.
    throw new IvyRuntimeException("Not implemented for ResourceDataModelStorage");
  }
}
