/*
 * Base loader that turns a resource name into a workspace file through the subclass hook and
 * exposes it as a file URL or a buffered content stream. Both methods return null when the file
 * does not exist and wrap checked failures in IvyRuntimeException.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.resource;

import ch.veltavan.util.IvyRuntimeException;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public abstract class AbstractLibraryResourceLoader implements ILibraryResourceLoader
{
  @Override
  public final URL getResourceURL(String resourceName)
  {
    try
    {
      IFile resourceFile = getResourceFile(resourceName);
      if (!resourceFile.exists())
      {
        return null;
      }
      return resourceFile.getLocationURI().toURL();
    }
    catch (MalformedURLException ex)
    {
      throw new IvyRuntimeException("Could not get url from resource '" + resourceName + "'", ex);
    }
  }

  @Override
  public final InputStream getResourceInputStream(String resourceName)
  {
    try
    {
      // The returned stream is left open; closing it is the caller's job.
      IFile resourceFile = getResourceFile(resourceName);
      if (!resourceFile.exists())
      {
        return null;
      }
      return new BufferedInputStream(resourceFile.getContents());
    }
    catch (CoreException ex)
    {
      throw new IvyRuntimeException("Could not get content from resource '" + resourceName + "'", ex);
    }
  }

  /**
   * Must return a non-null handle; existence is checked by the callers above.
   */
  protected abstract IFile getResourceFile(String resourceName);
}
