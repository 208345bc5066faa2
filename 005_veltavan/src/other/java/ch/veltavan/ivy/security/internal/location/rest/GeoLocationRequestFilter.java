/*
 * Records the device position sent with a REST request for the session user.
 */
package ch.veltavan.ivy.security.internal.location.rest;

import ch.veltavan.ivy.location.ILocationService;
import ch.veltavan.ivy.security.ISession;

import jakarta.annotation.Priority;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;

@Priority(5000)
public class GeoLocationRequestFilter implements ContainerRequestFilter
{
  @Override
  public void filter(ContainerRequestContext requestContext)
  {
    // The session is read from a request property keyed by the ISession class name; the filter
    // exits without it or without a known user.
    var session = (ISession) requestContext.getProperty(ISession.class.getName());
    var locations = GeoPositionUpdater.locationService(session);
    if (locations == null)
    {
      return;
    }
    // The header lookup is passed as a function, so the updater stays independent of JAX-RS.
    new GeoPositionUpdater(locations).update(header -> requestContext.getHeaderString(header));
  }
}
