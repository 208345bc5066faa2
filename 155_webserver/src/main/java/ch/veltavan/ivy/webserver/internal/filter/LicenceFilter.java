/*
 * Rejects requests that break the licence before the rest of the chain runs. Faces resource
 * requests pass unchecked. Any other request must have a URL that matches the licensed public
 * URLs, else it gets a bad request. The local cluster node must also be licensed, else a licence
 * event is reported and the request gets 503.
 */
package ch.veltavan.ivy.webserver.internal.filter;

import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.dialog.execution.jsf.controller.resource.JsfResourceRequest;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.licence.LicenceEvent;
import ch.veltavan.licence.LicenceEventManager;
import ch.veltavan.licence.url.PublicUrls;

import jakarta.inject.Inject;

public class LicenceFilter extends AbstractFilter
{
  private static final String NODES_EXCEEDED = "Licence violation cluster node not licenced because cluster nodes limit is exceeded";

  @Inject
  private IClusterManager clusterManager;

  public LicenceFilter()
  {
    super();
  }

  @Override
  protected void doFilter(HttpRequestContext requestContext, FilterChain chain) throws Exception
  {
    checkLicence(requestContext);

    chain.next();
  }

  /**
   * not licenced server?
   */
  private void checkLicence(HttpRequestContext requestContext) throws RequestException
  {
    // Checked first, so resources still load on an unlicensed node and for unlisted URLs.
    if (JsfResourceRequest.isFacesResourceRequest(requestContext.request()))
    {
      return;
    }

    String requestURL = requestContext.request().getRequestURL().toString();
    if (!PublicUrls.getInstance().matches(requestURL))
    {
      throw RequestExceptionBuilder.badRequest()
              .message("Licence violation requested URL does not match any of the licenced public URLs")
              .messageContentPath("Licence/NoPublicUrl")
              .build();
    }

    // Reached only for matching URLs; a licence event is reported for each rejected request, not
    // once.
    if (!clusterManager.getLocalClusterNode().isLicensed())
    {
      LicenceEventManager.getInstance().reportLicenceEvent(LicenceEvent.Level.ERROR, "server.nodes.limit",
              NODES_EXCEEDED);

      throw RequestExceptionBuilder.serviceUnavailable()
              .message(NODES_EXCEEDED)
              .messageContentPath("Licence/ClusterLimit")
              .build();
    }
  }
}
