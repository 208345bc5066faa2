/*
 * Serves iar URLs through the OSGi URL handler service. Each URL is resolved to a store of the iar
 * file system, and existing file entries are wrapped in an IvyArchiveUrlConnection. The
 * no-argument constructor looks that file system up from EFS under the scheme iar.
 */
package ch.veltavan.ivy.persistence.ivyarchive.internal;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.osgi.service.url.AbstractURLStreamHandlerService;

public class IvyArchiveUrlStreamHandler extends AbstractURLStreamHandlerService
{

  private final IvyArchiveFileSystem fileSystem;

  public IvyArchiveUrlStreamHandler(IvyArchiveFileSystem fileSystem) {
    this.fileSystem = fileSystem;
  }

  public IvyArchiveUrlStreamHandler() {
    // Throws IllegalStateException at construction if the EFS lookup throws.
    this(getIarFs());
  }

  private static IvyArchiveFileSystem getIarFs()
  {
    try
    {
      return (IvyArchiveFileSystem) EFS.getFileSystem("iar");
    }
    catch (CoreException ex)
    {
      throw new IllegalStateException("Could not find Ivy Archive File System");
    }
  }
  
  
  @Override
  public URLConnection openConnection(URL url) throws IOException
  {
    try
    {
      IFileStore fileStore = fileSystem.getStore(url.toURI());
      IFileInfo fileInfo = fileStore.fetchInfo();
      // Missing entries and directories are rejected here, so a returned connection always refers
      // to an existing file entry.
      if (!fileInfo.exists() || fileInfo.isDirectory()) {
        throw new IOException("Requested URL does not link to an existing resource, URL: " + url.getPath());
      }
      return new IvyArchiveUrlConnection(url, fileStore);
    }
    catch (URISyntaxException ex)
    {
      // A URL that cannot be turned into a URI becomes an unchecked exception rather than an
      // IOException.
      throw new IllegalStateException("Could not create URI from URL: " + url.toString());
    }
  }

}
