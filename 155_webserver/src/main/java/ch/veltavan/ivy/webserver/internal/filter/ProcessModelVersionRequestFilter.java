/*
 * Builds an IRequest for a process model version from the servlet request, the
 * IWorkflowProcessModelVersion and ISession in the context, the unconsumed path and the query
 * parameters. It stores the request in the context and runs the rest of the chain inside a
 * RequestContext for it. doFilter is final, so subclasses change only the request they build, by
 * overriding createRequest.
 */
package ch.veltavan.ivy.webserver.internal.filter;

import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.impl.HttpProcessModelVersionRequest;
import ch.veltavan.ivy.request.impl.RequestContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;

public class ProcessModelVersionRequestFilter extends AbstractFilter
{
  @Override
  protected final void doFilter(HttpRequestContext httpRequestContext, FilterChain chain) throws Exception
  {
    var request = createRequest(httpRequestContext);
    httpRequestContext.set(IRequest.class, request); 

    new RequestContext(request).executeInContext(chain::next);
  }

  protected IRequest createRequest(HttpRequestContext httpRequestContext) throws RequestException
  {
    return new HttpProcessModelVersionRequest(
            httpRequestContext.request(),
            httpRequestContext.getOrThrow(IWorkflowProcessModelVersion.class),
            httpRequestContext.path().getRemaining(),
            httpRequestContext.getOrThrow(ISession.class),
            httpRequestContext.query().parametersAsMap()
            );
  }
}
