/*
 * Exposes a directory tree under any java.nio Path as a BaseFileSystem, forwarding most calls to
 * one NioFileSystemAccess created over the same base path. The access object gets this file system
 * as its owner, so the resources it finds or lists report back here. The root folder is created
 * once and returned on every call. Name, root, provider, toString and close are answered without
 * the access object.
 */
package ch.veltavan.util.io.resource.nio;

import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FileSystemProvider;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;
import ch.veltavan.util.io.resource.RootFolder;
import ch.veltavan.util.io.resource.spi.BaseFileSystem;
import ch.veltavan.util.io.resource.spi.RootFolderImpl;

import java.io.InputStream;
import java.net.URI;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Optional;
import java.util.stream.Stream;

public class NioPathFileSystem implements BaseFileSystem
{
  /**
   * Built by a field initializer, so RootFolderImpl receives this before the constructor body has
   * set basePath and access.
   */
  private final RootFolder root = new RootFolderImpl(this);
  private final Path basePath;
  private final NioFileSystemAccess access;

  public NioPathFileSystem(Path basePath)
  {
    this.basePath = basePath;
    this.access = new NioFileSystemAccess(this, basePath);
  }

  @Override
  public String name()
  {
    return basePath.toString();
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

  /**
   * Holds nothing of its own to release; NioFileSystem overrides this to close the nio file system
   * it wraps.
   */
  @Override
  public void close()
  {
  }

  @Override
  public boolean fileExists(FilePath path)
  {
    return access.fileExists(path);
  }

  @Override
  public boolean folderExists(FilePath path)
  {
    return access.folderExists(path);
  }

  @Override
  public boolean delete(FilePath path)
  {
    return access.delete(path);
  }

  @Override
  public boolean createFolder(FolderResource folder)
  {
    return access.createFolder(folder);
  }

  @Override
  public void write(FileResource file, byte[] bytes, boolean append)
  {
    access.write(file, bytes, append);
  }

  @Override
  public byte[] read(FileResource file)
  {
    return access.read(file);
  }

  @Override
  public InputStream inputStream(FileResource file)
  {
    return access.inputStream(file);
  }

  @Override
  public Optional<FileResource> findFile(FolderResource folder, FilePath relativePath)
  {
    return access.findFile(folder, relativePath);
  }

  @Override
  public Optional<FolderResource> findFolder(FolderResource folder, FilePath relativePath)
  {
    return access.findFolder(folder, relativePath);
  }

  @Override
  public Optional<Resource> findResource(FolderResource folder, FilePath relativePath)
  {
    return access.findResource(folder, relativePath);
  }

  @Override
  public String toString()
  {
    return "nio:file://" + basePath.getFileName();
  }

  @Override
  public Stream<FileResource> files(FilePath path)
  {
    return access.files(path);
  }

  @Override
  public Stream<FolderResource> folders(FilePath path)
  {
    return access.folders(path);
  }

  @Override
  public Stream<Resource> resources(FilePath path)
  {
    return access.resources(path);
  }

  @Override
  public Instant lastModifiedTime(FilePath path)
  {
    return access.lastModifiedTime(path);
  }

  @Override
  public long size(FilePath path)
  {
    return access.size(path);
  }

  @Override
  public boolean readonly(FilePath path)
  {
    return access.readonly(path);
  }

  @Override
  public URI fileUri(FilePath path)
  {
    return access.fileUri(path);
  }

  @Override
  public URI folderUri(FilePath path)
  {
    // Goes through this.fileUri, so an override of fileUri also changes folder URIs.
    return fileUri(path);
  }
}
