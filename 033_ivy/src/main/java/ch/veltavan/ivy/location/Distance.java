package ch.veltavan.ivy.location;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Linear distance. Represents the length of a path between two objects
 *
 * @see GeoPosition#getDistanceTo(GeoPosition)
 */
@PublicAPI
public class Distance
{
  /**
   * Divisor from meters to kilometers. It is package-visible so Altitude uses the same factor.
   */
  static final double METER_TO_KILOMETER_FACTOR = 1000.0;
  /**
   * Multiplier from meters to miles: 1609.3 m gives about 1.0 mi.
   */
  private static final double METER_TO_MILE_FACTOR = 0.00062137;
  /**
   * Multiplier from meters to feet, also used by Altitude.
   */
  static final double METER_TO_FEET_FACTOR = 3.280839895;
  
  private final double meters;

  private Distance(double meters)
  {
    this.meters = meters;
  }

  /**
   * @return the distance in meters
   */
  @PublicAPI
  public double inMeters()
  {
    return this.meters;
  }

  /**
   * @return the distance in kilometers
   */
  @PublicAPI
  public double inKilometers()
  {
    return this.meters / METER_TO_KILOMETER_FACTOR;
  }

  /**
   * @return the distance in feets
   */
  @PublicAPI
  public double inFeets()
  {
    return this.meters * METER_TO_FEET_FACTOR;
  }

  /**
   * @return the distance in miles
   */
  @PublicAPI
  public double inMiles()
  {
    return this.meters * METER_TO_MILE_FACTOR;
  }

  /**
   * @param meters the distance in meters
   * @return {@link Distance} object for given meters
   */
  @PublicAPI
  public static Distance inMeters(double meters)
  {
    // Negative values are rejected. Zero is accepted.
    API.checkParameterLowerBorder(meters, "meters", 0.0);
    return new Distance(meters);
  }

  /**
   * @param kilometers the distance in kilometers
   * @return {@link Distance} object for given kilometers
   */
  @PublicAPI
  public static Distance inKilometers(double kilometers)
  {
    API.checkParameterLowerBorder(kilometers, "kilometers", 0.0);
    return new Distance(kilometers * METER_TO_KILOMETER_FACTOR);
  }

  /**
   * @param feets the distance in feets
   * @return {@link Distance} object for given feets
   */
  @PublicAPI
  public static Distance inFeets(double feets)
  {
    API.checkParameterLowerBorder(feets, "feets", 0.0);
    return new Distance(feets / METER_TO_FEET_FACTOR);
  }
  
  /**
   * @param miles the distance in miles
   * @return {@link Distance} object for given miles
   */
  @PublicAPI
  public static Distance inMiles(double miles)
  {
    API.checkParameterLowerBorder(miles, "miles", 0.0);
    // Dividing by the meter-to-mile factor: 1 mi becomes about 1609.3 m.
    return new Distance(miles / METER_TO_MILE_FACTOR);
  }

  /**
   * @param other
   * @return true if this distance is smaller than the other distance
   */
  @PublicAPI
  public boolean isLessThan(Distance other)
  {
    // Strictly less: equal distances return false. other must not be null.
    if (this.meters < other.inMeters())
      return true;
    return false;
  }

  @Override
  public String toString()
  {
    //metric system
    if (inKilometers() >= 1)
      return inKilometers() + " km";
    return inMeters() + " m";
  }
  
  /**
   * @return distance in miles or feets, which is customary to English-speaking countries.
   */
  @PublicAPI
  public String formatEnglishUnits()
  {
    // Switches to miles from about 1609.3 m. Below that the value is printed in feet.
    if (inMiles() >= 1)
      return inMiles() + " mi";
    return inFeets() + " ft";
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
    if (obj.getClass() == Distance.class)
    {
      Distance other = (Distance) obj;
      // Exact double comparison, with no tolerance as in Altitude and Angle. hashCode hashes the
      // same exact value.
      if (this.meters == other.meters)
      {
        return true;
      }
    }

    return false;
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().append(this.meters).toHashCode();
  }
}
