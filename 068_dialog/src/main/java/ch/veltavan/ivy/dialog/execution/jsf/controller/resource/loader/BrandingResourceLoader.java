/*
 * Serves branding resources from the file system. A resolver built once from the security context
 * supplies the file, and BrandingResolver.findSystemResource covers the cases where there is no
 * resolver or it finds nothing. Missing files give null from both methods, while URL and I/O
 * failures become IvyRuntimeException.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.resource.loader;

import ch.veltavan.ivy.application.branding.BrandingResolver;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.util.IvyRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.apache.myfaces.shared.resource.ResourceMeta;

public class BrandingResourceLoader implements ILibraryResourceLoader
{

  /**
   * When this is empty, every lookup goes straight to the system resource search.
   */
  private final Optional<BrandingResolver> resolver;

  public BrandingResourceLoader(ISecurityContext security)
  {
    this.resolver = BrandingResolver.of(security);
  }

  @Override
  public final URL getResourceURL(ResourceMeta resourceMeta)
  {
    return getResourceFile(resourceMeta).map(f ->
    {
      try
      {
        return f.toUri().toURL();
      }
      catch (MalformedURLException ex)
      {
        throw new IvyRuntimeException("Could not get url from resource '" + resourceMeta.getResourceName() + "'", ex);
      }
    }).orElse(null);
  }

  @Override
  public final InputStream getResourceInputStream(ResourceMeta resourceMeta)
  {
    return getResourceFile(resourceMeta).map(f ->
    {
      try
      {
        // Opens an unbuffered stream for the caller, who must close it.
        return Files.newInputStream(f);
      }
      catch (IOException ex)
      {
        throw new IvyRuntimeException("Could not get content from resource '" + resourceMeta.getResourceName() + "'", ex);
      }
    }).orElse(null);
  }

  private Optional<Path> getResourceFile(ResourceMeta resourceMeta)
  {
    String resourceName = resourceMeta.getResourceName();
    // Optional.map turns a null path from the resolver into an empty Optional, so that case also
    // falls through to findSystemResource.
    return resolver.map(r -> r.getResourceFile(resourceName))
            .or(() -> BrandingResolver.findSystemResource(resourceName));
  }
}
