package ch.veltavan.ivy.location;

import ch.veltavan.api.PublicAPI;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Represents an altitude, which is the height above sea level.
 */
@PublicAPI
public class Altitude
{
  /**
   * Tolerance used by equals: altitudes within 1e-3 m (1 mm) of each other compare equal.
   */
  private static final double DB_FIELD_RESOLUTION = 1e-3;

  @PublicAPI
  public static final Altitude SEA_LEVEL = new Altitude(0);

  private final double meters;

  /**
   * There is no range check, so negative values (below sea level) are accepted.
   */
  private Altitude(double meters)
  {
    this.meters = meters;
  }

  /**
   * @return altitude in meters
   */
  @PublicAPI
  public double inMeters()
  {
    return this.meters;
  }

  /**
   * @return altitude in kilometers
   */
  @PublicAPI
  public double inKilometers()
  {
    return this.meters / Distance.METER_TO_KILOMETER_FACTOR;
  }

  /**
   * @return altitude in feets
   */
  @PublicAPI
  public double inFeets()
  {
    return this.meters * Distance.METER_TO_FEET_FACTOR;
  }

  /**
   * @param meters
   * @return an {@link Altitude} in meters
   */
  @PublicAPI
  public static Altitude inMeters(double meters)
  {
    return new Altitude(meters);
  }

  /**
   * @param kilometers
   * @return an {@link Altitude} in kilometers
   */
  @PublicAPI
  public static Altitude inKilometers(double kilometers)
  {
    // Stored in meters. For example, 1.5 km becomes 1500 m.
    return new Altitude(kilometers * Distance.METER_TO_KILOMETER_FACTOR);
  }

  /**
   * @param feets
   * @return an {@link Altitude} in feets
   */
  @PublicAPI
  public static Altitude inFeets(double feets)
  {
    // For example, 3280.84 ft divided by 3.2808 gives about 1000 m.
    return new Altitude(feets / Distance.METER_TO_FEET_FACTOR);
  }

  @Override
  public String toString()
  {
    // The cast truncates toward zero, so 12.9 m prints "Alt 12 m" and -12.9 m prints "Alt -12 m".
    return "Alt " + (int)inMeters() + " m";
  }
  
  /**
   * @return the altitude formatted in feet
   */
  @PublicAPI
  public String formatFeets()
  {
    return "Alt " + (int)inFeets() + " ft";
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
    if (obj.getClass() != Altitude.class)
    {
      return false;
    }
    Altitude other = (Altitude) obj;
    // The comparison is inclusive: a difference of exactly DB_FIELD_RESOLUTION still counts as
    // equal.
    if (Math.abs(this.meters - other.meters) <= DB_FIELD_RESOLUTION)
    {
      return true;
    }

    return false;
  }

  @Override
  public int hashCode()
  {
    // Equality uses a tolerance, so any bucketing by value could split equal altitudes.
    return new HashCodeBuilder().toHashCode();
  }
}
