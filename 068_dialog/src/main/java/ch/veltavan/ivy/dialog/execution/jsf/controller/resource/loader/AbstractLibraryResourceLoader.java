/*
 * Turns a resource name into an Eclipse workspace file through the subclass hook getResourceFile,
 * then serves that file as a location URL or a buffered content stream. Both final entry points
 * return null when the file does not exist, and wrap checked failures in IvyRuntimeException.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.resource.loader;

import ch.veltavan.util.IvyRuntimeException;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.myfaces.shared.resource.ResourceMeta;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public abstract class AbstractLibraryResourceLoader implements ILibraryResourceLoader
{
  @Override
  public final URL getResourceURL(ResourceMeta resourceMeta)
  {
    try
    {
      IFile iResourceFile = getResourceFile(resourceMeta.getResourceName());
      // The existence check comes first so that a missing file gives null rather than a URL
      // pointing at nothing.
      if(!iResourceFile.exists())
      {
        return null;
      }
      return iResourceFile.getLocationURI().toURL();
    }
    catch (MalformedURLException ex)
    {
      throw new IvyRuntimeException("Could not get url from resource '" + resourceMeta.getResourceName() + "'", ex);
    }
  }

  @Override
  public final InputStream getResourceInputStream(ResourceMeta resourceMeta)
  {
    try
    {
      IFile iResourceFile = getResourceFile(resourceMeta.getResourceName());
      if(!iResourceFile.exists())
      {
        return null;
      }
      // The stream is opened here and handed over to the caller, which must close it.
      return new BufferedInputStream(iResourceFile.getContents());
    }
    catch (CoreException ex)
    {
      throw new IvyRuntimeException("Could not get content from resource '" + resourceMeta.getResourceName() + "'", ex);
    }
  }

  /**
   * Receives the resource name, not a library name, and must return a non-null handle because
   * exists() is called on it directly.
   */
  protected abstract IFile getResourceFile(String libraryName);
}
