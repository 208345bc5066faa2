package ch.veltavan.ivy.persistence.filesystem.internal;

import ch.veltavan.ivy.persistence.filesystem.FileSystemResourcePersistencyService;
import ch.veltavan.ivy.persistence.filesystem.NioFileSystem;
import ch.veltavan.log.Logger;
import ch.veltavan.util.adapter.IvyAdapterManager;

import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.ReadOnlyFileSystemException;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.util.Comparator;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * {@link IResource} that is a file or directory on a Java file system. The handle holds the full
 * workspace path, which starts with the project name, and the path on the file system. Markers,
 * history and team attributes are not kept.
 */
public abstract class FileSystemResource implements IResource
{
  protected static final Logger LOGGER = Logger.getPackageLogger(FileSystemResource.class);

  private final IPath path;
  /** Path on the file system; of a zip file system it may belong to an earlier, closed instance. */
  protected Path nioPath;
  private final FileSystemResourcePersistencyService service;

  FileSystemResource(IPath _path, Path _file, FileSystemResourcePersistencyService _service)
  {
    this.path = _path.makeAbsolute();
    this.nioPath = _file;
    this.service = _service;
  }

  /**
   * @return the path on the file system, in the current instance of a zip file system
   */
  public Path getFileSystemHandle()
  {
    return NioFileSystem.current(nioPath);
  }

  protected void updateFileSystemHandle(Path newPath)
  {
    this.nioPath = newPath;
  }

  protected FileSystemResourcePersistencyService getFileSystemResourcePersistencyService()
  {
    return service;
  }

  /**
   * Called when a write fails because the resource is in a read-only file system, e.g. an archive
   * that is opened read-only.
   */
  protected void handleFailingWriteAccess(ReadOnlyFileSystemException ex) throws CoreException
  {
    throw CoreExceptionFactory.create("Cannot write '" + getFullPath() + "', its project is read-only");
  }

  /**
   * Marks the resource as changed by setting its file time to now, or one millisecond after its
   * former time if that is not earlier.
   */
  protected void increaseModificationStamp() throws CoreException
  {
    try
    {
      Path handle = getFileSystemHandle();
      long before = Files.getLastModifiedTime(handle).toMillis();
      long now = Math.max(System.currentTimeMillis(), before + 1);
      Files.setLastModifiedTime(handle, FileTime.fromMillis(now));
    }
    catch (ReadOnlyFileSystemException ex)
    {
      handleFailingWriteAccess(ex);
    }
    catch (IOException ex)
    {
      throw CoreExceptionFactory.create(ex);
    }
  }

  @Override
  public void accept(IResourceVisitor visitor) throws CoreException
  {
    accept(visitor, DEPTH_INFINITE, NONE);
  }

  @Override
  public void accept(IResourceVisitor visitor, int depth, boolean includePhantoms) throws CoreException
  {
    accept(visitor, depth, NONE);
  }

  @Override
  public void accept(IResourceVisitor visitor, int depth, int memberFlags) throws CoreException
  {
    visitor.visit(this);
  }

  @Override
  public void accept(IResourceProxyVisitor visitor, int memberFlags) throws CoreException
  {
    visitor.visit(createProxy());
  }

  @Override
  public void accept(IResourceProxyVisitor visitor, int depth, int memberFlags) throws CoreException
  {
    accept(visitor, memberFlags);
  }

  @Override
  public void clearHistory(IProgressMonitor monitor) throws CoreException
  {
    // no history is kept
  }

  @Override
  public boolean contains(ISchedulingRule rule)
  {
    if (this == rule)
    {
      return true;
    }
    return rule instanceof IResource resource && path.isPrefixOf(resource.getFullPath());
  }

  @Override
  public boolean isConflicting(ISchedulingRule rule)
  {
    if (!(rule instanceof IResource resource))
    {
      return false;
    }
    IPath other = resource.getFullPath();
    return path.isPrefixOf(other) || other.isPrefixOf(path);
  }

  @Override
  public void copy(IPath destination, boolean force, IProgressMonitor monitor) throws CoreException
  {
    copy(destination, force ? FORCE : NONE, monitor);
  }

  /**
   * Copies the file or the directory with all it contains. A relative destination is taken as
   * relative to the parent of this resource.
   */
  @Override
  public void copy(IPath destination, int updateFlags, IProgressMonitor monitor) throws CoreException
  {
    Path source = getFileSystemHandle();
    Path target = toTarget(destination);
    try (Stream<Path> paths = Files.walk(source))
    {
      for (Path from : (Iterable<Path>) paths::iterator)
      {
        Path to = target.resolve(source.relativize(from).toString());
        if (Files.isDirectory(from))
        {
          Files.createDirectories(to);
        }
        else
        {
          Files.createDirectories(to.getParent());
          Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
    catch (ReadOnlyFileSystemException ex)
    {
      handleFailingWriteAccess(ex);
    }
    catch (IOException ex)
    {
      throw CoreExceptionFactory.create(ex);
    }
  }

  @Override
  public void copy(IProjectDescription description, boolean force, IProgressMonitor monitor) throws CoreException
  {
    throw CoreExceptionFactory.createNotImplemented();
  }

  @Override
  public void copy(IProjectDescription description, int updateFlags, IProgressMonitor monitor) throws CoreException
  {
    throw CoreExceptionFactory.createNotImplemented();
  }

  /**
   * @return the file system path of a workspace path: an absolute one starts with a project name,
   *         a relative one is relative to the parent of this resource
   */
  private Path toTarget(IPath destination)
  {
    if (destination.isAbsolute())
    {
      IProject project = service.getEclipseProject(destination.segment(0));
      if (project == null)
      {
        throw new IllegalArgumentException("Unknown project of path " + destination);
      }
      Path projectRoot = ((FileSystemResource) project).getFileSystemHandle();
      return destination.segmentCount() == 1 ? projectRoot : projectRoot.resolve(destination.removeFirstSegments(1).toString());
    }
    return getFileSystemHandle().resolveSibling(destination.toString());
  }

  @Override
  public IMarker createMarker(String type) throws CoreException
  {
    return new FileSystemMaker();
  }

  @Override
  public IResourceProxy createProxy()
  {
    return new IResourceProxy()
      {
        @Override
        public long getModificationStamp()
        {
          return FileSystemResource.this.getModificationStamp();
        }

        @Override
        public String getName()
        {
          return FileSystemResource.this.getName();
        }

        @Override
        public Object getSessionProperty(QualifiedName key)
        {
          return service.getSessionProperties(path).get(key);
        }

        @Override
        public int getType()
        {
          return FileSystemResource.this.getType();
        }

        @Override
        public boolean isAccessible()
        {
          return FileSystemResource.this.isAccessible();
        }

        @Override
        public boolean isDerived()
        {
          return false;
        }

        @Override
        public boolean isHidden()
        {
          return false;
        }

        @Override
        public boolean isLinked()
        {
          return false;
        }

        @Override
        public boolean isPhantom()
        {
          return false;
        }

        @Override
        public boolean isTeamPrivateMember()
        {
          return false;
        }

        @Override
        public IPath requestFullPath()
        {
          return path;
        }

        @Override
        public IResource requestResource()
        {
          return FileSystemResource.this;
        }
      };
  }

  @Override
  public void delete(boolean force, IProgressMonitor monitor) throws CoreException
  {
    delete(force ? FORCE : NONE, monitor);
  }

  /**
   * Deletes the file or the directory with all it contains. A resource that does not exist is
   * ignored.
   */
  @Override
  public void delete(int updateFlags, IProgressMonitor monitor) throws CoreException
  {
    Path handle = getFileSystemHandle();
    if (!Files.exists(handle))
    {
      return;
    }
    try (Stream<Path> paths = Files.walk(handle))
    {
      for (Path toDelete : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator)
      {
        Files.delete(toDelete);
      }
    }
    catch (ReadOnlyFileSystemException ex)
    {
      handleFailingWriteAccess(ex);
    }
    catch (IOException ex)
    {
      throw CoreExceptionFactory.create(ex);
    }
  }

  @Override
  public void deleteMarkers(String type, boolean includeSubtypes, int depth) throws CoreException
  {
    // no markers are kept
  }

  @Override
  public boolean exists()
  {
    return Files.exists(getFileSystemHandle());
  }

  @Override
  public IMarker findMarker(long id) throws CoreException
  {
    return null;
  }

  @Override
  public IMarker[] findMarkers(String type, boolean includeSubtypes, int depth) throws CoreException
  {
    return new IMarker[0];
  }

  @Override
  public int findMaxProblemSeverity(String type, boolean includeSubtypes, int depth) throws CoreException
  {
    return -1;
  }

  @Override
  public <T> T getAdapter(Class<T> adapter)
  {
    // as a platform object does: else the adaptations registered with the adapter manager
    return adapter.isInstance(this) ? adapter.cast(this) : IvyAdapterManager.getAdapterManager().getAdapter(this, adapter);
  }

  @Override
  public String getFileExtension()
  {
    return path.getFileExtension();
  }

  @Override
  public IPath getFullPath()
  {
    return path;
  }

  @Override
  public long getLocalTimeStamp()
  {
    return getModificationStamp();
  }

  /**
   * @return the location in the local file system, or null if the resource is in a zip file
   */
  @Override
  public IPath getLocation()
  {
    Path handle = getFileSystemHandle();
    if (handle.getFileSystem() != FileSystems.getDefault())
    {
      return null;
    }
    return org.eclipse.core.runtime.Path.fromOSString(handle.toAbsolutePath().toString());
  }

  @Override
  public URI getLocationURI()
  {
    return getFileSystemHandle().toUri();
  }

  @Override
  public IMarker getMarker(long id)
  {
    return new FileSystemMaker();
  }

  /**
   * @return the time the file was last changed, or {@link #NULL_STAMP} if it does not exist
   */
  @Override
  public long getModificationStamp()
  {
    try
    {
      return Files.getLastModifiedTime(getFileSystemHandle()).toMillis();
    }
    catch (IOException ex)
    {
      return NULL_STAMP;
    }
  }

  @Override
  public String getName()
  {
    return path.lastSegment();
  }

  /**
   * @return the folder or project that contains this resource; a project has none
   */
  @Override
  public IContainer getParent()
  {
    if (path.segmentCount() <= 1)
    {
      return null;
    }
    if (path.segmentCount() == 2)
    {
      return getProject();
    }
    return new FileSystemFolder(path.removeLastSegments(1), getFileSystemHandle().getParent(), service);
  }

  @Override
  public IPathVariableManager getPathVariableManager()
  {
    return null;
  }

  @Override
  public Map<QualifiedName, String> getPersistentProperties() throws CoreException
  {
    return Map.copyOf(service.getPersistentProperties(path));
  }

  @Override
  public String getPersistentProperty(QualifiedName key) throws CoreException
  {
    return service.getPersistentProperties(path).get(key);
  }

  @Override
  public IProject getProject()
  {
    return service.getEclipseProject(path.segment(0));
  }

  @Override
  public IPath getProjectRelativePath()
  {
    return path.removeFirstSegments(1);
  }

  @Override
  public IPath getRawLocation()
  {
    return getLocation();
  }

  @Override
  public URI getRawLocationURI()
  {
    return getLocationURI();
  }

  @Override
  public ResourceAttributes getResourceAttributes()
  {
    if (!exists())
    {
      return null;
    }
    ResourceAttributes attributes = new ResourceAttributes();
    attributes.setReadOnly(isReadOnly());
    return attributes;
  }

  @Override
  public Map<QualifiedName, Object> getSessionProperties() throws CoreException
  {
    return Map.copyOf(service.getSessionProperties(path));
  }

  @Override
  public Object getSessionProperty(QualifiedName key) throws CoreException
  {
    return service.getSessionProperties(path).get(key);
  }

  /**
   * @return null, resources on the file system belong to no workspace
   */
  @Override
  public IWorkspace getWorkspace()
  {
    return null;
  }

  @Override
  public boolean isAccessible()
  {
    return exists();
  }

  @Override
  public boolean isDerived()
  {
    return false;
  }

  @Override
  public boolean isDerived(int options)
  {
    return false;
  }

  @Override
  public boolean isHidden()
  {
    return false;
  }

  @Override
  public boolean isHidden(int options)
  {
    return false;
  }

  @Override
  public boolean isLinked()
  {
    return false;
  }

  @Override
  public boolean isLinked(int options)
  {
    return false;
  }

  @Override
  public boolean isVirtual()
  {
    return false;
  }

  @Override
  @Deprecated
  public boolean isLocal(int depth)
  {
    return exists();
  }

  @Override
  public boolean isPhantom()
  {
    return false;
  }

  @Override
  @Deprecated
  public boolean isReadOnly()
  {
    return NioFileSystem.isReadOnly(getFileSystemHandle());
  }

  @Override
  public boolean isSynchronized(int depth)
  {
    // the file system is read directly, so there is nothing to get out of sync
    return true;
  }

  @Override
  public boolean isTeamPrivateMember()
  {
    return false;
  }

  @Override
  public boolean isTeamPrivateMember(int options)
  {
    return false;
  }

  @Override
  public void move(IPath destination, boolean force, IProgressMonitor monitor) throws CoreException
  {
    move(destination, force ? FORCE : NONE, monitor);
  }

  /**
   * Moves the file or the directory with all it contains. A relative destination is taken as
   * relative to the parent of this resource.
   */
  @Override
  public void move(IPath destination, int updateFlags, IProgressMonitor monitor) throws CoreException
  {
    Path target = toTarget(destination);
    try
    {
      Files.createDirectories(target.getParent());
      Files.move(getFileSystemHandle(), target);
    }
    catch (ReadOnlyFileSystemException ex)
    {
      handleFailingWriteAccess(ex);
    }
    catch (IOException ex)
    {
      throw CoreExceptionFactory.create(ex);
    }
  }

  @Override
  public void move(IProjectDescription description, boolean force, boolean keepHistory, IProgressMonitor monitor)
          throws CoreException
  {
    throw CoreExceptionFactory.createNotImplemented();
  }

  @Override
  public void move(IProjectDescription description, int updateFlags, IProgressMonitor monitor) throws CoreException
  {
    throw CoreExceptionFactory.createNotImplemented();
  }

  @Override
  public void refreshLocal(int depth, IProgressMonitor monitor) throws CoreException
  {
    // the file system is read directly, so there is nothing to refresh
  }

  @Override
  public void revertModificationStamp(long value) throws CoreException
  {
    setLocalTimeStamp(value);
  }

  @Override
  @Deprecated
  public void setDerived(boolean isDerived) throws CoreException
  {
    // derived flags are not kept
  }

  @Override
  public void setDerived(boolean isDerived, IProgressMonitor monitor) throws CoreException
  {
    // derived flags are not kept
  }

  @Override
  public void setHidden(boolean isHidden) throws CoreException
  {
    // hidden flags are not kept
  }

  @Override
  @Deprecated
  public void setLocal(boolean flag, int depth, IProgressMonitor monitor) throws CoreException
  {
    // resources on the file system are always local
  }

  @Override
  public long setLocalTimeStamp(long value) throws CoreException
  {
    try
    {
      Files.setLastModifiedTime(getFileSystemHandle(), FileTime.fromMillis(value));
      return getModificationStamp();
    }
    catch (ReadOnlyFileSystemException ex)
    {
      handleFailingWriteAccess(ex);
      return getModificationStamp();
    }
    catch (IOException ex)
    {
      throw CoreExceptionFactory.create(ex);
    }
  }

  @Override
  public void setPersistentProperty(QualifiedName key, String value) throws CoreException
  {
    if (value == null)
    {
      service.getPersistentProperties(path).remove(key);
    }
    else
    {
      service.getPersistentProperties(path).put(key, value);
    }
  }

  @Override
  @Deprecated
  public void setReadOnly(boolean readOnly)
  {
    NioFileSystem.makeReadOnly(getFileSystemHandle(), readOnly);
  }

  @Override
  public void setResourceAttributes(ResourceAttributes attributes) throws CoreException
  {
    setReadOnly(attributes.isReadOnly());
  }

  @Override
  public void setSessionProperty(QualifiedName key, Object value) throws CoreException
  {
    if (value == null)
    {
      service.getSessionProperties(path).remove(key);
    }
    else
    {
      service.getSessionProperties(path).put(key, value);
    }
  }

  @Override
  public void setTeamPrivateMember(boolean isTeamPrivate) throws CoreException
  {
    // team flags are not kept
  }

  @Override
  public void touch(IProgressMonitor monitor) throws CoreException
  {
    increaseModificationStamp();
  }

  /**
   * Resources are equal if they are of the same type and have the same full path.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    return obj instanceof FileSystemResource other && getType() == other.getType() && path.equals(other.path);
  }

  @Override
  public int hashCode()
  {
    return path.hashCode();
  }

  @Override
  public String toString()
  {
    return getClass().getSimpleName() + "[" + path + " -> " + nioPath + "]";
  }
}
