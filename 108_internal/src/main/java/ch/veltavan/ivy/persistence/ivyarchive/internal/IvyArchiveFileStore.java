/*
 * Represents one file entry inside an ivy archive, backed by a ZipFileItem that supplies the
 * modification time and the content stream. It has no children: the listing is empty and any child
 * lookup yields a non-existing null-file-system store. Its path extends the parent directory path
 * by its name, without a trailing slash.
 */
package ch.veltavan.ivy.persistence.ivyarchive.internal;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.util.net.UriUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.provider.FileInfo;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class IvyArchiveFileStore extends AbstractIvyArchiveStore
{
  
  private final ZipFileItem zipFileItem;
  
  public IvyArchiveFileStore(String name, IvyArchiveDirectoryStore parentDirectory, ZipFileItem zipItem) {
    super(name, parentDirectory);
    this.zipFileItem = zipItem;
  }
  
  @Override
  public String[] childNames(int options, IProgressMonitor monitor) throws CoreException
  {
    try {
      // Returns the shared empty array; the finally still completes the monitor.
      return ArrayUtils.EMPTY_STRING_ARRAY;
    } finally {
      MonitorUtil.ensureDone(monitor);
    }
  }

  @Override
  protected FileInfo getFileInfo()
  {
    FileInfo fileInfo = super.getFileInfo();
    fileInfo.setDirectory(false);
    // Only file entries carry a time stamp. Existence and read-only come from the base info.
    fileInfo.setLastModified(zipFileItem.getLastModified());
    return fileInfo;
  }
  
  @Override
  public IFileStore getChild(String name) {
    // Files never have children, so every name maps to a non-existing store below this file's URI.
    return IvyArchiveInternalUtils.getNullFileSystemItem(UriUtil.append(this.toURI(), name));
  }
  
  @Override
  public InputStream openInputStream(int options, IProgressMonitor monitor) throws CoreException {
    try
    {
      // The caller must close the returned stream. An IOException becomes a CoreException that
      // keeps the cause, and the monitor is finished either way.
      return zipFileItem.openInputStream();
    }
    catch (IOException e)
    {
      throw new CoreException(new Status(IStatus.ERROR, "ch.veltavan.ivy.persistence", "Failed to open input stream", e));
    } finally {
      MonitorUtil.ensureDone(monitor);
    }
  }
  
  @Override
  protected IPath getPath()
  {
    // For example, parent src/ and name A.java give src/A.java, which is also the key used by the
    // root's local-file cache.
    return getParent().getPath().append(getName());
  }

}
