/*
 * Immutable angle stored as signed decimal degrees. The factories convert radians or
 * degrees-minutes-seconds into that form. formatSexagesimal rebuilds the degrees, minutes and
 * seconds from the stored value and carries rounding overflow upward. equals uses a small
 * tolerance, so hashCode is constant.
 */
package ch.veltavan.ivy.location.impl;

import ch.veltavan.ivy.location.Angle;
import ch.veltavan.ivy.location.IParser;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class AngleImpl implements Angle
{
  private final static double DB_FIELD_RESOLUTION = 0.00000001;
  private final double degrees;

  public static class InDegreesParser implements IParser<Angle>
  {
    @Override
    public Angle parse(String text) throws ParseException
    {
      try
      {
        // Any failure, such as a non-numeric text or a NumberFormatException from null input, is
        // rethrown as ParseException.
        return inDegrees(Double.parseDouble(text));
      }
      catch(Exception ex)
      {
        throw new ParseException("Wrong angle format", ex);
      }
    }
  }
  
  private AngleImpl(double degrees)
  {
    this.degrees = degrees;
  }

  public static AngleImpl inDegrees(double degrees)
  {
    return new AngleImpl(degrees);
  }
  
  public static AngleImpl inDegreesMinutesSeconds(int degrees, int minutes, int seconds)
  {
    ch.veltavan.api.API.checkParameterRange(minutes, "minutes", 0, 59);
    ch.veltavan.api.API.checkParameterRange(seconds, "seconds", 0, 59);
    double angle = degrees;
    // Minutes and seconds follow the sign of degrees: (-12, 30, 0) gives -12.5. A degrees value of
    // 0 is never negative, so (0, 30, 0) gives +0.5.
    if (angle < 0.0)
    {
      angle = angle - minutes / 60.0 - seconds / 3600.0;
    }
    else
    {
      angle = angle + minutes / 60.0 + seconds / 3600.0;
    }
    return new AngleImpl(angle);
  }

  public static AngleImpl inRadians(double radians)
  {
    return new AngleImpl(Math.toDegrees(radians));
  }

  @Override
  public double inDegrees()
  {
    return degrees;
  }

  /**
   * Degrees without minutes or seconds
   */
  private int getDegrees()
  {
    // The cast truncates toward zero: -0.5 gives 0.
    return (int)degrees;
  }
  
  /**
   * Angle value without sign
   */
  @Override
  public AngleImpl getAbsolute()
  {
    return new AngleImpl(Math.abs(degrees));
  }

  @Override
  public double inRadians()
  {
    return Math.toRadians(degrees);
  }
  
  @Override
  public String toString()
  {
    return degrees+"°";
  }
  
  @Override
  public String formatSexagesimal()
  {
    StringBuilder builder = new StringBuilder();
    int intDegrees = getDegrees();
    
    int minutes = getMinutes();
    // For negative angles the truncated minutes and seconds are negative, so only their size is
    // kept; the sign is carried by intDegrees.
    minutes = Math.abs(minutes);

    int seconds = getSeconds();
    seconds = Math.abs(seconds);
    // Seconds are rounded, so they can reach 60. Example: 12.99999 gives 12, 59 and 60 seconds,
    // which carries to 60 minutes and then to 13°.
    if (seconds == 60)
    {
      seconds = 0;
      minutes++;
    }
    if (minutes == 60)
    {
      minutes = 0;
      intDegrees += degrees < 0 ? -1 : 1;
    }
    // When intDegrees is 0 it carries no sign: -0.5 would print as "0° 30'" without this minus, so
    // it prints "-0° 30'".
    if (degrees < 0 && intDegrees == 0 && (minutes > 0 || seconds > 0))
    {
      builder.append('-');
    }
    builder.append(intDegrees);
    builder.append("°");
    
    // Minutes appear whenever seconds do: 12.5 prints "12° 30'", and 5 seconds past 12 prints "12°
    // 0' 5"".
    if (minutes > 0 || seconds > 0)
    {
      builder.append(' ');
      builder.append(minutes);
      builder.append("'");
    }
    
    if (seconds > 0)
    {
      builder.append(' ');
      builder.append(seconds);
      builder.append("\"");
    }
    
    return builder.toString();
  }
  
  private int getMinutes()
  {
    double minutes = (inDegrees() - getDegrees()) * 60;
    return (int) minutes;
  }
  
  private int getSeconds()
  {
    double seconds = (inDegrees() - getDegrees() - (getMinutes() / 60.0)) * 3600;
    // Rounds, unlike getMinutes: 12.2461 gives 45.96, so the seconds become 46.
    return (int) Math.round(seconds);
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
    if (obj.getClass() != AngleImpl.class)
    {
      return false;
    }
    AngleImpl other = (AngleImpl) obj;
    // Strictly less than the tolerance, unlike AltitudeImpl, which also accepts the bound itself.
    if (Math.abs(degrees - other.degrees) < DB_FIELD_RESOLUTION)
    {
      return true;
    }
    return false;
  }
  
  @Override
  public int hashCode()
  {
    // Constant, because equals compares with a tolerance.
    return new HashCodeBuilder().toHashCode();
  }
}
