/*
 * Builds a LibraryConfiguration for a project given only by a path and calls refresh on it. The
 * path is searched for pom.xml at its root and then for META-INF/ivy/pom.xml, first as a directory
 * and then, if that finds neither file or the path is not a directory, as a zip archive. A POM
 * found in a directory gets a storage that opens the file on each read and can write to it. A POM
 * found inside the archive is read fully into memory before the archive is closed, so later reads
 * do not need the archive.
 */
package ch.veltavan.ivy.library.internal;

import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.ILibraryConfigurationManager;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.Resource;
import ch.veltavan.util.io.resource.nio.zip.ZipFs;
import ch.veltavan.util.io.resource.nio.zip.ZipFsProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Reads a ILibraryConfiguration out of the file system.
 */
public class LibraryConfigurationFileReader
{
  /**
   * A project directory or an archive file.
   */
  private final Path projectLocation;

  public LibraryConfigurationFileReader(Path projectLocation)
  {
    this.projectLocation = projectLocation;
  }

  public ILibraryConfiguration readLibraryConfiguration() throws ResourceDataModelException
  {
    try
    {
      // An IOException from finding the storage or from refresh is rethrown as
      // ResourceDataModelException naming the project location.
      LibraryConfiguration libraryConfiguration = new LibraryConfiguration(getStorage(), ILibraryConfigurationManager.instance());
      libraryConfiguration.refresh();
      return libraryConfiguration;
    }
    catch (IOException ex)
    {
      throw new ResourceDataModelException("Cannot read pom.xml from project " + projectLocation, ex);
    }
  }

  private IDataModelStorage getStorage() throws IOException
  {
    // A directory with neither POM falls through to the archive attempt below.
    if (Files.isDirectory(projectLocation))
    {
      var dirStorage = getStorage(projectLocation, false);
      if (dirStorage != null)
      {
        return dirStorage;
      }
    }
    // try-with-resources closes the archive when this block ends, which is why the archive storage
    // copies the bytes beforehand.
    try(ZipFsProvider fs = ZipFs.open(projectLocation))
    {
      var jarKeptStorage = getStorage(fs.rootPath(), true);
      if (jarKeptStorage != null)
      {
        return jarKeptStorage;
      }
    }
    // Reached when the archive holds neither POM location.
    throw new IOException("No pom.xml found in " + projectLocation);
  }

  private IDataModelStorage getStorage(Path base, boolean asRead) throws IOException
  {
    var pom = base.resolve("pom.xml");
    // The root pom.xml wins when both locations exist.
    if (!Files.exists(pom))
    {
      // fall back to the pom inside META-INF/ivy
      pom = base.resolve("META-INF/ivy/").resolve("pom.xml");
      if (!Files.exists(pom))
      {
        return null;
      }
    }
    // asRead is true only for a path inside the archive that is about to be closed.
    if (asRead)
    {
      return new ReadOnceNioStorage(pom);
    }
    return new NioStorage(pom);
  }

  /**
   * Storage over a plain path that always reports itself as existing and immutable, and has no
   * project, project-relative path or Resource.
   */
  private static class NioStorage implements IDataModelStorage
  {
    private final Path path;

    public NioStorage(Path path)
    {
      this.path = path;
    }

    @Override
    public InputStream getContents()
    {
      try
      {
        return Files.newInputStream(path);
      }
      catch (IOException ex)
      {
        // getContents declares no checked exception, so the IOException is wrapped unchecked.
        throw new RuntimeException(ex);
      }
    }

    @Override
    public OutputStream getContentOutputStream() throws IOException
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
    public boolean isImmutable()
    {
      return true;
    }

    @Override
    public FilePath projectRelativePath()
    {
      return null;
    }

    @Override
    public ProjectModel project()
    {
      return null;
    }

    @Override
    public boolean isResource()
    {
      return false;
    }

    @Override
    public Resource resource()
    {
      return null;
    }
  }

  /**
   * Takes a snapshot of the file's bytes in the constructor; each getContents call returns a new
   * stream over that snapshot, while getContentOutputStream still opens the path.
   */
  private static class ReadOnceNioStorage extends NioStorage
  {
    private final byte[] content;

    public ReadOnceNioStorage(Path path) throws IOException
    {
      super(path);
      this.content = Files.readAllBytes(path);
    }

    @Override
    public InputStream getContents()
    {
      return new ByteArrayInputStream(content);
    }
  }
}
