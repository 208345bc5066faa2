/*
 * Collects the location services of the session and of the task and lets GeoPositionUpdater update
 * them from the headers of the servlet request. Either source may be missing.
 */
package ch.veltavan.ivy.webserver.internal.location;

import ch.veltavan.ivy.location.ILocationService;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.internal.location.rest.GeoPositionUpdater;
import ch.veltavan.ivy.workflow.ITask;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

public class ServletGeoPositionUpdater
{
  private final ITask task;
  private final ISession session;
  private final HttpServletRequest request;

  public ServletGeoPositionUpdater(ITask task, ISession session, HttpServletRequest request)
  {
    this.task = task;
    this.session = session;
    this.request = request;
  }

  public void update()
  {
    var services = new ArrayList<ILocationService>();
    var service = GeoPositionUpdater.locationService(session);
    // The session yields no service when the lookup returns null, and then it is simply skipped.
    if (service != null)
    {
      services.add(service);
    }
    if (task != null)
    {
      services.add(task.locations());
    }
    // With neither a session service nor a task there is nothing to update, so no updater is
    // created.
    if (services.isEmpty())
    {
      return;
    }
    // Header values are read lazily by name from the request through the lambda.
    new GeoPositionUpdater(services).update(header -> request.getHeader(header));
  }
}
