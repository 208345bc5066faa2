/*
 * Presents the contents of a zip archive as a BaseFileSystem, opening the archive through ZipFs
 * when the object is built. Each operation resolves the configured root inside the archive,
 * falling back to the archive's own root when that entry is absent. It then runs on a fresh
 * NioFileSystemAccess that has this object as its owner. When opened read-only, delete,
 * createFolder and write throw UnsupportedOperationException, and readonly answers true without
 * touching the archive. Closing closes the archive.
 */
package ch.veltavan.util.io.resource.nio;

import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FileSystemProvider;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;
import ch.veltavan.util.io.resource.RootFolder;
import ch.veltavan.util.io.resource.nio.zip.ZipFs;
import ch.veltavan.util.io.resource.nio.zip.ZipFsProvider;
import ch.veltavan.util.io.resource.spi.BaseFileSystem;
import ch.veltavan.util.io.resource.spi.RootFolderImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

public class ZipFileSystem implements BaseFileSystem
{
  private final RootFolder root = new RootFolderImpl(this);
  private final Path zipPath;
  /**
   * Opened in both constructors and released by close.
   */
  private final ZipFsProvider zipFs;
  /**
   * Location inside the archive that all FilePaths are relative to; it is "/" with the
   * two-argument constructor.
   */
  private final String rootPath;
  private final boolean readOnly;

  public ZipFileSystem(Path zipPath, boolean readOnly)
  {
    this.readOnly = readOnly;
    this.zipPath = zipPath;
    this.zipFs = ZipFs.open(zipPath, this.readOnly);
    this.rootPath = "/";
  }

  public ZipFileSystem(Path zipPath, String rootPath, boolean readOnly)
  {
    this.readOnly = readOnly;
    this.zipPath = zipPath;
    this.zipFs = ZipFs.open(zipPath, readOnly);
    this.rootPath = rootPath;
  }

  @Override
  public void close()
  {
    zipFs.close();
  }

  public <T> T executeInZipFs(Function<NioFileSystemAccess, T> function)
  {
    // Resolved on every call, so a root entry that appears later is picked up. For example, a
    // rootPath of /lib that is absent from the archive makes paths resolve from the archive root
    // instead.
    var fsRootPath = zipFs.path(rootPath);
    if (!Files.exists(fsRootPath))
    {
      fsRootPath = zipFs.rootPath();
    }
    return function.apply(new NioFileSystemAccess(this, fsRootPath));
  }

  @Override
  public String name()
  {
    return zipPath.toString();
  }

  @Override
  public String toString()
  {
    return "nio:jar:file://" + zipPath.getFileName().toString();
  }

  @Override
  public RootFolder root()
  {
    return root;
  }

  @Override
  public FileSystemProvider provider()
  {
    return NioFileSystemProvider.INSTANCE;
  }

  @Override
  public boolean fileExists(FilePath path)
  {
    try
    {
      return executeInZipFs(access -> access.fileExists(path));
    }
    catch(Exception ex)
    {
      return false;
    }
  }

  @Override
  public boolean folderExists(FilePath path)
  {
    try
    {
      return executeInZipFs(access -> access.folderExists(path));
    }
    catch(Exception ex)
    {
      return false;
    }
  }

  @Override
  public boolean delete(FilePath path)
  {
    // Checked before the empty-path case, so a read-only system refuses even to delete its own
    // archive.
    if (readOnly)
    {
      throw new UnsupportedOperationException("Cannot delete from a read-only zip file system");
    }
    // An empty path means the whole archive: it is closed and the zip file is deleted, and an
    // already missing file gives false.
    if (path.isEmpty())
    {
      try
      {
        this.close();
        Files.delete(zipPath);
        return true;
      }
      catch (NoSuchFileException ex)
      {
        return false;
      }
      catch (IOException ex)
      {
        throw new UncheckedIOException(ex);
      }
    }

    return executeInZipFs(access -> access.delete(path));
  }

  @Override
  public boolean createFolder(FolderResource folder)
  {
    if (readOnly)
    {
      throw new UnsupportedOperationException("Cannot create folder in a read-only zip file system");
    }
    return executeInZipFs(access -> access.createFolder(folder));
  }

  @Override
  public Optional<Resource> findResource(FolderResource folder, FilePath relativePath)
  {
    return executeInZipFs(access -> access.findResource(folder, relativePath));
  }

  @Override
  public Optional<FileResource> findFile(FolderResource folder, FilePath relativePath)
  {
    return executeInZipFs(access -> access.findFile(folder, relativePath));
  }

  @Override
  public Optional<FolderResource> findFolder(FolderResource folder, FilePath relativePath)
  {
    return executeInZipFs(access -> access.findFolder(folder, relativePath));
  }

  @Override
  public Stream<FileResource> files(FilePath path)
  {
    return executeInZipFs(access -> access.files(path));
  }

  @Override
  public Stream<FolderResource> folders(FilePath path)
  {
    return executeInZipFs(access -> access.folders(path));
  }

  @Override
  public Stream<Resource> resources(FilePath path)
  {
    // create a copy of all elements
    return executeInZipFs(access -> access.resources(path).toList()).stream();
  }

  @Override
  public byte[] read(FileResource file)
  {
    return executeInZipFs(access -> access.read(file));
  }

  @Override
  public InputStream inputStream(FileResource file)
  {
    // Reads the entry fully into memory, so the returned stream no longer depends on the archive;
    // a missing entry gives an empty stream.
    var bytes = executeInZipFs(access -> access.read(file));
    return new ByteArrayInputStream(bytes);
  }

  @Override
  public void write(FileResource file, byte[] bytes, boolean append)
  {
    if (readOnly)
    {
      throw new UnsupportedOperationException("Cannot write to a read-only zip file system");
    }
    executeInZipFs(access -> {
      access.write(file, bytes, append);
      // executeInZipFs needs a result, so the write returns null.
      return null;
    });
  }

  @Override
  public Instant lastModifiedTime(FilePath path)
  {
    return executeInZipFs(access -> access.lastModifiedTime(path));
  }

  @Override
  public long size(FilePath path)
  {
    return executeInZipFs(access -> access.size(path));
  }

  @Override
  public boolean readonly(FilePath path)
  {
    // The flag alone decides here. Otherwise writability comes from the archive entry, which is
    // false for a missing path.
    if (readOnly)
    {
      return true;
    }
    return executeInZipFs(access -> access.readonly(path));
  }

  @Override
  public URI fileUri(FilePath path)
  {
    return executeInZipFs(access -> access.fileUri(path));
  }

  @Override
  public URI folderUri(FilePath path)
  {
    return executeInZipFs(access -> access.folderUri(path));
  }

}
