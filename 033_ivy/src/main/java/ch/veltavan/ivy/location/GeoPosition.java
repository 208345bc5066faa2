package ch.veltavan.ivy.location;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A {@link GeoPosition} is a entity that describes a position on the earth,
 * also known as geographic coordinates. Besides entities like aircraft,
 * vehicles, base stations, and devices have a {@link GeoPosition}. A
 * {@link GeoPosition} consists of {@link Latitude}, {@link Longitude}, and
 * {@link Altitude}.
 *
 * Using a {@link GeoPosition} a position can be determined, allowing the
 * calculation of distances.
 *
 * <p>
 * Example to store and search a location:
 *
 * <pre>
 * <code>import ch.veltavan.ivy.environment.Ivy
 * Latitude latitude = Latitude.inDegrees(47);
 * Longitude longitude = Longitude.inDegrees(8);
 * GeoPosition position = GeoPosition.create(latitude, longitude);
 * 
 * Ivy.location().add(ILocation.create(position));
 * 
 * LocationQuery matchAllQuery = Ivy.location().search();
 * List<ILocation> entries = matchAllQuery.execute();
 * assert(entries.size() == 1);
 * </code>
 * </pre>
 *
 * </p>
 */
@PublicAPI
public class GeoPosition
{
  private final Latitude latitude;
  private final Longitude longitude;
  private final Altitude altitude;

  /**
   * Mean Earth radius. getDistanceTo and move both treat the Earth as a sphere of this radius.
   */
  private static final double EARTH_RADIUS_IN_METERS = 6371000.0;

  /**
   * Splits at the first comma. Text without a comma leaves an empty longitude string, whose parse
   * fails. Extra commas stay in the longitude text and also fail.
   */
  private static class LatitudeInDegreesCommaLongitudeInDegreesParser implements IParser<GeoPosition> {

		private static final String COMMA = ",";

		@Override
		public GeoPosition parse(String text) throws IParser.ParseException {
			// Blank or null input is rejected before splitting.
			if (StringUtils.isBlank(text)) {
				throw new IParser.ParseException("Needs a comma as separator between latitude and longitude");
			}

			String latitudeStr = StringUtils.substringBefore(text, COMMA);
			String longitudeStr = StringUtils.substringAfter(text, COMMA);

			Latitude latitude = Latitude.parsers().inDegrees().parse(latitudeStr);
			Longitude longitude = Longitude.parsers().inDegrees().parse(longitudeStr);
			// Parsed positions always lie at sea level.
			return GeoPosition.create(latitude, longitude);
		}
	}

  private GeoPosition(Latitude latitude, Longitude longitude, Altitude altitude)
  {
    // All three parts are required. Factories without an altitude pass SEA_LEVEL.
    API.checkParameterNotNull(latitude, "latitude");
    API.checkParameterNotNull(longitude, "longitude");
    API.checkParameterNotNull(altitude, "altitude");

    this.latitude = latitude;
    this.longitude = longitude;
    this.altitude = altitude;
  }

  /**
   * Creates geographic position with latitude and longitude in degrees.
   *
   * @param latitudeInDegrees the latitude in degrees
   * @param longitudeInDegrees the longitude in degrees
   * @return new {@link GeoPosition} object with given latitude and longitude at sea level
   */
  public static GeoPosition inDegrees(double latitudeInDegrees, double longitudeInDegrees)
  {
    return new GeoPosition(Latitude.inDegrees(latitudeInDegrees), Longitude.inDegrees(longitudeInDegrees), Altitude.SEA_LEVEL);
  }

  /**
   * Creates geographic position with latitude and longitude in degrees; with altitude in meters.
   *
   * @param latitudeInDegrees the latitude in degrees
   * @param longitudeInDegrees the longitude in degrees
   * @param altitudeInMeters the altitude in meters
   * @return new {@link GeoPosition} object with given latitude, longitude and altitude
   */
  public static GeoPosition inDegreesAndMeters(double latitudeInDegrees, double longitudeInDegrees, double altitudeInMeters)
  {
    return new GeoPosition(Latitude.inDegrees(latitudeInDegrees), Longitude.inDegrees(longitudeInDegrees), Altitude.inMeters(altitudeInMeters));
  }

  /**
   * Creates geographic position with latitude and longitude in degrees; with altitude in feets.
   *
   * @param latitudeInDegrees the latitude in degrees
   * @param longitudeInDegrees the longitude in degrees
   * @param altitudeInFeets the altitude in feets
   * @return new {@link GeoPosition} object with given latitude, longitude and altitude
   */
  public static GeoPosition inDegreesAndFeets(double latitudeInDegrees, double longitudeInDegrees, double altitudeInFeets)
  {
    return new GeoPosition(Latitude.inDegrees(latitudeInDegrees), Longitude.inDegrees(longitudeInDegrees), Altitude.inFeets(altitudeInFeets));
  }

  /**
   * Creates new {@link GeoPosition} object with given latitude and longitude at sea level.
   *
   * @param latitude the latitude
   * @param longitude the longitude
   * @return new {@link GeoPosition} object with given latitude and longitude
   */
  public static GeoPosition create(Latitude latitude, Longitude longitude)
  {
    return new GeoPosition(latitude, longitude, Altitude.SEA_LEVEL);
  }

  /**
   * Creates new {@link GeoPosition} object with given latitude, longitude and altitude
   *
   * @param latitude the latitude
   * @param longitude the longitude
   * @param altitude the altitude
   * @return new {@link GeoPosition} object with given latitude, longitude and altitude
   */
  public static GeoPosition create(Latitude latitude, Longitude longitude, Altitude altitude)
  {
    return new GeoPosition(latitude, longitude, altitude);
  }

  /**
   * @return {@link Latitude} this position
   */
  @PublicAPI
  public Latitude getLatitude()
  {
    return this.latitude;
  }

  /**
   * @return {@link Longitude} of this position
   */
  @PublicAPI
  public Longitude getLongitude()
  {
    return this.longitude;
  }

  /**
   * @return {@link Altitude} of this position
   */
  @PublicAPI
  public Altitude getAltitude()
  {
    return this.altitude;
  }

  /**
   * Calculates the distance between this position and another position.
   *
   * @param otherPosition the other GeoPosition
   * @return distance between this position and the other position
   */
  @PublicAPI
  public Distance getDistanceTo(GeoPosition otherPosition)
  {
    // great-circle distance (haversine formula)
    double lat1 = getLatitude().getAngle().inRadians();
    // Only latitude and longitude enter the calculation; altitude is ignored.
    double lat2 = otherPosition.getLatitude().getAngle().inRadians();
    double long1 = getLongitude().getAngle().inRadians();
    double long2 = otherPosition.getLongitude().getAngle().inRadians();

    double deltaLat = lat2 - lat1;
    double deltaLong = long2 - long1;

    // a is the squared half-chord: sin²(Δlat/2) + cos(lat1)·cos(lat2)·sin²(Δlong/2).
    double a = Math.sin(deltaLat / 2.0) * Math.sin(deltaLat / 2.0) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(deltaLong / 2.0)
            * Math.sin(deltaLong / 2.0);
    // c is the central angle in radians, in 0..π, so the result is at most π·R, about 20015 km.
    double c = 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

    double distance = EARTH_RADIUS_IN_METERS * c;

    // For example, 1° of longitude along the equator gives about 111195 m. c is never negative, so
    // the lower-bound check in Distance.inMeters holds.
    return Distance.inMeters(distance);
  }

  /**
   * Checks if another position is near this position.
   *
   * @param otherPosition the other GeoPosition
   * @param maxDistance maximal allowed distance between both positions
   * @return true if the distance to the other position is less than maxDistance
   */
  @PublicAPI
  public boolean isNearby(GeoPosition otherPosition, Distance maxDistance)
  {
    // Strictly less: a position exactly maxDistance away is not nearby.
    return getDistanceTo(otherPosition).isLessThan(maxDistance);
  }

  /**
   * Creates a position which is distance away from this position in the given direction
   *
   * @param distance the distance to move this position
   * @param direction the direction to move
   * @return new {@link GeoPosition}
   */
  @PublicAPI
  public GeoPosition move(Distance distance, Angle direction)
  {
    // destination point from start point, bearing and distance on a sphere
    double lat = getLatitude().getAngle().inRadians();
    double lng = getLongitude().getAngle().inRadians();
    double bearing = direction.inRadians();
    double d = distance.inMeters();

    // d / R is the angular distance. Bearing 0 moves north and π/2 moves east, because
    // cos(bearing) drives the latitude change.
    double destLat = Math.asin(Math.sin(lat) * Math.cos(d / EARTH_RADIUS_IN_METERS) + Math.cos(lat) * Math.sin(d / EARTH_RADIUS_IN_METERS)
            * Math.cos(bearing));

    // The longitude offset depends on the start latitude and the new latitude.
    double destLng = lng + Math.atan2(Math.sin(bearing) * Math.sin(d / EARTH_RADIUS_IN_METERS) * Math.cos(lat), Math.cos(d / EARTH_RADIUS_IN_METERS)
            - Math.sin(lat) * Math.sin(destLat));

    // The result lies at sea level; this position's altitude is not carried over. For example,
    // 111195 m at bearing 0 from (0, 0) gives latitude about 1°.
    return GeoPosition.create(Latitude.inRadians(destLat), Longitude.inRadians(destLng));
  }

  /**
   * Formats latitude, longitude and altitude separated by spaces.
   *
   * @return string of this {@link GeoPosition}
   */
  @Override
  @PublicAPI
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append(this.latitude);
    builder.append(" ");
    builder.append(this.longitude);
    builder.append(" ");
    // Altitude appears through its toString, as truncated whole meters.
    builder.append(this.altitude);
    return builder.toString();
  }

  /**
   * Serializes using Degrees, minutes, and seconds (DMS) notation (sexagesimal).
   *
   * @return string of this geo position in sexagesimal format degrees, minutes, and second
   */
  @PublicAPI
  public String formatSexagesimal()
  {
    StringBuilder builder = new StringBuilder();
    builder.append(this.latitude.formatSexagesimal());
    builder.append(" ");
    builder.append(this.longitude.formatSexagesimal());
    builder.append(" ");
    // Altitude stays in meters even in the sexagesimal form.
    builder.append(this.altitude);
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
    if (obj.getClass() != GeoPosition.class)
    {
      return false;
    }
    GeoPosition other = (GeoPosition) obj;

    // Each part uses its own tolerant equals, so positions can be equal without identical doubles.
    return new EqualsBuilder().append(this.latitude, other.latitude).append(this.longitude, other.longitude).append(this.altitude, other.altitude)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    // Combines the parts' hashes, which are built from rounded values.
    return new HashCodeBuilder().append(this.latitude).append(this.longitude).append(this.altitude).toHashCode();
  }

  /**
   * @return builder of a {@link GeoPosition} multiple geographic positions
   *         formats
   */
  public static Parsers parsers() {
		return new Parsers();
	}

	/**
	 * Provides all supported geographic position parsers
	 */
	public static class Parsers {

		/**
		 * @return parses "latitude in degree, longitude in degree". For example:
		 *         "45.1234,3.12345"
		 */
		public IParser<GeoPosition> latitudeInDegreesCommaLongitudeInDegrees() {
			return new LatitudeInDegreesCommaLongitudeInDegreesParser();
		}
	}
}
