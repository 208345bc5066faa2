/*
 * Derives URIs for process requests from the REST request's base URI. It removes the last path
 * segment of the REST base and appends pro, keeping the scheme, host and port.
 */
package ch.veltavan.ivy.webserver.internal.rest.resource.wf;

import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.lang3.StringUtils;

public class ProcessUriBuilder
{
  private UriInfo uriInfo;

  ProcessUriBuilder(UriInfo uriInfo)
  {
    this.uriInfo = uriInfo;
  }

  protected UriBuilder getProcessBaseUriBuilder()
  {
    UriBuilder builder = getWebAppBaseUriBuilder();
    builder = builder.path("pro");
    return builder;
  }

  private UriBuilder getWebAppBaseUriBuilder()
  {
    // For a base path of /ivy/api/, removeEnd gives /ivy/api and substringBeforeLast gives /ivy.
    // The process base then becomes /ivy/pro.
    String path = uriInfo.getBaseUri().getPath();
    path = StringUtils.removeEnd(path, "/");
    path = StringUtils.substringBeforeLast(path, "/");
    UriBuilder baseUriBuilder = uriInfo.getBaseUriBuilder();
    baseUriBuilder.replacePath(path);
    return baseUriBuilder;
  }
}
