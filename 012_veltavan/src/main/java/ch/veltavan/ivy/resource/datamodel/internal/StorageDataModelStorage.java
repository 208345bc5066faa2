/*
 * Adapts a plain Eclipse IStorage, such as an entry in an archive, to the data model storage
 * interface in read-only form. Name, contents, full path and read-only flag come from the storage.
 * The caller supplies the project, which is also mapped once to the project model. Resource
 * queries get fixed answers: it always exists, is immutable and synchronized, and has stamp 0.
 * Writing, deleting, and asking for the resource or a project-relative path throw
 * IvyRuntimeException, and markers are handed out but never kept.
 */
package ch.veltavan.ivy.resource.datamodel.internal;

import ch.veltavan.ivy.persistence.filesystem.ProjectMapper;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.io.resource.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * {@link IDataModelStorage} implementation for the non-resource and non-file use case (e.g. archive files)
 * 
 */
class StorageDataModelStorage implements IDataModelStorage
{

  private final IStorage storage;
  /**
   * A zero-length array cannot be changed, so every findMarkers call can share this instance.
   */
  private static final IMarker[] EMPTY_MARKERS = new IMarker[0];
  private final IProject eclipseProject;
  private final Project project;

  StorageDataModelStorage(IStorage storage, IProject project)
  {
    this.storage = storage;
    this.eclipseProject = project;
    // Mapped once here, so project() returns the same object for the life of this storage.
    this.project = ProjectMapper.from(eclipseProject);
  }

  @Override
  public InputStream getContents() throws CoreException
  {
    return storage.getContents();
  }

  @Override
  public String getName()
  {
    return storage.getName();
  }

  @Override
  public boolean isReadOnly()
  {
    return storage.isReadOnly();
  }

  @Override
  public boolean isResource()
  {
    return false;
  }

  @Override
  public IResource getResource()
  {
    // Callers must check isResource first, since this storage never has a workspace resource.
    throw new IvyRuntimeException("Storage is not a resource");
  }

  @Override
  public Resource resource()
  {
    throw new IvyRuntimeException("Storage is not a resource");
  }

  @Override
  public boolean isFile()
  {
    return false;
  }

  @Override
  @SuppressWarnings("deprecation")
  public long getModificationStamp()
  {
    // A constant stamp, so comparing stamps never shows a change.
    return 0L;
  }

  @Override
  public boolean isSynchronized(int depth)
  {
    // The depth is ignored, as there is no workspace copy to fall out of sync with.
    return true;
  }

  /**
   * Nothing to delete, because no markers are ever stored.
   */
  @Override
  public void deleteMarkers(String type, boolean includeSubtypes, int depth) throws CoreException
  {
  }

  @Override
  public boolean isImmutable()
  {
    return true;
  }

  @Override
  public boolean exists()
  {
    return true;
  }

  @Override
  public void setContents(InputStream source) throws CoreException
  {
    throw new IvyRuntimeException("Cannot set content to storage");
  }

  @Override
  public IMarker createMarker(String type)
  {
    // The returned marker only remembers its type; it is not attached to any resource, and
    // findMarkers will not return it.
    return new DummyMarker(type);
  }

  @Override
  public IMarker[] findMarkers(String type, boolean includeSubtype, int depth)
  {
    // Always empty, whatever type, subtype flag or depth is asked for, since created markers are
    // never recorded.
    return EMPTY_MARKERS;
  }

  /**
   * No workspace state exists to refresh.
   */
  @Override
  public void refreshLocal(int depth)
  {
  }

  @Override
  public boolean equals(Object obj)
  {
    // Equality and hash code rest on the wrapped storage alone, so two wrappers of equal storages
    // are equal even if they were built with different projects.
    if (obj instanceof StorageDataModelStorage)
    {
      StorageDataModelStorage modelStorage = (StorageDataModelStorage)obj;
      return storage.equals(modelStorage.storage);
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return storage.hashCode();
  }

  @Override
  public String toString()
  {
    return storage.toString();
  }

  @Override
  public IPath getFullPath()
  {
    return storage.getFullPath();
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
    throw new IvyRuntimeException("Cannot delete storage");
  }

  @Override
  public OutputStream getContentOutputStream() throws IOException
  {
    throw new IvyRuntimeException("Cannot set content to a storage");
  }

  @Override
  public IPath getProjectRelativePath()
  {
    throw new IvyRuntimeException("Cannot get project relative path of a storage");
  }

  /**
   * Unattached marker holding only its type. It reports that it does not exist, answers every
   * attribute query with null, 0, false or an empty result, and discards every attribute that is
   * set.
   */
  private static class DummyMarker implements IMarker
  {

    @Override
    public <T> T getAdapter(Class<T> adapter)
    {
      return null;
    }

    @Override
    public void delete() throws CoreException
    {
    }

    @Override
    public boolean exists()
    {
      return false;
    }

    @Override
    public Object getAttribute(String attributeName) throws CoreException
    {
      return null;
    }

    @Override
    public int getAttribute(String attributeName, int defaultValue)
    {
      // The default value passed in is ignored, and 0 comes back for any attribute name; the
      // String and boolean variants likewise return null and false.
      return 0;
    }

    @Override
    public String getAttribute(String attributeName, String defaultValue)
    {
      return null;
    }

    @Override
    public boolean getAttribute(String attributeName, boolean defaultValue)
    {
      return false;
    }

    @Override
    public Map<String, Object> getAttributes() throws CoreException
    {
      return Collections.emptyMap();
    }

    @Override
    public Object[] getAttributes(String[] attributeNames) throws CoreException
    {
      return new Object[0];
    }

    @Override
    public long getCreationTime() throws CoreException
    {
      return 0;
    }

    @Override
    public long getId()
    {
      return 0;
    }

    @Override
    public IResource getResource()
    {
      return null;
    }

    @Override
    public String getType() throws CoreException
    {
      return type;
    }

    @Override
    public boolean isSubtypeOf(String superType) throws CoreException
    {
      return false;
    }

    @Override
    public void setAttribute(String attributeName, int value) throws CoreException
    {
    }

    @Override
    public void setAttribute(String attributeName, Object value) throws CoreException
    {
    }

    @Override
    public void setAttribute(String attributeName, boolean value) throws CoreException
    {
    }

    @Override
    public void setAttributes(String[] attributeNames, Object[] values) throws CoreException
    {
    }

    @Override
    public void setAttributes(Map<String, ? extends Object> attributes) throws CoreException
    {
    }

    /**
     * Set once in the constructor, this is the only state the marker has.
     */
    private final String type;

    public DummyMarker(String type)
    {
      this.type = type;
    }

  }

  @Override
  public IStorage getStorage()
  {
    return storage;
  }

}
