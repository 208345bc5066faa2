/*
 * Loads a library configuration from a project location that is either a directory or an archive.
 * It looks for pom.xml at the root and then under META-INF/ivy, and wraps the file it finds in a
 * minimal IDataModelStorage from which a LibraryConfiguration is built and refreshed. For a
 * directory the storage opens the file again on each read; for an archive the bytes are read once
 * while the archive is open and served from memory afterwards.
 */
package ch.veltavan.ivy.library.internal;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.ILibraryConfigurationManager;
import ch.veltavan.ivy.persistence.filesystem.ZipFs;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.util.io.resource.Resource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class LibraryConfigurationFileReader
{

  private final Path projectLocation;

  public LibraryConfigurationFileReader(Path projectLocation)
  {
    this.projectLocation = projectLocation;
  }

  public ILibraryConfiguration readLibraryConfiguration() throws ResourceDataModelException
  {
    LibraryConfiguration library;
    try
    {
      // Uses the globally registered manager and calls refresh() before returning. A missing or
      // unreadable pom.xml surfaces as ResourceDataModelException naming the project location.
      library = new LibraryConfiguration(getStorage(), ILibraryConfigurationManager.instance());
      library.refresh();
      return library;
    }
    catch (IOException ex)
    {
      throw new ResourceDataModelException("Cannot read library configuration (pom.xml) from project "+projectLocation, ex);
    }
  }

  private IDataModelStorage getStorage() throws IOException
  {
    // A directory is searched first. If it holds no pom, or the location is not a directory, the
    // location is opened as an archive, and IOException is thrown only when neither yields a pom.
    if (Files.isDirectory(projectLocation))
    {
      IDataModelStorage storage = getStorage(projectLocation, false);
      if (storage != null)
      {
        return storage;
      }
    }
    // The archive is closed when this block ends, so the storage built inside it has to copy the
    // pom bytes before returning; see ReadOnceNioStorage.
    try (ZipFs fs = ZipFs.open(projectLocation))
    {
      IDataModelStorage storage = getStorage(fs.rootPath(), true);
      if (storage != null)
      {
        return storage;
      }
    }
    throw new IOException("No pom.xml found in "+projectLocation);
  }

  private IDataModelStorage getStorage(Path root, boolean readOnce) throws IOException
  {
    // The root pom.xml takes precedence over META-INF/ivy/pom.xml; null means neither exists.
    var pom = root.resolve("pom.xml");
    if (!Files.exists(pom))
    {
      pom = root.resolve("META-INF/ivy/").resolve("pom.xml");
      if (!Files.exists(pom))
      {
        return null;
      }
    }
    if (readOnce)
    {
      return new ReadOnceNioStorage(pom);
    }
    return new NioStorage(pom);
  }

  /**
   * File-backed storage outside the Eclipse workspace. It always reports that it exists and that
   * it is read-only and immutable, ignores setContents, refresh, marker and delete calls, and
   * returns null for workspace links such as project, resource and storage. Its output stream
   * still writes to the file.
   */
  private static class NioStorage implements IDataModelStorage
  {
    private final Path path;

    public NioStorage(Path path)
    {
      this.path = path;
    }

    @Override
    public InputStream getContents() throws CoreException
    {
      try
      {
        return Files.newInputStream(path);
      }
      catch (IOException ex)
      {
        throw EclipseUtil.createCoreException(ex);
      }
    }

    @Override
    public void setContents(InputStream source) throws CoreException
    {
      // not applicable
    }

    @Override
    public OutputStream getContentOutputStream() throws IOException, CoreException
    {
      return Files.newOutputStream(path);
    }

    @Override
    public String getName()
    {
      return path.getFileName().toString();
    }

    @Override
    public boolean exists()
    {
      return true;
    }

    @Override
    public boolean isReadOnly()
    {
      return true;
    }

    @Override
    public boolean isImmutable()
    {
      return true;
    }

    @Override
    public boolean isSynchronized(int depth)
    {
      return false;
    }

    @Override
    public void refreshLocal(int depth) throws CoreException
    {
      // not applicable 
    }

    @Override
    public long getModificationStamp()
    {
      return 0;
    }

    /**
     * Wraps the filesystem path as an Eclipse path; LibraryConfiguration.load uses it in its
     * read-error message.
     */
    @Override
    public IPath getFullPath()
    {
      return new org.eclipse.core.runtime.Path(path.toString());
    }

    @Override
    public IPath getProjectRelativePath()
    {
      return null;
    }

    @Override
    public IProject getProject()
    {
      return null;
    }

    @Override
    public Project project()
    {
      return null;
    }

    @Override
    public boolean isResource()
    {
      return false;
    }

    @Override
    public boolean isFile()
    {
      return false;
    }

    @Override
    public IResource getResource()
    {
      return null;
    }

    @Override
    public Resource resource()
    {
      return null;
    }

    @Override
    public IStorage getStorage()
    {
      return null;
    }

    @Override
    public void deleteMarkers(String type, boolean includeSubtypes, int depth) throws CoreException
    {
      // not applicable
    }

    @Override
    public IMarker createMarker(String type) throws CoreException
    {
      return null;
    }

    @Override
    public IMarker[] findMarkers(String type, boolean includeSubtypes, int depth) throws CoreException
    {
      return null;
    }

    @Override
    public void delete(boolean force) throws CoreException
    {
      // not deleted
    }

  }
  
  private static class ReadOnceNioStorage extends NioStorage
  {
    /**
     * Captured in the constructor. Each getContents call returns a new stream over these same
     * bytes, so reading still works after the archive has been closed.
     */
    private final byte[] content;

    public ReadOnceNioStorage(Path path) throws IOException
    {
      super(path);
      content = Files.readAllBytes(path);
    }

    @Override
    public InputStream getContents() throws CoreException
    {
      return new ByteArrayInputStream(content);
    };
  }
}
