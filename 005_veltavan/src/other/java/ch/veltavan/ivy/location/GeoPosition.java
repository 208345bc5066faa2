package ch.veltavan.ivy.location;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.location.impl.GeoPositionImpl;

/**
 * Represent a geographic position like 41.923049 12.513382
 * Position can be in degrees or sexagesimal.
 */
@PublicAPI
public interface GeoPosition
{
  /**
   * Both coordinates are in decimal degrees and no altitude is given. Use the overloads below to
   * pass one in meters or feet.
   */
  public static GeoPosition inDegrees(double latitudeInDegrees, double longitudeInDegrees)
  {
    return GeoPositionImpl.inDegrees(latitudeInDegrees, longitudeInDegrees);
  }
  
  public static GeoPosition inDegreesAndMeters(double latitudeInDegrees, double longitudeInDegrees, double altitudeInMeters)
  {
    return GeoPositionImpl.inDegreesAndMeters(latitudeInDegrees, longitudeInDegrees, altitudeInMeters);
  }

  /**
   * Only the altitude is in feet; latitude and longitude stay in decimal degrees.
   */
  public static GeoPosition inDegreesAndFeets(double latitudeInDegrees, double longitudeInDegrees, double altitudeInFeets)
  {
    return GeoPositionImpl.inDegreesAndFeets(latitudeInDegrees, longitudeInDegrees, altitudeInFeets);
  }

  public static GeoPosition create(Latitude latitude, Longitude longitude)
  {
    return GeoPositionImpl.create(latitude, longitude);
  }

  /**
   * Builds a position from value objects that already exist, such as those from Latitude.of,
   * Longitude.of or the parsers.
   */
  public static GeoPosition create(Latitude latitude, Longitude longitude, Altitude altitude)
  {
    return GeoPositionImpl.create(latitude, longitude, altitude);
  }

  @PublicAPI
  public Latitude getLatitude();
  
  @PublicAPI
  public Longitude getLongitude();
  
  @PublicAPI
  public Altitude getAltitude();
  
  /**
   * Distance directly between two positions.
   * @return the distance
   */
  @PublicAPI
  public Distance getDistanceTo(GeoPosition otherPosition);
  
  /**
   * If the other position lies within the given distance.
   * @param otherPosition
   * @param minimalDistance
   */
  @PublicAPI
  public boolean isNearby(GeoPosition otherPosition, Distance minimalDistance);

  /**
   * Returns a position that is translated by given parameters.
   * @param distance
   * @param angle
   * @return new geo position
   */
  @PublicAPI
  public GeoPosition move(Distance distance, Angle angle);

  /**
   * This position as sexagesimal string
   * @return the text
   */
  @PublicAPI
  public String formatSexagesimal();
  
  /**
   * Each call returns a new Parsers holder, which has no state.
   */
  public static Parsers parsers()
  {
    return new Parsers();
  }

  public static class Parsers
  {
    public IParser<GeoPosition> latitudeInDegreesCommaLongitudeInDegrees()
    {
      return new GeoPositionImpl.LatitudeInDegreesCommaLongitudeInDegreesParser();
    }
  }
}
