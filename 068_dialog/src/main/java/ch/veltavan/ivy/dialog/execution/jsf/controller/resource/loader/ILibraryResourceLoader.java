/*
 * Serves one library's resources to IvyResourceLoader, either as a URL or as an open input stream.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.resource.loader;

import java.io.InputStream;
import java.net.URL;

import org.apache.myfaces.shared.resource.ResourceMeta;

interface ILibraryResourceLoader
{
  URL getResourceURL(ResourceMeta resourceMeta);
  InputStream getResourceInputStream(ResourceMeta resourceMeta);
}
