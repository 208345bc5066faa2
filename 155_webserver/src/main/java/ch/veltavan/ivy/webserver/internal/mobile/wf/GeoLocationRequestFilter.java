/*
 * JAX-RS request filter at user priority that, on each incoming request, stores the position from
 * the geo position header on the session user. A fresh updater is created per request because it
 * holds that request's context.
 */
package ch.veltavan.ivy.webserver.internal.mobile.wf;

import ch.veltavan.ivy.webserver.internal.location.RestGeoPositionUpdater;

import java.io.IOException;

import javax.annotation.Priority;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;

@Priority(Priorities.USER)
public class GeoLocationRequestFilter implements ContainerRequestFilter
{

  @Override
  public void filter(ContainerRequestContext requestContext) throws IOException
  {
    new RestGeoPositionUpdater(requestContext).update();
  }

}
