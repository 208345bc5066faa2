package ch.veltavan.ivy.security.internal.location.rest;

import ch.veltavan.ivy.location.ILocationService;
import ch.veltavan.ivy.security.ISession;

import javax.annotation.Priority;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;

/**
 * This REST filter reads the geo location header and saves the actual position
 * for the session user. It ensures that always the last known location gets stored.
 */
@Priority(Priorities.USER)
public class GeoLocationRequestFilter implements ContainerRequestFilter 
{
  @Override
  public void filter(ContainerRequestContext requestContext) 
  {
    // With no session or no known session user there is no location service, and the request goes
    // on unchanged.
    var session = (ISession) requestContext.getProperty(ISession.class.getName());
    var locations = GeoPositionUpdater.locationService(session);
    if (locations == null) 
    {
      return;
    }
    
    // Header values are read from this request.
    new GeoPositionUpdater(locations).update(header -> requestContext.getHeaderString(header));
  }
}
