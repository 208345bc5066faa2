package ch.veltavan.ivy.webserver.internal.rest.filter;

import ch.veltavan.ivy.webserver.internal.location.RestGeoPositionUpdater;

import java.io.IOException;

import javax.annotation.Priority;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;

/**
 * Updates the geo position of the session from the incoming REST request.
 */
@Priority(5000)
public class GeoLocationRequestFilter implements ContainerRequestFilter
{

  /**
   * Runs on every REST request. Request filters run in ascending priority, and this one has 5000.
   */
  @Override
  public void filter(ContainerRequestContext requestContext) throws IOException
  {
    new RestGeoPositionUpdater(requestContext).update();
  }

}
