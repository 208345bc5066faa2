/*
 * Treats a directory on a java.nio file system as a workspace folder. The boolean-flag overloads
 * turn `force` into `FORCE` or `NONE` and pass it to the int-flag forms. Creating a folder makes
 * the whole directory chain. Child handles pair the workspace path, with the name appended, with
 * the file system path that `resolveNio` gives for that name. Linking is not supported and always
 * throws.
 */
package ch.veltavan.ivy.persistence.filesystem.internal;

import ch.veltavan.ivy.persistence.filesystem.FileSystemResourcePersistencyService;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.ReadOnlyFileSystemException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * {@link IFolder} which will be treated as directory on a Java file system.
 */
class FileSystemFolder extends FileSystemContainer implements IFolder
{
  FileSystemFolder(IPath _path, Path _file, FileSystemResourcePersistencyService _service)
  {
    super(_path, _file, _service);
  }

  @Override
  public void create(boolean force, boolean local, IProgressMonitor monitor) throws CoreException
  {
    // The int overload uses neither the flags nor `local` nor `monitor`, so `force` has no effect
    // on the result.
    create(force ? IResource.FORCE : IResource.NONE, local, monitor);
  }

  /**
   * Creates the directory and the directories above it that do not exist yet.
   */
  @Override
  public void create(int updateFlags, boolean local, IProgressMonitor monitor) throws CoreException
  {
    try
    {
      // Existing directories are not an error, so creating a folder twice passes. A regular file
      // already at this path fails with an `IOException`, which is wrapped below.
      Files.createDirectories(getFileSystemHandle());
    }
    catch (ReadOnlyFileSystemException ex)
    {
      // `ReadOnlyFileSystemException` is unchecked and not an `IOException`, so it needs its own
      // catch. An archive opened read-only ends here, and the inherited handler throws a
      // `CoreException` naming the full path.
      handleFailingWriteAccess(ex);
    }
    catch (IOException ex)
    {
      throw CoreExceptionFactory.create(ex);
    }
  }

  @Override
  public void createLink(IPath localLocation, int updateFlags, IProgressMonitor monitor) throws CoreException
  {
    throw CoreExceptionFactory.createNotImplemented();
  }

  @Override
  public void createLink(URI location, int updateFlags, IProgressMonitor monitor) throws CoreException
  {
    throw CoreExceptionFactory.createNotImplemented();
  }

  @Override
  public void delete(boolean force, boolean keepHistory, IProgressMonitor monitor) throws CoreException
  {
    // `keepHistory` is dropped because no history is kept.
    delete(force ? IResource.FORCE : IResource.NONE, monitor);
  }

  @Override
  public IFile getFile(String name)
  {
    // The child's workspace path gets `name` as its last segment. A child at three or more
    // segments therefore reports a `FileSystemFolder` as its parent again.
    return new FileSystemFile(getFullPath().append(name), resolveNio(name), getFileSystemResourcePersistencyService());
  }

  @Override
  public IFolder getFolder(String name)
  {
    return new FileSystemFolder(getFullPath().append(name), resolveNio(name), getFileSystemResourcePersistencyService());
  }

  @Override
  public void move(IPath destination, boolean force, boolean keepHistory, IProgressMonitor monitor) throws CoreException
  {
    // `keepHistory` is dropped here as well.
    move(destination, force ? IResource.FORCE : IResource.NONE, monitor);
  }

  @Override
  public int getType()
  {
    // `equals` in the resource base compares this type, so a folder and a file with the same full
    // path are not equal.
    return FOLDER;
  }
}
