/*
 * Keeps a user's last known position current. update reads the ivy-Geo-Position value through a
 * header lookup that the caller supplies and parses it as latitude,longitude in degrees. For each
 * location service it then deletes the locations of type UserPosition and adds the new position. A
 * missing, blank or unparsable value changes nothing.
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
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

public class GeoPositionUpdater 
{
  /**
   * The HTTP header name used to extract the current user's geo position.
   */
  public static final String IVY_GEO_POSITION_HEADER_NAME = "ivy-Geo-Position";

  private static final Logger LOGGER = Logger.getPackageLogger(GeoPositionUpdater.class);
  
  private final List<ILocationService> locationServices;
  
  /**
   * Returns null when there is no session or the session user is unknown, which callers treat as
   * nothing to update.
   */
  public static ILocationService locationService(ISession session)
  {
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
    this(List.of(locationService));
  }

  public GeoPositionUpdater(List<ILocationService> locationServices) 
  {
    this.locationServices = locationServices;
  }

  public void update(Function<String, String> geoPositionSupplier)
  {
    // The value is parsed once, and the same position is written to every service.
    GeoPosition geoPosition = parseGeoPosition(geoPositionSupplier);
    if (geoPosition == null) 
    {
      return;
    }
    updateLastKnownUserPosition(geoPosition);
  }

  private GeoPosition parseGeoPosition(Function<String, String> geoPositionSupplier)
  {
    try
    {
      var geoPositionHeader = geoPositionSupplier.apply(IVY_GEO_POSITION_HEADER_NAME);
      // A missing or blank header returns null without logging; only a malformed value is logged
      // as a warning.
      if (StringUtils.isBlank(geoPositionHeader)) 
      {
        return null;
      }
      // Expects latitude, a comma, then longitude, both in degrees.
      return GeoPosition.parsers().latitudeInDegreesCommaLongitudeInDegrees().parse(geoPositionHeader);
    }
    catch (IParser.ParseException ex)
    {
      LOGGER.warn("Could not parse http " + IVY_GEO_POSITION_HEADER_NAME + " header", ex);
      return null;
    }
  }

  private void updateLastKnownUserPosition(GeoPosition geoPosition) 
  {
    for (ILocationService service : locationServices) {
      // Selects the previously stored locations of type UserPosition so they are removed before
      // the new position is added.
      LocationQuery query = service.search().type("UserPosition");
      service.deleteAllThatMatch(query);
      service.add(ILocation.create(geoPosition).withNote("Position from Axon Ivy Mobile App"));
    }
  }
}
