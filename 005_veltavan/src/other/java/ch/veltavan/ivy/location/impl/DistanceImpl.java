/*
 * Immutable non-negative distance stored in meters. Each factory checks its input against a lower
 * bound of 0.0 and converts it to meters. Getters and the two text formats convert back, choosing
 * the larger unit once it reaches 1. Equality is exact, which keeps the value-based hashCode
 * consistent.
 */
package ch.veltavan.ivy.location.impl;

import ch.veltavan.ivy.location.Distance;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DistanceImpl implements Distance
{
  /**
   * Package-private, so other classes in this package can share the same factors.
   */
  static final double METER_TO_KILOMETER_FACTOR = 1000;
  private static final double METER_TO_MILE_FACTOR = 0.00062137; // 1/1609.344
  static final double METER_TO_FEET_FACTOR = 3.280839895;

  private final double meters;
  
  private DistanceImpl(double meters)
  {
    this.meters = meters;
  }

  public static DistanceImpl inMeters(double meters)
  {
    // Zero is allowed as the lower border; the same check guards every factory.
    ch.veltavan.api.API.checkParameterLowerBorder(meters, "meters", 0.0);
    return new DistanceImpl(meters);
  }

  public static DistanceImpl inKilometers(double kilometers)
  {
    ch.veltavan.api.API.checkParameterLowerBorder(kilometers, "kilometers", 0.0);
    return new DistanceImpl(kilometers * METER_TO_KILOMETER_FACTOR);
  }

  public static DistanceImpl inFeets(double feets)
  {
    ch.veltavan.api.API.checkParameterLowerBorder(feets, "feets", 0.0);
    return new DistanceImpl(feets / METER_TO_FEET_FACTOR);
  }

  public static DistanceImpl inMiles(double miles)
  {
    ch.veltavan.api.API.checkParameterLowerBorder(miles, "miles", 0.0);
    // Divides by miles per meter: 1 mi gives about 1609.35 m.
    return new DistanceImpl(miles / METER_TO_MILE_FACTOR);
  }

  @Override
  public double inMeters()
  {
    return meters;
  }

  @Override
  public double inKilometers()
  {
    return meters / METER_TO_KILOMETER_FACTOR;
  }

  @Override
  public double inFeets()
  {
    return meters * METER_TO_FEET_FACTOR;
  }

  @Override
  public double inMiles()
  {
    return meters * METER_TO_MILE_FACTOR;
  }
  
  @Override
  public boolean isLessThan(Distance other)
  {
    // Strict comparison: equal distances return false.
    if (meters < other.inMeters())
    {
      return true;
    }
    return false;
  }
  
  @Override
  public String toString()
  {
    // 1500 m prints "1.5 km"; 999 m prints "999.0 m" because the double is concatenated
    // unformatted.
    if (inKilometers() >= 1)
    {
      return inKilometers() + " km";
    }
    return inMeters() + " m";
  }
  
  @Override
  public String formatEnglishUnits()
  {
    // Switches to miles at exactly 1 mi; anything shorter is shown in feet.
    if (inMiles() >= 1)
    {
      return inMiles() + " mi";
    }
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
    if (obj.getClass() == DistanceImpl.class)
    {
      DistanceImpl other = (DistanceImpl) obj;
      // Exact double comparison: values that differ only by conversion rounding, such as a
      // distance made in feet and one made in meters, can compare unequal.
      if (meters == other.meters)
      {
        return true;
      }
      return false;
    }
    return false;
  }
  
  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().append(meters).toHashCode();
  }
}
