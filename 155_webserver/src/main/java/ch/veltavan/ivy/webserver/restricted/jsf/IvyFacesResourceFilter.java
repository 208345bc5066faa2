/*
 * Wraps requests for JSF resources of a process model version, so the rest of the chain runs with
 * a JsfResourceRequest and JsfResourceResponse as the current request and response. It relies on
 * IvyFacesResourcePmvFilter having stored the version and the library parser. When no version is
 * in the request context, the request passes through unwrapped.
 */
package ch.veltavan.ivy.webserver.restricted.jsf;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.execution.jsf.controller.resource.JsfResourceRequest;
import ch.veltavan.ivy.dialog.execution.jsf.controller.resource.JsfResourceResponse;
import ch.veltavan.ivy.dialog.execution.jsf.controller.resource.library.parser.ResourceLibraryParser;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.impl.RequestResponseContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.webserver.internal.filter.AbstractFilter;
import ch.veltavan.ivy.webserver.internal.filter.FilterChain;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;

public class IvyFacesResourceFilter extends AbstractFilter
{

  @Override
  protected void doFilter(HttpRequestContext requestContext, FilterChain chain) throws Exception
  {
    var pmv = requestContext.getOrNull(IProcessModelVersion.class);
    if (pmv == null)
    {
      chain.next();
      return;
    }
    JsfResourceRequest request = createJsfResourceRequest(requestContext, pmv);
    JsfResourceResponse response = new JsfResourceResponse(requestContext.response());
    var requestContextWrapper = new RequestResponseContext(request, response);
    requestContextWrapper.executeInContext(chain::next);
  }

  private JsfResourceRequest createJsfResourceRequest(HttpRequestContext requestContext, IProcessModelVersion pmv) throws RequestException
  {
    // Both values must already be in the request context; getOrThrow stops the request here if
    // either the session or the parser is absent.
    ISession session = requestContext.getOrThrow(ISession.class);
    var libraryParser = requestContext.getOrThrow(ResourceLibraryParser.class);
    return new JsfResourceRequest(requestContext.request(), pmv, session, libraryParser);
  }
}
