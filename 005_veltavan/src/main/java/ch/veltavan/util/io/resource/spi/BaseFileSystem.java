/*
 * Back-end contract that the resource handles call into. Every existence check, listing, lookup,
 * read, write and metadata query receives a path or a handle and is answered by the implementing
 * file system. Besides these abstract operations, it offers factories for the two name-collision
 * errors.
 */
package ch.veltavan.util.io.resource.spi;

import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FileSystem;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import java.io.InputStream;
import java.net.URI;
import java.time.Instant;
import java.util.Optional;
import java.util.stream.Stream;

public interface BaseFileSystem extends FileSystem
{
  boolean fileExists(FilePath path);

  boolean folderExists(FilePath path);

  boolean delete(FilePath path);

  boolean createFolder(FolderResource folder);

  /**
   * FolderResourceImpl passes a path relative to the given folder. An empty result makes it fall
   * back to a fresh handle that is not yet stored.
   */
  Optional<Resource> findResource(FolderResource folder, FilePath path);

  Optional<FileResource> findFile(FolderResource folder, FilePath path);

  Optional<FolderResource> findFolder(FolderResource folder, FilePath path);

  Stream<FileResource> files(FilePath path);

  Stream<FolderResource> folders(FilePath path);

  Stream<Resource> resources(FilePath path);

  byte[] read(FileResource file);

  InputStream inputStream(FileResource file);

  void write(FileResource file, byte[] bytes, boolean append);

  Instant lastModifiedTime(FilePath path);

  long size(FilePath path);

  boolean readonly(FilePath path);

  URI fileUri(FilePath path);

  URI folderUri(FilePath path);

  /**
   * Returns the exception instead of throwing it, so callers write "throw
   * fileAlreadyExistsException(path)". The message fits the case where a folder is to be created
   * at the path of an existing file.
   */
  public static RuntimeException fileAlreadyExistsException(FilePath path)
  {
    return fileAlreadyExistsException(path, null);
  }

  /**
   * The cause may be null, which is exactly what the one-argument overload passes.
   */
  public static RuntimeException fileAlreadyExistsException(FilePath path, Throwable cause)
  {
    return new IllegalStateException("Can not create folder because a file with path '" + path + "' already exists", cause);
  }

  public static RuntimeException folderAlreadyExistsException(FilePath path)
  {
    return folderAlreadyExistsException(path, null);
  }

  /**
   * Mirror case: a file cannot be created where a folder already holds the path.
   */
  public static RuntimeException folderAlreadyExistsException(FilePath path, Throwable cause)
  {
    return new IllegalStateException("Can not create file because a folder with path '" + path + "' already exists", cause);
  }
}
