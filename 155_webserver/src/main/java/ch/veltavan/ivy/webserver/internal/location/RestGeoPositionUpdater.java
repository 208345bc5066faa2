/*
 * Connects the geo position updater to a JAX-RS request. The header comes from the
 * ContainerRequestContext, and the session comes from a request property keyed by the ISession
 * class name. No task is supplied, so only the session user's position is updated.
 */
package ch.veltavan.ivy.webserver.internal.location;

import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ITask;

import javax.ws.rs.container.ContainerRequestContext;

@SuppressWarnings("restriction")
public class RestGeoPositionUpdater extends AbstractGeoPositionUpdater
{
  private ContainerRequestContext requestContext;

  public RestGeoPositionUpdater(ContainerRequestContext requestContext)
  {
    this.requestContext = requestContext;
  }

  @Override
  protected String getRequestHeader(String headerName)
  {
    return requestContext.getHeaderString(headerName);
  }

  @Override
  protected ISession getCurrentSession()
  {
    // If no session was stored under this key earlier in the request, this returns null and the
    // base class skips the user update.
    return (ISession) requestContext.getProperty(ISession.class.getName());
  }

  @Override
  protected ITask getCurrentTask()
  {
    // Returning null makes the base class skip the task update.
    return null;
  }

}
