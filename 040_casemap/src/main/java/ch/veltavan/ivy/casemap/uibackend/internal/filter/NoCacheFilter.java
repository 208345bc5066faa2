package ch.veltavan.ivy.casemap.uibackend.internal.filter;

import java.io.IOException;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.ext.Provider;

@NoCache
@Provider
public class NoCacheFilter implements ContainerResponseFilter
{

  @Override
  public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) throws IOException
  {
    noCacheForHttp10(responseContext);
    noCacheForHttp11(responseContext);
    noCacheForProxies(responseContext);
  }

  private static void noCacheForHttp10(ContainerResponseContext responseContext)
  {
    addIfNotExists(responseContext, "Pragma", "no-cache");
  }

  private static void noCacheForHttp11(ContainerResponseContext responseContext)
  {
    CacheControl cacheControl = new CacheControl();
    cacheControl.setNoCache(true);
    cacheControl.setNoStore(true);
    cacheControl.setMustRevalidate(true);

    addIfNotExists(responseContext, "Cache-Control", cacheControl);
  }

  private static void noCacheForProxies(ContainerResponseContext responseContext)
  {
    addIfNotExists(responseContext, "Expires", "-1");
  }

  private static void addIfNotExists(ContainerResponseContext responseContext, String headerName, Object headerValue)
  {
    // get returns null only when the header is absent, so a header already present is left
    // untouched whatever its values.
    if (responseContext.getHeaders().get(headerName) == null)
    {
      responseContext.getHeaders().putSingle(headerName, headerValue);
    }
  }
}
