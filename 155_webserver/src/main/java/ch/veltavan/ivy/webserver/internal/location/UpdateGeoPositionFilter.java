/*
 * Before the rest of the chain runs, it updates the geo position of the request's task and session
 * from the request headers via ServletGeoPositionUpdater; both objects must already be in the
 * request context, or getOrThrow fails.
 */
package ch.veltavan.ivy.webserver.internal.location;

import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.webserver.internal.filter.AbstractFilter;
import ch.veltavan.ivy.webserver.internal.filter.FilterChain;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.workflow.ITask;

public class UpdateGeoPositionFilter extends AbstractFilter
{
  @Override
  protected void doFilter(HttpRequestContext requestContext, FilterChain chain) throws Exception
  {
    var task = requestContext.getOrThrow(ITask.class);
    var session = requestContext.getOrThrow(ISession.class);
    new ServletGeoPositionUpdater(task, session, requestContext.request()).update();
    chain.next();
  }
}
