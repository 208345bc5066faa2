/*
 * Latitude value holding one angle restricted to -90..90 degrees, which the constructor checks
 * whichever factory or parser supplied it. The signed factories take the angle as given. The
 * direction variants take a magnitude and negate it for SOUTH through sign. getDirection and
 * formatSexagesimal read the hemisphere back from the angle's sign, treating zero as north.
 */
package ch.veltavan.ivy.location.impl;

import static java.lang.Math.PI;

import ch.veltavan.api.API;
import ch.veltavan.ivy.location.Angle;
import ch.veltavan.ivy.location.IParser;
import ch.veltavan.ivy.location.Latitude;

public class LatitudeImpl implements Latitude
{
  private final Angle angle;

  private LatitudeImpl(Angle angle)
  {
    API.checkParameterNotNull(angle, "angle");
    API.checkParameterRange(angle.inDegrees(), "angle", -90D, +90D);
    this.angle = angle;
  }
  
  public static LatitudeImpl of(Angle angle)
  {
    return new LatitudeImpl(angle);
  }

  public static LatitudeImpl inDegrees(double degrees)
  {
    API.checkParameterRange(degrees, "degrees", -90D, 90D);
    return new LatitudeImpl(AngleImpl.inDegrees(degrees));
  }

  /**
   * Magnitude must be 0..90; for example 45 with SOUTH becomes -45 degrees, which the constructor
   * then range-checks again.
   */
  public static LatitudeImpl inDegrees(double degrees, Direction direction)
  {
    API.checkParameterRange(degrees, "degrees", 0D, 90D);
    API.checkParameterNotNull(direction, "direction");
    return new LatitudeImpl(AngleImpl.inDegrees(sign(direction, degrees)));
  }

  public static LatitudeImpl inRadians(double radians)
  {
    API.checkParameterRange(radians, "radians", -PI/2, PI/2);
    return new LatitudeImpl(AngleImpl.inRadians(radians));
  }

  public static LatitudeImpl inRadians(double radians, Direction direction)
  {
    API.checkParameterRange(radians, "radians", 0D, PI/2);
    API.checkParameterNotNull(direction, "direction");
    return new LatitudeImpl(AngleImpl.inRadians(sign(direction, radians)));
  }
  
  @Override
  public Angle getAngle()
  {
    return angle;
  }

  @Override
  public Direction getDirection()
  {
    return getDirection(angle.inDegrees());
  }

  @Override
  public String toString()
  {
    return "Lat " + angle.toString();
  }

  /**
   * Prints the absolute angle plus a hemisphere letter instead of a sign, so -45 degrees formats
   * as the sexagesimal text of 45 followed by S.
   */
  @Override
  public String formatSexagesimal()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("Lat ");
    builder.append(angle.getAbsolute().formatSexagesimal());
    builder.append(" ");
    builder.append(getFormat(getDirection()));
    return builder.toString();
  }

  /**
   * Wraps any exception in a ParseException that keeps the original as its cause. This covers text
   * that parses as an angle but then fails the constructor's -90..90 check.
   */
  public static class InDegreesParser implements IParser<Latitude>
  {
    @Override
    public Latitude parse(String text) throws ParseException
    {
      Angle angle;
      try
      {
        angle = Angle.parsers().inDegrees().parse(text);
        return new LatitudeImpl(angle);
      }
      catch (Exception ex)
      {
        throw new ParseException("Wrong latitude format", ex);
      }
    }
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
	  if (obj.getClass() != LatitudeImpl.class)
	  {
		  return false;
	  }
	  LatitudeImpl other = (LatitudeImpl) obj;
	  return this.angle.equals(other.angle);
  }

  @Override
	public int hashCode()
	{
	  return angle.hashCode();
	}
  
  private static char getFormat(Direction direction)
  {
    switch(direction)
    {
      case NORTH: return 'N';
      case SOUTH: return 'S';
    }
    // Reached only when direction matches neither case; sign below ends the same way.
    throw new MatchException(null, null);
  }

  private static double sign(Direction direction, double value)
  {
    switch(direction)
    {
      case NORTH: return value;
      case SOUTH: return value * -1;
    }
    throw new MatchException(null, null);
  }

  /**
   * Zero counts as NORTH, so the equator formats with N.
   */
  private static Direction getDirection(double value)
  {
    return value >= 0 ? Direction.NORTH : Direction.SOUTH;
  }

}
