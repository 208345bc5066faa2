/*
 * Immutable geographic point made of a latitude, a longitude and an altitude, with great-circle
 * distance and destination math on a sphere of radius 6371 km. Static factories build instances
 * from raw degrees, from ready-made latitude, longitude and altitude parts, or from parsed text.
 * Where no altitude is given they fill in sea level, and every path funnels into one private
 * constructor that null-checks each part. getDistanceTo and move read only the latitude and
 * longitude angles in radians, so altitude never affects their results, and move returns a new
 * position at sea level.
 */
package ch.veltavan.ivy.location.impl;

import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

import ch.veltavan.api.API;
import ch.veltavan.ivy.location.Altitude;
import ch.veltavan.ivy.location.Angle;
import ch.veltavan.ivy.location.Distance;
import ch.veltavan.ivy.location.GeoPosition;
import ch.veltavan.ivy.location.IParser;
import ch.veltavan.ivy.location.Latitude;
import ch.veltavan.ivy.location.Longitude;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GeoPositionImpl implements GeoPosition
{
  private final Latitude latitude;
  private final Longitude longitude;
  private final Altitude altitude;

  /**
   * Parses text of the form latitude, comma, longitude, both in degrees, into a position at sea
   * level. Blank input is rejected before splitting, and each half goes to the matching degree
   * parser, whose ParseException passes straight through.
   */
  public static class LatitudeInDegreesCommaLongitudeInDegreesParser implements IParser<GeoPosition>
  {
    @SuppressWarnings("hiding")
    private static final String COMMA = ",";

    @Override
    public GeoPosition parse(String text) throws ParseException
    {
      if (StringUtils.isBlank(text))
      {
        throw new ParseException("Needs a comma as separator between latitude and longitude");
      }
      // Splits at the first comma only, so for "47.3,8.5" the latitude text is "47.3" and the
      // longitude text is "8.5". With no comma at all, substringBefore returns the whole text and
      // substringAfter returns an empty string.
      String latitudeStr = StringUtils.substringBefore(text, COMMA);
      String longitudeStr= StringUtils.substringAfter(text, COMMA);

      Latitude latitude = Latitude.parsers().inDegrees().parse(latitudeStr);
      Longitude longitude = Longitude.parsers().inDegrees().parse(longitudeStr);
      return GeoPositionImpl.create(latitude, longitude);
    }
  }
  
  /**
   * The only constructor, reached by every factory and by the parser, so each instance has passed
   * the three null checks before its fields are set.
   */
  private GeoPositionImpl(Latitude latitude, Longitude longitude, Altitude altitude)
  {
    API.checkParameterNotNull(latitude, "latitude");
    API.checkParameterNotNull(longitude, "longitude");
    API.checkParameterNotNull(altitude, "altitude");
    this.latitude = latitude;
    this.longitude = longitude;
    this.altitude = altitude;
  }

  /**
   * LatitudeImpl.inDegrees range-checks the latitude against -90..90; this factory and
   * create(Latitude, Longitude) default the altitude to Altitude.SEA_LEVEL.
   */
  public static GeoPositionImpl inDegrees(double latitudeInDegrees, double longitudeInDegrees)
  {
    return new GeoPositionImpl(LatitudeImpl.inDegrees(latitudeInDegrees),
            Longitude.inDegrees(longitudeInDegrees), Altitude.SEA_LEVEL);
  }

  public static GeoPositionImpl inDegreesAndMeters(double latitudeInDegrees,
          double longitudeInDegrees, double altitudeInMeters)
  {
    return new GeoPositionImpl(LatitudeImpl.inDegrees(latitudeInDegrees),
            Longitude.inDegrees(longitudeInDegrees), Altitude.inMeters(altitudeInMeters));
  }

  public static GeoPositionImpl inDegreesAndFeets(double latitudeInDegrees,
          double longitudeInDegrees, double altitudeInFeets)
  {
    return new GeoPositionImpl(LatitudeImpl.inDegrees(latitudeInDegrees),
            Longitude.inDegrees(longitudeInDegrees), Altitude.inFeets(altitudeInFeets));
  }

  public static GeoPositionImpl create(Latitude latitude, Longitude longitude)
  {
    return new GeoPositionImpl(latitude, longitude, Altitude.SEA_LEVEL);
  }

  public static GeoPositionImpl create(Latitude latitude, Longitude longitude, Altitude altitude)
  {
    return new GeoPositionImpl(latitude, longitude, altitude);
  }

  @Override
  public Latitude getLatitude()
  {
    return latitude;
  }

  @Override
  public Longitude getLongitude()
  {
    return longitude;
  }

  @Override
  public Altitude getAltitude()
  {
    return altitude;
  }

  /**
   * Radius of the earth in meters.
   */
  private final static double EARTH_RADIUS_IN_METERS = 6371 * 1000;

  /**
   * Haversine formula: converts both positions to radians, combines the latitude and longitude
   * differences into the squared half-chord value, turns that into a central angle and scales it
   * by the earth radius. Example: two equator points one degree of longitude apart give deltaLong
   * 0.017453, haversine about 7.615e-5, angular distance 0.017453 rad and about 111195 m.
   */
  @Override
  public DistanceImpl getDistanceTo(GeoPosition otherPosition)
  {
    double lat1 = getLatitude().getAngle().inRadians();
    double lat2 = otherPosition.getLatitude().getAngle().inRadians();
    double long1 = getLongitude().getAngle().inRadians();
    double long2 = otherPosition.getLongitude().getAngle().inRadians();

    double deltaLat = lat2 - lat1;
    double deltaLong = long2 - long1;

    double haversine = sin(deltaLat / 2) * sin(deltaLat / 2) + cos(lat1) * cos(lat2) * sin(
            deltaLong / 2) * sin(deltaLong / 2);
    // atan2 of the two square roots gives the central angle for h between 0 and 1; identical
    // positions give h 0, atan2(0, 1) is 0, and the distance is 0.
    double angularDistance = 2 * atan2(sqrt(haversine), sqrt(1 - haversine));

    double distance = EARTH_RADIUS_IN_METERS * angularDistance; // Convert to meters

    return DistanceImpl.inMeters(distance);
  }

  /**
   * Compares the great-circle distance, which ignores altitude, against maxDistance using the
   * distance's isLessThan.
   */
  @Override
  public boolean isNearby(GeoPosition otherPosition, Distance maxDistance)
  {
    return getDistanceTo(otherPosition).isLessThan(maxDistance);
  }

  /**
   * Destination from a start point, bearing and distance on a sphere; distance divided by the
   * radius is the angular distance travelled. Bearing 0 only raises latitude and bearing PI/2 only
   * raises longitude, so bearings turn clockwise from north. Example: from 0,0 with bearing 0 and
   * 111195 m, the angular distance is 0.017453, destLat is 1 degree, and destLng stays 0 because
   * sin(bearing) is 0.
   */
  @Override
  public GeoPositionImpl move(Distance distance, Angle direction)
  {
    double lat = getLatitude().getAngle().inRadians();
    double lng = getLongitude().getAngle().inRadians();
    double bearing = direction.inRadians();
    double distanceInMeters = distance.inMeters();

    double destLat = asin(
            sin(lat) * cos(distanceInMeters / EARTH_RADIUS_IN_METERS) + cos(lat) * sin(
                    distanceInMeters / EARTH_RADIUS_IN_METERS) * cos(bearing));
    // Uses destLat from the previous step, so the latitude must be computed first.
    double destLng = lng + atan2(sin(bearing) * sin(distanceInMeters / EARTH_RADIUS_IN_METERS) * cos(
            lat), cos(distanceInMeters / EARTH_RADIUS_IN_METERS) - sin(lat) * sin(destLat));

    return create(LatitudeImpl.inRadians(destLat), Longitude.inRadians(destLng));
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append(latitude);
    builder.append(" ");
    builder.append(longitude);
    builder.append(" ");
    builder.append(altitude);
    return builder.toString();
  }

  /**
   * Same space-separated layout as toString, but the two angles use their sexagesimal format while
   * the altitude keeps its toString form.
   */
  @Override
  public String formatSexagesimal()
  {
    StringBuilder builder = new StringBuilder();
    builder.append(latitude.formatSexagesimal());
    builder.append(" ");
    builder.append(longitude.formatSexagesimal());
    builder.append(" ");
    builder.append(altitude);
    return builder.toString();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    // Exact class match rather than instanceof, so a subclass or another GeoPosition
    // implementation is never equal to this one, even with the same parts.
    if (obj.getClass() != GeoPositionImpl.class)
    {
      return false;
    }
    GeoPositionImpl other = (GeoPositionImpl) obj;
    return new EqualsBuilder()
            .append(this.latitude, other.latitude)
            .append(this.longitude, other.longitude)
            .append(this.altitude, other.altitude)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    // Hashes the same three fields that equals compares, so equal positions get equal hash codes.
    return new HashCodeBuilder()
            .append(latitude)
            .append(longitude)
            .append(altitude)
            .toHashCode();
  }
}
