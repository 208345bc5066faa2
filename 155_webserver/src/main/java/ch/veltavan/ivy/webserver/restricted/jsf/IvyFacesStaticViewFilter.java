/*
 * Builds a ProcessModelVersionRequest from the process model version and session that are current
 * when the filter runs. It then runs the remaining filter chain with that request as the current
 * request.
 */
package ch.veltavan.ivy.webserver.restricted.jsf;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.impl.ProcessModelVersionRequest;
import ch.veltavan.ivy.request.impl.RequestContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.webserver.internal.filter.AbstractFilter;
import ch.veltavan.ivy.webserver.internal.filter.FilterChain;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;

public class IvyFacesStaticViewFilter extends AbstractFilter
{
  @Override
  protected void doFilter(HttpRequestContext requestContext, FilterChain chain) throws Exception
  {
    var pmv = IProcessModelVersion.current();
    var session = ISession.current();
    IRequest request = new ProcessModelVersionRequest(pmv, session);
    new RequestContext(request).executeInContext(() -> chain.next());
  }
}
