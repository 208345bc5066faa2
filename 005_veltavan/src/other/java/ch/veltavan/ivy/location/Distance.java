package ch.veltavan.ivy.location;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.location.impl.DistanceImpl;

/**
 * This class represents an distance for all different units of measure.
 */
@PublicAPI
public interface Distance
{
  /**
   * Negative values are rejected on creation, and zero is allowed. The same rule applies to every
   * unit.
   */
  @PublicAPI
  public static Distance inMeters(double meters)
  {
    return DistanceImpl.inMeters(meters);
  }
  
  @PublicAPI
  public static Distance inKilometers(double kilometers)
  {
    return DistanceImpl.inKilometers(kilometers);
  }

  @PublicAPI
  public static Distance inFeets(double feets)
  {
    return DistanceImpl.inFeets(feets);
  }

  /**
   * A mile is taken as 1 / 0.00062137 m, so 1 mi becomes about 1609.35 m.
   */
  @PublicAPI
  public static Distance inMiles(double miles)
  {
    return DistanceImpl.inMiles(miles);
  }

  @PublicAPI
  public double inMeters();
  
  @PublicAPI
  public double inKilometers();
  
  @PublicAPI
  public double inFeets();

  @PublicAPI
  public double inMiles();
  
  /**
   * If this distance is smaller than the other distance
   * @param other
   */
  @PublicAPI
  public boolean isLessThan(Distance other);
  
  /**
   * The distance in feets or miles.
   * The format depends of the value, it could be feets or miles
   * @return the distance in english units
   */
  @PublicAPI
  public String formatEnglishUnits();
}
