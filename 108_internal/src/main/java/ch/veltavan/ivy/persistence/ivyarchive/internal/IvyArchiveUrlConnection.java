/*
 * Adapts an archive file store to the java.net URL connection API, reading the content and the
 * modification time from the store on each call.
 */
package ch.veltavan.ivy.persistence.ivyarchive.internal;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;

public class IvyArchiveUrlConnection extends URLConnection
{

  private final IFileStore fileStore;

  protected IvyArchiveUrlConnection(URL url, IFileStore fileStore) {
    super(url);
    this.fileStore  = fileStore;
  }

  @Override
  public void connect() throws IOException
  {
    // nothing to connect, the file store is accessed when calling getXXX functions
  }

  @Override
  public InputStream getInputStream() throws IOException {
    try
    {
      // Each call opens a new stream. A store failure becomes an IOException carrying the cause
      // and the store URI.
      return fileStore.openInputStream(EFS.NONE, null);
    }
    catch (CoreException ex)
    {
      throw new IOException("Could not open input stream of file store: " + fileStore.toURI(), ex);
    }
  }
  
  @Override
  public long getLastModified() {
    // Calls fetchInfo on every request; for file entries this is the archive entry's time stamp.
    return fileStore.fetchInfo().getLastModified();
  }

}
