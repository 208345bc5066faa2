package ch.veltavan.ivy.dialog.execution.jsf.controller.resource;

import java.io.InputStream;
import java.net.URL;

/**
 * Interface for a resource loader that gets resources for *.jsf resources.
 */
interface ILibraryResourceLoader
{
  /**
   * @return the url of the resource
   */
  URL getResourceURL(String resourceName);

  /**
   * @return an input stream for the resource content
   */
  InputStream getResourceInputStream(String resourceName);
}
