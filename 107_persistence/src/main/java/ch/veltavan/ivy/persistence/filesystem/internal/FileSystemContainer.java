/*
 * Exposes a directory on a Java NIO file system as an Eclipse workspace container, mapping
 * workspace paths to NIO paths below its own handle. Lookups and listings resolve names against
 * that handle and turn each existing entry into a folder or file handle through toMember,
 * depending on whether the entry is a directory. The visitor methods call members() at each level,
 * so the directory is read from disk on every visit. getFile and getFolder build handles without
 * checking that anything exists.
 */
package ch.veltavan.ivy.persistence.filesystem.internal;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.filesystem.FileSystemResourcePersistencyService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.FileInfoMatcherDescription;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceFilterDescription;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * (@link: IResource} which will be treated as folder on a Java file system.
 *
 */
@SuppressWarnings("restriction")
abstract class FileSystemContainer extends FileSystemResource implements IContainer
{
  FileSystemContainer(IPath _path, Path _file, FileSystemResourcePersistencyService _service)
  {
    super(_path, _file, _service);
  }

  @Override
  public void accept(IResourceProxyVisitor visitor, int memberFlags) throws CoreException
  {
    // The proxy visitor has no depth argument. Whenever it returns true, each member's accept is
    // called in turn. memberFlags are passed on, but members() ignores them.
    if (visitor.visit(createProxy()))
    {
      for (IResource resource : members())
      {
        resource.accept(visitor, memberFlags);
      }
    }
  }

  @Override
  public void accept(IResourceVisitor visitor, int depth, int memberFlags) throws CoreException
  {
    // DEPTH_ZERO visits only this container. A false return from the visitor also stops the
    // descent below it.
    if (visitor.visit(this) && depth != DEPTH_ZERO)
    {
      for (IResource resource : members())
      {
        // DEPTH_ONE visits the members alone; DEPTH_INFINITE is passed on unchanged.
        resource.accept(visitor, depth == DEPTH_ONE ? DEPTH_ZERO : depth, memberFlags);        
      }
    }
  }

  @Override
  public boolean exists(IPath path)
  {
    // The path is resolved against this container's NIO handle, so a relative IPath a/b.txt checks
    // the entry a/b.txt below this container.
    return Files.exists(getFileSystemHandle().resolve(path.toString()));
  }

  @Override
  public IFile[] findDeletedMembersWithHistory(int depth, IProgressMonitor monitor) throws CoreException
  {
    throw CoreExceptionFactory.createNotImplemented();
  }

  @Override
  public IResource findMember(String name)
  {
    return toMember(getFileSystemHandle().resolve(name));
  }

  @Override
  public IResource findMember(IPath path)
  {
    return toMember(getFileSystemHandle().resolve(path.toString()));
  }

  private IResource toMember(Path path)
  {
    // Returns null for anything that does not exist, that cannot be expressed relative to this
    // container, or whose relative path has no name elements. Otherwise it builds a handle whose
    // workspace path is this container's full path plus the relative path.
    if (Files.exists(path))
    {
      Path relativize = null;
      try
      {
        relativize = getFileSystemHandle().relativize(path);
      }
      catch (IllegalArgumentException ex)
      {
        // relativize throws IllegalArgumentException when the two paths cannot be related, for
        // example paths of different providers. That case is logged and treated as not found.
        LOGGER.warn("Failed to relativize "+path+" to "+getFileSystemHandle(), ex);
        return null;
      }
      if (relativize.getNameCount() == 0)
      {
        return null;
      }
      if (Files.isDirectory(path))
      {
        String dirPath = relativize.toString();
        // A trailing slash is stripped before appending, so a relative path "sub/" is appended as
        // "sub".
        dirPath = StringUtils.removeEnd(dirPath, "/");
        return new FileSystemFolder(getFullPath().append(dirPath), path, getFileSystemResourcePersistencyService());
      }
      return new FileSystemFile(getFullPath().append(relativize.toString()), path, getFileSystemResourcePersistencyService());
    }
    return null;
  }

  @Override
  public IResource findMember(String name, boolean includePhantoms)
  {
    return findMember(name);
  }

  @Override
  public IResource findMember(IPath path, boolean includePhantoms)
  {
    return findMember(path);
  }

  @Override
  public String getDefaultCharset() throws CoreException
  {
    throw CoreExceptionFactory.createNotImplemented();
  }

  @Override
  public String getDefaultCharset(boolean checkImplicit) throws CoreException
  {
    throw CoreExceptionFactory.createNotImplemented();
  }

  @Override
  public IFile getFile(IPath path)
  {
    // The workspace path keeps the IPath form, while the NIO path is resolved from the OS-specific
    // string through resolveNio.
    return new FileSystemFile(getFullPath().append(path), resolveNio(path.toOSString()), getFileSystemResourcePersistencyService());
  }

  @Override
  public IFolder getFolder(IPath path)
  {
    return new FileSystemFolder(getFullPath().append(path), resolveNio(path.toOSString()), getFileSystemResourcePersistencyService());
  }

  protected Path resolveNio(String path)
  {
    try
    {
      // When ten replacements are not enough, the original string is resolved again as given.
      return resolveInvalidPathAware(getFileSystemHandle(), path, 10);
    }
    catch (InvalidPathException ex)
    {
      return getFileSystemHandle().resolve(path);
    }
  }

  private Path resolveInvalidPathAware(Path handle, String path, int retry)
  {
    try
    {
      return handle.resolve(path);
    }
    catch (InvalidPathException ex)
    {
      // Each failure replaces the character at the reported index with '+' and retries with one
      // attempt fewer. A path with two invalid characters resolves on the third attempt, with
      // retry going 10, 9, 8.
      StringBuilder fixedPath = new StringBuilder(path);
      fixedPath.setCharAt(ex.getIndex(), '+');
      if (retry > 0)
      {
        return resolveInvalidPathAware(handle, fixedPath.toString(), retry - 1);
      }
      else
      {
        throw ex;
      }
    }
  }

  @Override
  public IResource[] members()
  {
    try
    {
      if (!exists())
      {
        return new IResource[0];
      }
      // Files.list yields only direct children and must be closed to release the directory, hence
      // try-with-resources. Entries for which toMember returns null are dropped.
      try (Stream<Path> stream = Files.list(getFileSystemHandle()))
      {
        return stream//
            .map(path -> toMember(path))//
            .filter(resource -> resource != null)//
            .toArray(size -> new IResource[size]);
      }
    }
    catch (IOException ex)
    {
      // members() declares no checked exception, so PersistencyException reaches callers
      // unchecked, without CoreException wrapping.
      throw new PersistencyException("Failed to resolve members of '"+getFullPath()+"'.", ex);
    }
  }

  @Override
  public IResource[] members(boolean includePhantoms)
  {
    return members();
  }

  @Override
  public IResource[] members(int memberFlags)
  {
    return members();
  }

  @SuppressWarnings("unused")
  @Override
  @Deprecated
  public void setDefaultCharset(String charset) throws CoreException
  {
    throw CoreExceptionFactory.createNotImplemented();
  }

  @Override
  public void setDefaultCharset(String charset, IProgressMonitor monitor) throws CoreException
  {
    throw CoreExceptionFactory.createNotImplemented();
  }

  @Override
  public IResourceFilterDescription createFilter(int type, FileInfoMatcherDescription matcherDescription,
                                                 int updateFlags, IProgressMonitor monitor) throws CoreException
  {
    return null;
  }

  @Override
  public IResourceFilterDescription[] getFilters() throws CoreException
  {
    return null;
  }

}
