/*
 * Represents a workspace project whose contents live either in a plain directory or inside a zip
 * archive opened as a NIO file system, tracked through NioFileSystem by the inherited nioPath.
 * open acts only on zip file systems: it reopens a closed archive, swaps in the new handle and
 * applies the requested read/write mode, while close hands the path to NioFileSystem.close. The
 * project description is read lazily, cached in a field and handed out as clones. setDescription
 * replaces the cache, configures newly added natures and writes the result. Deleting either
 * removes the archive file or deletes the directory and unregisters the project from the
 * persistency service.
 */
package ch.veltavan.ivy.persistence.filesystem.internal;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.filesystem.FileSystemResourcePersistencyService;
import ch.veltavan.ivy.persistence.filesystem.NioFileSystem;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.ReadOnlyFileSystemException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.core.resources.IBuildConfiguration;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.content.IContentTypeMatcher;

/**
 * {@link IProject} which will be treated as Directory on a Java file system.
 * 
 */
@SuppressWarnings({"rawtypes", "restriction", "nls"})
public class FileSystemProject extends FileSystemContainer implements IProject
{
  // These are open flags for open(int, IProgressMonitor). Each is a separate bit so they can be
  // combined, and evalReadOnly decides which one wins when several are set.
  public static final int OPEN_READ_ONLY = 1 << 4;
  public static final int OPEN_WRITABLE = 1 << 5;
  public static final int OPEN_SAME_READ_WRITE_MODE = 1 << 6;
  
  // Maps a nature id to the class that configureNature instantiates when that nature is newly
  // added. Ids missing here are stored in the description but never configured. The map is filled
  // once in the static block and only read afterwards.
  private static final Map<String, String> NATURE_CLASS_NAMES = new HashMap<>();
  
  static 
  {
    NATURE_CLASS_NAMES.put("org.eclipse.jdt.core.javanature", "org.eclipse.jdt.internal.core.JavaProject");
    NATURE_CLASS_NAMES.put("ch.veltavan.ivy.project.IvyProjectNature", "ch.veltavan.ivy.project.IvyProjectNature");
    NATURE_CLASS_NAMES.put("org.eclipse.wst.common.project.facet.core.nature", "org.eclipse.wst.common.project.facet.core.internal.FacetedProjectNature");
  }
  
  // The cached description is null until getDescription reads it, and setDescription replaces it.
  // Every getDescription call returns a clone of it.
  private FileSystemProjectDescription description;

  public FileSystemProject(IPath _path, Path _file, FileSystemResourcePersistencyService _service)
  {
    super(_path, _file, _service);
  }

  @Override
  public void build(int kind, IProgressMonitor monitor) throws CoreException
  {
    throw CoreExceptionFactory.createNotImplemented();
  }

  @Override
  public void build(int kind, String builderName, Map<String, String> args, IProgressMonitor monitor) throws CoreException
  {
    throw CoreExceptionFactory.createNotImplemented();
  }

  @Override
  public void close(IProgressMonitor monitor) throws CoreException
  {
    try
    {
      NioFileSystem.close(nioPath);
    }
    catch (IOException ex)
    {
      throw CoreExceptionFactory.create(ex);
    }
  }

  public void closeSilently()
  {
    try
    {
      // A null monitor is passed, since close does not use it. Any CoreException is logged at
      // debug level and swallowed.
      close(null);
    }
    catch (CoreException ex)
    {
      LOGGER.debug("Cannot close project {0}", ex, getName());
    }
  }
  
  @Override
  public void create(IProgressMonitor monitor) throws CoreException
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    // No description is used; creating a project only creates its directory.
    create(null, monitor);
  }

  @Override
  public void create(IProjectDescription _description, IProgressMonitor monitor) throws CoreException
  {
    try
    {
      // createDirectories also creates missing parents and does nothing when the directory already
      // exists, so creating twice succeeds.
      Files.createDirectories(getFileSystemHandle());
    }
    catch (ReadOnlyFileSystemException ex)
    {
      handleFailingWriteAccess(ex);
    }
    catch (IOException ex)
    {
      throw new PersistencyException("Failed to create project ", ex);
    }
  }

  @Override
  public void create(IProjectDescription _description, int updateFlags, IProgressMonitor monitor) throws CoreException
  {
    create(_description, monitor);
  }

  @Override
  public void delete(boolean deleteContent, boolean force, IProgressMonitor monitor) throws CoreException
  {
    int updateFlags = force ? IResource.FORCE : IResource.NONE;
    // For example, deleteContent false adds NEVER_DELETE_PROJECT_CONTENT, which makes delete(int)
    // return without touching anything.
    updateFlags |= deleteContent ? IResource.ALWAYS_DELETE_PROJECT_CONTENT : IResource.NEVER_DELETE_PROJECT_CONTENT;
    delete(updateFlags, monitor);
  }

  @Override
  public void delete(int updateFlags, IProgressMonitor monitor) throws CoreException
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    // Content is kept whenever NEVER_DELETE_PROJECT_CONTENT is set, even if FORCE is set too.
    if (checkFlag(updateFlags, IResource.NEVER_DELETE_PROJECT_CONTENT))
    {
      return;
    }
    if (NioFileSystem.isZipFs(nioPath))
    {
      // The archive file is looked up while the file system is still open. The zip file system is
      // then closed and the archive file deleted; this branch does not call removeProject.
      File root = FileSystemResourcePersistencyService.getRootFile(this);
      close(monitor);
      root.delete();
    }
    else
    {
      // A directory project is deleted through the shared resource code and only then removed from
      // the service's registry by name.
      super.delete(updateFlags, monitor);
      getFileSystemResourcePersistencyService().removeProject(this.getName());
    }
  }

  @Override
  public IContentTypeMatcher getContentTypeMatcher()
  {
    return null;
  }

  @Override
  public IProjectDescription getDescription() throws CoreException
  {
    if (this.description == null)
    {
      // The first call reads the description from storage; later calls reuse the cache until
      // setDescription replaces it.
      FileSystemProjectDescription readDescription = new FileSystemProjectDescription(this);
      readDescription.read();
      this.description = readDescription;
    }
    try
    {
      // Callers receive a clone, not the cached instance.
      return (IProjectDescription) this.description.clone();
    }
    catch (CloneNotSupportedException ex)
    {
      throw EclipseUtil.createCoreException(ex);
    }
  }

  @Override
  public IFile getFile(String name)
  {
    // Resolved with resolveNio, so invalid characters in the name become '+' in the NIO path,
    // while the workspace path keeps the name as given.
    return new FileSystemFile(getFullPath().append(name), resolveNio(name), getFileSystemResourcePersistencyService());
  }

  @Override
  public IFolder getFolder(String name)
  {
    return new FileSystemFolder(getFullPath().append(name), resolveNio(name), getFileSystemResourcePersistencyService());
  }

  @Override
  public IProjectNature getNature(String natureId) throws CoreException
  {
    throw CoreExceptionFactory.createNotImplemented();
  }

  @Override
  public IProject[] getReferencedProjects()
  {
    return new IProject[0];
  }

  @Override
  public IProject[] getReferencingProjects()
  {
    return new IProject[0];
  }

  @Override
  public IPath getWorkingLocation(String id)
  {
    return null;
  }

  @SuppressWarnings("unused")
  @Override
  public boolean hasNature(String natureId)
  {
    return true;
  }

  @SuppressWarnings("unused")
  @Override
  public boolean isNatureEnabled(String natureId)
  {
    return true;
  }

  @Override
  public boolean isOpen()
  {
    return NioFileSystem.isOpen(nioPath);
  }

  @SuppressWarnings("unused")
  @Override
  public void move(IProjectDescription _description, boolean force, IProgressMonitor monitor) throws CoreException
  {
    throw CoreExceptionFactory.createNotImplemented();

  }

  @Override
  public void open(IProgressMonitor monitor) throws CoreException
  {
    // A plain open means writable: a zip file system is reopened if needed and switched to
    // read-write.
    open(OPEN_WRITABLE, monitor);
  }
    
  public void open(int updateFlags, IProgressMonitor monitor) throws CoreException
  {
    // Only zip file systems are handled; for any other path this method changes nothing.
    if (NioFileSystem.isZipFs(nioPath))
    {
      if (NioFileSystem.isClosed(nioPath))
      {
        // A closed archive is reopened before the mode is applied, so the mode acts on the new
        // handle.
        openClosedZipFs();
      }
      
      Boolean readOnly = evalReadOnly(updateFlags);
      // null means no mode flag was given, so the current mode stays.
      if (readOnly != null)
      {
        NioFileSystem.makeReadOnly(nioPath, readOnly);
      }
    }
  }

  private Boolean evalReadOnly(int updateFlags)
  {
    // The flags are checked in this order, so the first match wins. OPEN_WRITABLE | OPEN_READ_ONLY
    // (0x30) yields false, meaning writable, and OPEN_SAME_READ_WRITE_MODE combined with anything
    // keeps the current mode.
    if (checkFlag(updateFlags, OPEN_SAME_READ_WRITE_MODE))
    {
      return NioFileSystem.isReadOnly(nioPath);
    }
    else if (checkFlag(updateFlags, OPEN_WRITABLE))
    {
      return false;
    }
    else if (checkFlag(updateFlags, OPEN_READ_ONLY))
    {
      return true;
    }
    return null;
  }

  /**
   * <p>
   * Unfortunately {@link IResource} API does not has {@code contains} functionality 
   * so we deliver our own simple solution here.
   * </p>
   * @param flags
   * @param mask
   * @return true if flag is set false otherwise
   */
  private static boolean checkFlag(int flags, int mask)
  {
    // True only when every bit of mask is set in flags. For flags 0x30 it returns true with mask
    // 0x20 and false with mask 0x40.
    if ((flags & mask) == mask)
    {
      return true;
    }
    return false;
  }

  private void openClosedZipFs() throws CoreException
  {
    try
    {
      // The closed path is mapped back to its archive file and opened again, and the resulting
      // path replaces this project's handle.
      File projectRoot = NioFileSystem.toZipFile(nioPath);
      Path newPath = NioFileSystem.toPath(projectRoot);
      updateFileSystemHandle(newPath);
    }
    catch (PersistencyException ex)
    {
      throw CoreExceptionFactory.create(ex);
    }
  }  
  
  /**
   * <p>
   * Points this project to a new location. A zip file system at a different
   * location is closed first.
   * </p>
   * @param location
   */
  public void updateLocation(File location)
  {
    Path oldPath = nioPath;
    // Staying on the same archive keeps its file system open, but the handle is still replaced
    // with the path NioFileSystem returns for the location.
    if (NioFileSystem.isZipFs(oldPath) && !NioFileSystem.toZipFile(oldPath).equals(location))
    {
      this.closeSilently();
    }
    Path newPath = NioFileSystem.toPath(location);
    updateFileSystemHandle(newPath); 
  }

  @SuppressWarnings("unused")
  @Override
  public void setDescription(IProjectDescription newDecription, IProgressMonitor monitor) throws CoreException
  {
    // Old natures are read before the field is replaced, which may trigger the first read from
    // storage.
    String[] oldNatures = this.getDescription().getNatureIds();
    String[] newNatures = newDecription.getNatureIds();    
    // The new description must be a FileSystemProjectDescription, or the cast throws
    // ClassCastException. It is cached before any nature is configured and written only after all
    // of them succeed, so a failing nature leaves it cached but unwritten.
    description = (FileSystemProjectDescription) newDecription;
    
    for (String nature : newNatures)
    {
      // Only natures absent from the old description are configured; natures that were kept or
      // removed get no call.
      if (!ArrayUtils.contains(oldNatures, nature))
      {
        configureNature(nature);
      }
    }
    description.write(monitor);
  }

  private void configureNature(String natureId) throws CoreException
  {
    String natureClassName = NATURE_CLASS_NAMES.get(natureId);
    if (natureClassName != null)
    {
      try
      {
        Class<?> natureClass = Class.forName(natureClassName);
        // Reflection failures, such as a missing class or an inaccessible no-argument constructor,
        // become a CoreException.
        IProjectNature nature = (IProjectNature) natureClass.getDeclaredConstructor().newInstance();
        nature.setProject(this);
        nature.configure();
      }
      catch (ReflectiveOperationException | IllegalArgumentException | SecurityException ex)
      {
        throw EclipseUtil.createCoreException(ex);
      }
    }
  }

  @SuppressWarnings("unused")
  @Override
  public void setDescription(IProjectDescription _description, int updateFlags, IProgressMonitor monitor)
          throws CoreException
  {
    throw CoreExceptionFactory.createNotImplemented();
  }

  @Override
  public int getType()
  {
    return PROJECT;
  }

  @Override
  public void setResourceAttributes(ResourceAttributes attributes)
  {
    // Only the read-only attribute is applied, to the file system at nioPath.
    NioFileSystem.makeReadOnly(nioPath, attributes.isReadOnly());
  }

  @Override
  public IPath getRawLocation()
  {
    return null;
  }

  /**
   * Once {@code updateLocation(File)} can be used lastSegment may not reflect the
   * correct project name.
   *  
   * @return project name as it is known in eclipse workspace
   */
  @Override
  public String getName()
  {
    return getFullPath().segment(0);
  }

  @SuppressWarnings("unused")
  @Override
  public void build(IBuildConfiguration config, int kind, IProgressMonitor monitor) throws CoreException
  {
    throw CoreExceptionFactory.createNotImplemented();
  }

  @Override
  public IBuildConfiguration getActiveBuildConfig() throws CoreException
  {
    throw CoreExceptionFactory.createNotImplemented();
  }

  @SuppressWarnings("unused")
  @Override
  public IBuildConfiguration getBuildConfig(String configName) throws CoreException
  {
    throw CoreExceptionFactory.createNotImplemented();
  }

  @Override
  public IBuildConfiguration[] getBuildConfigs() throws CoreException
  {
    throw CoreExceptionFactory.createNotImplemented();
  }

  @SuppressWarnings("unused")
  @Override
  public IBuildConfiguration[] getReferencedBuildConfigs(String configName, boolean includeMissing) throws CoreException
  {
    throw CoreExceptionFactory.createNotImplemented();
  }

  @SuppressWarnings("unused")
  @Override
  public boolean hasBuildConfig(String configName) throws CoreException
  {
    return false;
  }

  @SuppressWarnings("unused")
  @Override
  public void loadSnapshot(int options, URI snapshotLocation, IProgressMonitor monitor) throws CoreException
  {
    throw CoreExceptionFactory.createNotImplemented();
  }

  @SuppressWarnings("unused")
  @Override
  public void saveSnapshot(int options, URI snapshotLocation, IProgressMonitor monitor) throws CoreException
  {
    throw CoreExceptionFactory.createNotImplemented();
  }

  @Override
  public void clearCachedDynamicReferences()
  {
    // nothing to do here
  }

  @Override
  public String getDefaultLineSeparator() throws CoreException
  {
    // Project files on the engine are written with the line separator of the platform.
    return System.lineSeparator();
  }

}
