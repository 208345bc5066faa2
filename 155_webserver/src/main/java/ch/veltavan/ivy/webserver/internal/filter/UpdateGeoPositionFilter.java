/*
 * Updates geo position data from the servlet request for the current task and session, then
 * continues the chain; both must already be present in the request context.
 */
package ch.veltavan.ivy.webserver.internal.filter;

import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.webserver.internal.location.ServletGeoPositionUpdater;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.workflow.ITask;

public class UpdateGeoPositionFilter extends AbstractFilter
{
  @Override
  protected void doFilter(HttpRequestContext requestContext, FilterChain chain) throws Exception
  {
    ITask task = requestContext.getOrThrow(ITask.class);
    ISession session = requestContext.getOrThrow(ISession.class);
    new ServletGeoPositionUpdater(task, session, requestContext.request()).update();
    chain.next();
  }
}
