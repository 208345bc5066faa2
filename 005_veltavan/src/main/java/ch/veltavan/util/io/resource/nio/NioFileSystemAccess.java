/*
 * Carries out file operations for the resource layer directly on java.nio paths, resolving each
 * FilePath as a string against one base path. Lookups and listings return FileResourceImpl and
 * FolderResourceImpl objects bound to the owning BaseFileSystem rather than to this object, so
 * later calls on those resources go through that owner. Missing targets mostly give false, empty
 * results or empty content, while other I/O failures are rethrown as UncheckedIOException.
 * Directory listings go one level deep and are fully collected before being returned.
 */
package ch.veltavan.util.io.resource.nio;

import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FileSystemProvider;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;
import ch.veltavan.util.io.resource.spi.BaseFileSystem;
import ch.veltavan.util.io.resource.spi.FileResourceImpl;
import ch.veltavan.util.io.resource.spi.FolderResourceImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Instant;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class NioFileSystemAccess
{
  /**
   * Owner handed to every created resource; the path-based and zip file systems pass themselves.
   */
  private final BaseFileSystem fs;
  private final Path basePath;

  public NioFileSystemAccess(BaseFileSystem fs, Path basePath)
  {
    this.fs = fs;
    this.basePath = basePath;
  }

  public String name()
  {
    return basePath.toString();
  }

  public FileSystemProvider provider()
  {
    return NioFileSystemProvider.INSTANCE;
  }

  public boolean fileExists(FilePath path)
  {
    return Files.isRegularFile(appendToNioPath(basePath, path));
  }

  public boolean folderExists(FilePath path)
  {
    return Files.isDirectory(appendToNioPath(basePath, path));
  }

  /**
   * Resolution uses the FilePath's string form, so the result is whatever Path.resolve makes of
   * that text against the base.
   */
  private static Path appendToNioPath(Path path, FilePath filePath)
  {
    return path.resolve(filePath.toString());
  }

  public boolean delete(FilePath path)
  {
    var nioPath = appendToNioPath(basePath, path);
    // Nothing at the path counts as nothing deleted.
    if (!Files.exists(nioPath))
    {
      return false;
    }
    if (Files.isRegularFile(nioPath))
    {
      try
      {
        Files.delete(nioPath);
        return true;
      }
      catch (IOException ex)
      {
        throw new UncheckedIOException(ex);
      }
    }

    // Walks the tree depth first. Files are deleted as they are visited, and each directory is
    // deleted in postVisitDirectory, which runs only after all its entries, so every directory is
    // empty when it is removed. A failure reported for a directory is rethrown and stops the walk.
    try
    {
      Files.walkFileTree(nioPath, new SimpleFileVisitor<Path>()
      {
        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException
        {
          Files.delete(file);
          return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult postVisitDirectory(Path dir, IOException fail) throws IOException
        {
          if (fail == null)
          {
            Files.delete(dir);
            return FileVisitResult.CONTINUE;
          }
          else
          {
            throw fail;
          }
        }
      });
      return true;
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException("Could not delete directory '" + path + "'", ex);
    }
  }

  public boolean createFolder(FolderResource folder)
  {
    try
    {
      var nioPath = appendToNioPath(basePath, folder.path());
      // An existing folder is reported as not created; createDirectories also makes any missing
      // parents.
      if (Files.isDirectory(nioPath))
      {
        return false;
      }
      Files.createDirectories(nioPath);
      return true;
    }
    catch (FileAlreadyExistsException ex)
    {
      throw BaseFileSystem.fileAlreadyExistsException(folder.path(), ex);
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  public void write(FileResource file, byte[] bytes, boolean append)
  {
    var nioPath = appendToNioPath(basePath, file.path());

    try
    {
      // A folder at the target path is never overwritten by a file.
      if (Files.isDirectory(nioPath))
      {
        throw BaseFileSystem.folderAlreadyExistsException(file.path());
      }
      var parent = nioPath.getParent();
      if (!Files.isDirectory(parent))
      {
        Files.createDirectories(parent);
      }
      // With append, the file is created if missing and added to. With no options, Files.write
      // creates or truncates the file, so its content is replaced.
      var option = (append ? new OpenOption[]{StandardOpenOption.APPEND, StandardOpenOption.CREATE} : new OpenOption[]{});
      Files.write(nioPath, bytes, option);
    }
    catch(FileAlreadyExistsException ex)
    {
      throw BaseFileSystem.folderAlreadyExistsException(file.path(), ex);
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  public byte[] read(FileResource file)
  {
    var nioPath = appendToNioPath(basePath, file.path());
    // Missing files and folders both read as empty content.
    if (!Files.isRegularFile(nioPath))
    {
      return new byte[0];
    }

    try
    {
      return Files.readAllBytes(nioPath);
    }
    catch (NoSuchFileException ex)
    {
      return new byte[0];
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  /**
   * The caller owns the returned stream and must close it; a missing file yields an empty stream.
   */
  public InputStream inputStream(FileResource file)
  {
    var nioPath = appendToNioPath(basePath, file.path());
    if (!Files.isRegularFile(nioPath))
    {
      return InputStream.nullInputStream();
    }

    try
    {
      return Files.newInputStream(nioPath);
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  public Optional<FileResource> findFile(FolderResource folder, FilePath relativePath)
  {
    var path = folder.path().append(relativePath);
    var nioPath = appendToNioPath(basePath, path);
    if (Files.isRegularFile(nioPath))
    {
      return Optional.of(FileResourceImpl.create(fs, path));
    }
    return Optional.empty();
  }

  public Optional<FolderResource> findFolder(FolderResource folder, FilePath relativePath)
  {
    var path = folder.path().append(relativePath);
    var nioPath = appendToNioPath(basePath, path);
    if (Files.isDirectory(nioPath))
    {
      return Optional.of(FolderResourceImpl.create(fs, path));
    }
    return Optional.empty();
  }

  public Optional<Resource> findResource(FolderResource folder, FilePath relativePath)
  {
    var path = folder.path().append(relativePath);
    var nioPath = appendToNioPath(basePath, path);
    // A file is checked before a folder, and when neither exists the result is empty.
    if (Files.isRegularFile(nioPath))
    {
      return Optional.of(FileResourceImpl.create(fs, path));
    }
    if (Files.isDirectory(nioPath))
    {
      return Optional.of(FolderResourceImpl.create(fs, path));
    }
    return Optional.empty();
  }

  @Override
  public String toString()
  {
    return "nio:file://" + basePath.getFileName();
  }

  public Stream<FileResource> files(FilePath path)
  {
    // Anything that is not a directory counts as a file here.
    return resources(path, p -> !Files.isDirectory(p)).map(this::toFileResource);
  }

  public Stream<FolderResource> folders(FilePath path)
  {
    return resources(path, path_ -> Files.isDirectory(path_)).map(this::toFolderResource);
  }

  public Stream<Resource> resources(FilePath path)
  {
    var nioPath = appendToNioPath(basePath, path);
    // Each child is classified as a folder or a file by toResource.
    return resources(nioPath, path_ -> true).map(nioSubPath -> toResource(path, nioSubPath));
  }

  private Stream<FilePath> resources(FilePath path, Predicate<Path> filter)
  {
    var nioPath = appendToNioPath(basePath, path);
    return resources(nioPath, filter).map(nioSubPath -> appendToFilePath(path, nioSubPath));
  }

  private Stream<Path> resources(Path nioPath, Predicate<Path> filter)
  {
    if (!Files.isDirectory(nioPath))
    {
      return Stream.empty();
    }
    // The listing is copied into a list before try-with-resources closes the directory stream, so
    // the returned stream stays usable. A path that is not a directory lists nothing.
    try(var list = Files.list(nioPath))
    {
      return list.filter(filter).toList().stream();
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  private Resource toResource(FilePath parentPath, Path nioPath)
  {
    var path = appendToFilePath(parentPath, nioPath);
    if (Files.isDirectory(nioPath))
    {
      return toFolderResource(path);
    }
    return toFileResource(path);
  }

  private FilePath appendToFilePath(FilePath path, Path nioPath)
  {
    // Only the child's last name component is appended, e.g. parent a and child <base>/a/x.txt
    // give a/x.txt.
    return path.append(nioPath.getFileName().toString());
  }

  private FileResource toFileResource(FilePath path)
  {
    return FileResourceImpl.create(fs, path);
  }

  private FolderResource toFolderResource(FilePath path)
  {
    return FolderResourceImpl.create(fs, path);
  }

  public Instant lastModifiedTime(FilePath path)
  {
    // Converting through toMillis drops any precision finer than a millisecond.
    return Instant.ofEpochMilli(attributes(path).lastModifiedTime().toMillis());
  }

  public long size(FilePath path)
  {
    return attributes(path).size();
  }

  public boolean readonly(FilePath path)
  {
    // Files.isWritable is false for a path that does not exist, so a missing path reports as
    // read-only.
    return !Files.isWritable(appendToNioPath(basePath, path));
  }

  private BasicFileAttributes attributes(FilePath path)
  {
    var nioPath = appendToNioPath(basePath, path);
    try
    {
      // Throws UncheckedIOException when the path does not exist, so size and lastModifiedTime
      // both fail for a missing path.
      return Files.readAttributes(nioPath, BasicFileAttributes.class);
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  public URI fileUri(FilePath path)
  {
    var nioPath = appendToNioPath(basePath, path);
    return nioPath.toUri();
  }

  /**
   * Files and folders share one URI form.
   */
  public URI folderUri(FilePath path)
  {
    return fileUri(path);
  }

}
