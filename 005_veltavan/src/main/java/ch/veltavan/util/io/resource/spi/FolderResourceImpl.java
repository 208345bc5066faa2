/*
 * Handle for a folder. It builds child handles, lists and searches its content and creates itself,
 * each time delegating to the file system with its own path or itself.
 */
package ch.veltavan.util.io.resource.spi;

import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import java.net.URI;
import java.util.Optional;
import java.util.stream.Stream;

public class FolderResourceImpl extends AbstractResource implements FolderResource
{
  public static FolderResourceImpl create(BaseFileSystem fs, FilePath path)
  {
    return new FolderResourceImpl(fs, path);
  }

  protected FolderResourceImpl(BaseFileSystem fs, FilePath path)
  {
    super(fs, path);
  }

  @Override
  public boolean exists()
  {
    return system().folderExists(path());
  }

  @Override
  public FileResource file(FilePath relativePath)
  {
    // Prefers the handle the file system finds. If there is none, it returns an unsaved handle at
    // this path appended with relativePath, so a missing file gives a usable handle and nothing is
    // created.
    return findFile(relativePath).orElseGet(() -> new FileResourceImpl(system(), path().append(relativePath)));
  }

  @Override
  public FolderResource folder(FilePath relativePath)
  {
    // Same fallback as file(): a missing folder gives a handle that becomes real only through
    // create().
    return findFolder(relativePath).orElseGet(() -> new FolderResourceImpl(system(), path().append(relativePath)));
  }

  @Override
  public Stream<FileResource> files()
  {
    return system().files(path());
  }

  @Override
  public Stream<FolderResource> folders()
  {
    return system().folders(path());
  }

  @Override
  public Stream<Resource> resources()
  {
    return system().resources(path());
  }

  @Override
  public FolderResource create()
  {
    // The boolean result of createFolder is dropped, and the folder itself is returned so calls
    // can chain.
    system().createFolder(this);
    return this;
  }

  @Override
  public Optional<Resource> findResource(FilePath relativePath)
  {
    return system().findResource(this, relativePath);
  }

  @Override
  public Optional<FileResource> findFile(FilePath relativePath)
  {
    return system().findFile(this, relativePath);
  }

  @Override
  public Optional<FolderResource> findFolder(FilePath relativePath)
  {
    return system().findFolder(this, relativePath);
  }

  @Override
  public URI uri()
  {
    return system().folderUri(path());
  }

  @Override
  public Stream<FileResource> allFiles()
  {
    // Depth-first: this folder's direct files first, then allFiles of each subfolder in turn,
    // built lazily as the stream is consumed.
    return Stream.concat(files(), folders().flatMap(FolderResource::allFiles));
  }

  @Override
  public Stream<FolderResource> allFolders()
  {
    // Direct subfolders come first, then all descendants of each subfolder, so folders() is
    // requested once for each part.
    return Stream.concat(folders(), folders().flatMap(FolderResource::allFolders));
  }

  @Override
  public boolean readonly()
  {
    return system().readonly(path());
  }
}
