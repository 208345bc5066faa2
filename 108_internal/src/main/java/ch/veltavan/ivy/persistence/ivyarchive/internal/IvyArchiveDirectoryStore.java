/*
 * Represents a directory inside an ivy archive, backed by a ZipDirectoryItem that supplies child
 * names and child items. getChild builds a new directory or file store on each lookup, with this
 * store as parent. Names the archive lacks get a null-file-system store instead. Directories
 * refuse to open streams and mark themselves as directories in their file info.
 */
package ch.veltavan.ivy.persistence.ivyarchive.internal;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.util.net.UriUtil;

import java.io.InputStream;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.provider.FileInfo;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The directory entry of an ivy archive (*.iar)
 */
public class IvyArchiveDirectoryStore extends AbstractIvyArchiveStore
{

  /**
   * Entry tree backing this directory; the root store casts it to ZipRootItem for flatness and
   * closing.
   */
  protected final ZipDirectoryItem zipDirectoryItem;

  protected IvyArchiveDirectoryStore(String name, IvyArchiveDirectoryStore parentFileStore, ZipDirectoryItem zipItem) {
    super(name, parentFileStore);
    this.zipDirectoryItem = zipItem;
  }
  
  @Override
  public String[] childNames(int options, IProgressMonitor monitor) throws CoreException
  {
    try {
      return this.zipDirectoryItem.getChildNames();
    } finally {
      MonitorUtil.ensureDone(monitor);
    }
  }
  
  @Override
  public IFileStore getChild(String name)
  {
    // A fresh store object is created on every call, so two lookups of the same name return
    // distinct but equivalent stores.
    ZipItem child = zipDirectoryItem.getItem(name);
    if (child != null) {
      if (child instanceof ZipDirectoryItem) { 
        return new IvyArchiveDirectoryStore(name, this, (ZipDirectoryItem) child);
      } 
      else if (child instanceof ZipFileItem) {
        return new IvyArchiveFileStore(name, this, (ZipFileItem) child);
      } 
      else {
        throw new IllegalStateException("Unknown zip type: " + child.getClass());
      }
    }
    // A missing name resolves to a non-existing store addressed by appending the name to this
    // directory's URI, never to null.
    return IvyArchiveInternalUtils.getNullFileSystemItem(UriUtil.append(this.toURI(), name));
  }
  
  @Override
  public InputStream openInputStream(int options, IProgressMonitor monitor) throws CoreException
  {
    // The monitor is finished before throwing, matching the other methods that complete it on
    // every exit.
    MonitorUtil.ensureDone(monitor);
    throw new CoreException(new Status(IStatus.ERROR, "ch.veltavan.ivy.persistence", "Can not open stream of an directory."));
  }

  @Override
  protected FileInfo getFileInfo()
  {
    FileInfo fileInfo = super.getFileInfo();
    fileInfo.setDirectory(true);
    return fileInfo;
  }
  
  @Override
  protected IPath getPath()
  {
    // The trailing slash marks directory paths, e.g. parent src/ and name main give src/main/. The
    // root's empty path starts the chain.
    return getParent().getPath().append(getName()+"/");
  }
}
