/*
 * Turns a geo position header value into the last known position of a user. update asks a supplier
 * for the header, parses it as latitude and longitude in degrees and, when that works, replaces
 * the stored position in each location service. Missing, blank or unparseable headers leave all
 * stored locations unchanged. locationService picks the service of a session's user, or null when
 * there is none.
 */
package ch.veltavan.ivy.security.internal.location.rest;

import ch.veltavan.ivy.location.GeoPosition;
import ch.veltavan.ivy.location.ILocation;
import ch.veltavan.ivy.location.ILocationService;
import ch.veltavan.ivy.location.IParser;
import ch.veltavan.ivy.location.LocationQuery;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.log.Logger;

import java.util.List;
import java.util.function.UnaryOperator;

import org.apache.commons.lang3.StringUtils;

public class GeoPositionUpdater
{
  public static final String IVY_GEO_POSITION_HEADER_NAME = "ivy-Geo-Position";
  private static final Logger LOGGER = Logger.getPackageLogger(GeoPositionUpdater.class);
  private final List<ILocationService> locationServices;

  public static ILocationService locationService(ISession session)
  {
    // Returns null for a missing session or an unknown user; callers must check before building an
    // updater.
    if (session == null)
    {
      return null;
    }
    if (session.isSessionUserUnknown())
    {
      return null;
    }
    return session.getSessionUser().locations();
  }

  public GeoPositionUpdater(ILocationService locationService)
  {
    // List.of rejects null, so a null service fails here rather than later in update.
    this(List.of(locationService));
  }

  public GeoPositionUpdater(List<ILocationService> locationServices)
  {
    this.locationServices = locationServices;
  }

  public void update(UnaryOperator<String> geoPositionSupplier)
  {
    var geoPosition = parseGeoPosition(geoPositionSupplier);
    if (geoPosition == null)
    {
      return;
    }
    updateLastKnownUserPosition(geoPosition);
  }

  private GeoPosition parseGeoPosition(UnaryOperator<String> geoPositionSupplier)
  {
    try
    {
      // The supplier maps a header name to its value, for example through a request's header
      // lookup.
      var geoPositionHeader = geoPositionSupplier.apply(IVY_GEO_POSITION_HEADER_NAME);
      if (StringUtils.isBlank(geoPositionHeader))
      {
        return null;
      }
      // A value like "47.1,8.5" is read as latitude then longitude in degrees.
      return (GeoPosition) GeoPosition.parsers().latitudeInDegreesCommaLongitudeInDegrees().parse(geoPositionHeader);
    }
    catch (IParser.ParseException ex)
    {
      // A malformed header is logged and skipped so the request itself still goes on.
      LOGGER.warn("Could not parse http " + IVY_GEO_POSITION_HEADER_NAME + " header", ex);
      return null;
    }
  }

  private void updateLastKnownUserPosition(GeoPosition geoPosition)
  {
    for (var service : locationServices)
    {
      // Deleting before adding keeps only one such position per service; in the reverse order the
      // new entry could be matched and removed too.
      var query = service.search().type("UserPosition");
      service.deleteAllThatMatch(query);
      service.add(ILocation.create(geoPosition).withNote("Position from Axon Ivy Mobile App"));
    }
  }
}
