/*
 * Reads a latitude/longitude position from a request header and stores it as the user position on
 * the current session user and on the current task. Subclasses supply the header lookup, the
 * session and the task through three abstract hooks. update() parses the header once, then writes
 * to each target whose hook returns non-null. A blank or unparsable header leaves both targets
 * untouched. A parse failure is logged as a warning and not thrown to the caller.
 */
package ch.veltavan.ivy.webserver.internal.location;

import ch.veltavan.ivy.location.GeoPosition;
import ch.veltavan.ivy.location.ILocation;
import ch.veltavan.ivy.location.ILocationService;
import ch.veltavan.ivy.location.IParser;
import ch.veltavan.ivy.location.LocationQuery;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.log.Logger;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractGeoPositionUpdater
{
  private static final String IVY_GEO_POSITION_HEADER_NAME = "ivy-Geo-Position";
  private static final Logger LOGGER = Logger.getPackageLogger(AbstractGeoPositionUpdater.class);

  protected abstract String getRequestHeader(String headerName);

  protected abstract ISession getCurrentSession();

  protected abstract ITask getCurrentTask();

  public void update()
  {
    GeoPosition geoPosition = parseGeoPosition();
    // A missing, blank or malformed header all arrive here as null, so no stored position is
    // changed.
    if (geoPosition == null)
    {
      return;
    }

    updateSessionUserPosition(geoPosition);
    updateTaskPosition(geoPosition);
  }

  public GeoPosition parseGeoPosition()
  {
    try
    {
      String geoPositionHeader = getRequestHeader(IVY_GEO_POSITION_HEADER_NAME);
      // isBlank is also true for null, so an absent header returns without reaching the parser.
      if (StringUtils.isBlank(geoPositionHeader))
      {
        return null;
      }

      // The parser expects degrees latitude, a comma, then degrees longitude, for example
      // "47.05,8.31".
      return GeoPosition.parsers().latitudeInDegreesCommaLongitudeInDegrees().parse(geoPositionHeader);
    }
    catch (IParser.ParseException ex)
    {
      LOGGER.warn("Could not parse http " + IVY_GEO_POSITION_HEADER_NAME + " header", ex);
      return null;
    }
  }

  private void updateSessionUserPosition(GeoPosition geoPosition)
  {
    ISession session = getCurrentSession();
    if (session == null)
    {
      return;
    }

    // An anonymous session has no user to attach a position to.
    if (session.isSessionUserUnknown())
    {
      return;
    }

    updateLastKnownUserPosition(session.getSessionUser().locations(), geoPosition);
  }

  private void updateTaskPosition(GeoPosition geoPosition)
  {
    ITask task = getCurrentTask();
    if (task == null)
    {
      return;
    }

    // The task's location service gets the same replacement as the session user's.
    updateLastKnownUserPosition(task.locations(), geoPosition);
  }

  /** Replaces any previously stored user positions with the given one. */
  private void updateLastKnownUserPosition(ILocationService locations, GeoPosition geoPosition)
  {
    // Entries of type "UserPosition" are deleted before the add.
    LocationQuery query = locations.search().type("UserPosition");
    locations.deleteAllThatMatch(query);
    locations.add(ILocation.create(geoPosition).withNote("Position from Axon Ivy Mobile App"));
  }

}
