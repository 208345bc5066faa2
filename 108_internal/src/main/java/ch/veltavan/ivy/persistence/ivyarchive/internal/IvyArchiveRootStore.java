package ch.veltavan.ivy.persistence.ivyarchive.internal;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The root entry of an ivy archive (*.iar)
 */
public class IvyArchiveRootStore extends IvyArchiveDirectoryStore
{

  /**
   * Normalised root URI ending in ".iar/"; stores build their URIs on it.
   */
  private final URI uri;
  /**
   * Maps each entry path to its local cached copy. It is cleared on close.
   */
  private final Map<IPath, File> localFileCache = new ConcurrentHashMap<>();

  IvyArchiveRootStore(URI uri, File ivyArchiveFile) throws ZipException, IOException {
    // The root has no name or parent. getRoot and getPath are overridden so neither is needed.
    super(null, null, new ZipRootItem(ivyArchiveFile));
    this.uri = IvyArchiveInternalUtils.getIvyArchiveRootUri(uri);
  }

  File getLocalFile(AbstractIvyArchiveStore store, IProgressMonitor monitor) throws CoreException {
    IPath path = store.getPath();
    File localFile = localFileCache.get(path);
    if (localFile == null) {
      // Two threads may both create a copy. putIfAbsent keeps the first one, and every caller gets
      // that same file back.
      localFile = store.createLocalFile(monitor);
      File alreadyExistingLocalFile = localFileCache.putIfAbsent(path, localFile);
      if (alreadyExistingLocalFile != null) {
        return alreadyExistingLocalFile;
      }
    }
    return localFile;
  }
  
  /**
   * Queries the iar root store for the local (cached) file path, and gives the corresponding iar entry / 
   * local (cached) {@link org.eclipse.core.runtime.Path}.
   * 
   * @param pathToCachedFile Absolute local store (cached) file path 
   * @return The found entry path of the local cached file.
   */
  public IPath getLocalStorePath(IPath pathToCachedFile)
  {
    for (Map.Entry<IPath, File> entry : localFileCache.entrySet())
    {
      // Linear scan that only accepts an exact match of the absolute OS path string.
      if (entry.getValue().getAbsolutePath().equals(pathToCachedFile.toOSString())) 
      {
        return entry.getKey();
      }
    }  
    return null;
  }
  
  @Override
  protected IvyArchiveRootStore getRoot() {
    return this;
  }
  
  protected URI getBaseUri()
  {
    return uri;
  }

  @Override
  protected IPath getPath()
  {
    return IPath.EMPTY;
  }

  protected void close() throws IOException
  {
    // The file cache is cleared before the zip is closed.
    localFileCache.clear();
    ((ZipRootItem)zipDirectoryItem).close();
  }
}
