/*
 * Immutable altitude stored in meters; each factory converts its unit to meters, and each getter
 * converts back. equals treats values within a millimetre as equal, so hashCode cannot depend on
 * the value.
 */
package ch.veltavan.ivy.location.impl;

import ch.veltavan.ivy.location.Altitude;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class AltitudeImpl implements Altitude
{
  private static final double DB_FIELD_RESOLUTION = 0.001;

  private final double meters;
  
  private AltitudeImpl(double meters)
  {
    this.meters = meters;
  }
  
  public static Altitude inMeters(double meters)
  {
    return new AltitudeImpl(meters);
  }

  public static Altitude inKilometers(double kilometers)
  {
    return new AltitudeImpl(kilometers * 1000);
  }

  public static Altitude inFeets(double feets)
  {
    // Divides by feet per meter: 100 ft gives about 30.48 m.
    return new AltitudeImpl(feets / 3.280839895);
  }

  @Override
  public double inMeters()
  {
    return meters;
  }
  
  @Override
  public double inKilometers()
  {
    return meters / 1000;
  }

  @Override
  public double inFeets()
  {
    return meters * 3.280839895;
  }
  
  @Override
  public String toString()
  {
    // The int cast truncates toward zero: 30.48 m prints as "Alt 30 m".
    return "Alt "+(int)inMeters()+" m";
  }
  
  @Override
  public String formatFeets()
  {
    return "Alt "+(int)inFeets()+" ft";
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
    if (obj.getClass() != AltitudeImpl.class)
    {
      return false;
    }
    AltitudeImpl other = (AltitudeImpl) obj;
    // The bound is inclusive: 1.0 m and 1.0005 m compare equal.
    if (Math.abs(meters - other.meters) <= DB_FIELD_RESOLUTION)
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
