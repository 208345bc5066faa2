/*
 * Provides the shared, read-only behaviour of entries inside an ivy archive for the Eclipse file
 * system API. Each store holds its name and parent directory, and reaches the shared root by
 * walking up through its parents until IvyArchiveRootStore, which returns itself. Every entry
 * reports itself as existing and read-only. Its URI is the root's base URI plus its path. Local
 * caching is handed to the root, which keeps one local copy per entry path. Subclasses supply
 * getPath, the child lookup and the input stream.
 */
package ch.veltavan.ivy.persistence.ivyarchive.internal;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.util.net.UriUtil;

import java.io.File;
import java.net.URI;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.provider.FileInfo;
import org.eclipse.core.filesystem.provider.FileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractIvyArchiveStore extends FileStore
{

  /** The name of this store. */
  private final String name;

  /** The parent store. May be null if it is a root store. */
  private final IvyArchiveDirectoryStore parent;

  AbstractIvyArchiveStore(String name, IvyArchiveDirectoryStore parentDirectory) {
    this.name = name;
    this.parent = parentDirectory;
  }
 
  @Override
  public File toLocalFile(int options, IProgressMonitor monitor) throws CoreException {
    // The test is equality, not a bit mask, so EFS.NONE and any combination of CACHE with another
    // flag both return null.
    if (options != EFS.CACHE) {
      // do not create a local file, never
      return null;
    }
    
    // cache the data on local disk
    IvyArchiveRootStore archiveStore = getRoot();
    return archiveStore.getLocalFile(this, monitor);
  }

  /**
   * Called back by the root's local-file cache. The inherited FileStore.toLocalFile with CACHE
   * copies the content to a temporary file, and calling super skips the override above, so the
   * root cache is not re-entered.
   */
  File createLocalFile(IProgressMonitor monitor) throws CoreException {
    return super.toLocalFile(EFS.CACHE, monitor);
  }

  @Override
  public String getName() {
    return name;
  }
  
  @Override
  public IvyArchiveDirectoryStore getParent() {
    return this.parent;
  }
  
  @Override
  public URI toURI() {
    URI uri = getRoot().getBaseUri();
    IPath path = getPath();
    // The root's empty path and flat archives sit directly under the base URI. Otherwise entries
    // live below META-INF/ivy/, e.g. path src/A.java becomes base plus META-INF/ivy/src/A.java,
    // the prefix that IvyArchiveFileSystem.getStore strips again.
    if (path == IPath.EMPTY || isFlat()) {
      return UriUtil.append(uri, path.toString());
    } else {
      return UriUtil.append(uri, "META-INF/ivy/" + path.toString());
    }
  }
  
  private boolean isFlat() {
    return ((ZipRootItem)getRoot().zipDirectoryItem).isFlat();
  }
  
  @Override
  public final IFileInfo fetchInfo(int options, IProgressMonitor monitor) throws CoreException {
    try {
      // Options are ignored. The finally completes the monitor even when getFileInfo throws.
      return getFileInfo();
    } finally {
      MonitorUtil.ensureDone(monitor);
    }
  }
  
  protected FileInfo getFileInfo()
  {
    FileInfo fileInfo = new FileInfo(getName());
    fileInfo.setExists(true);
    fileInfo.setAttribute(EFS.ATTRIBUTE_READ_ONLY, true);
    return fileInfo;
  }

  protected IvyArchiveRootStore getRoot() {
    // Requires a non-null parent; only the root store, which overrides this method, has none.
    return this.parent.getRoot();
  }
  
  protected abstract IPath getPath();
  
  
  @Override
  public void copy(IFileStore destination, int options, IProgressMonitor monitor) throws CoreException
  {
    // The copied info keeps owner read, clears owner write and drops the read-only flag before the
    // inherited copy routines apply it to the destination.
    IFileInfo sourceInfo = fetchInfo(EFS.NONE, null);
    sourceInfo.setAttribute(EFS.ATTRIBUTE_OWNER_READ, true);
    sourceInfo.setAttribute(EFS.ATTRIBUTE_OWNER_WRITE, false);
    sourceInfo.setAttribute(EFS.ATTRIBUTE_READ_ONLY, false);
    if (sourceInfo.isDirectory())
    {
      // Directories also get owner execute before their children are copied.
      sourceInfo.setAttribute(EFS.ATTRIBUTE_OWNER_EXECUTE, true);
      copyDirectory(sourceInfo, destination, options, monitor);
    }
    else
    {
      copyFile(sourceInfo, destination, options, monitor);
    }
  }
}
