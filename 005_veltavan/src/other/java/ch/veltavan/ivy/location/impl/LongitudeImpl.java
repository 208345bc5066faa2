/*
 * Longitude value holding one angle restricted to -180..180 degrees, which the constructor checks
 * for every factory and for the parser. The direction variants take a magnitude and negate it for
 * WEST. Unlike LatitudeImpl, the factories build their angles through the Angle interface's static
 * inDegrees and inRadians. The hemisphere is read back from the angle's sign, with zero taken as
 * EAST.
 */
package ch.veltavan.ivy.location.impl;

import static java.lang.Math.PI;

import ch.veltavan.api.API;
import ch.veltavan.ivy.location.Angle;
import ch.veltavan.ivy.location.IParser;
import ch.veltavan.ivy.location.Longitude;

public class LongitudeImpl implements Longitude
{
  private final Angle angle;

  private LongitudeImpl(Angle angle)
  {
    API.checkParameterNotNull(angle, "angle");
    API.checkParameterRange(angle.inDegrees(), "angle", -180D, +180D);
    this.angle = angle;
  }
  
  public static Longitude of(Angle angle)
  {
    return new LongitudeImpl(angle);
  }

  public static LongitudeImpl inDegrees(double degrees)
  {
    API.checkParameterRange(degrees, "degrees", -180D, +180D);
    return new LongitudeImpl(Angle.inDegrees(degrees));
  }

  /**
   * Magnitude must be 0..180; 30 with WEST becomes -30 degrees before the constructor's own range
   * check.
   */
  public static LongitudeImpl inDegrees(double degrees, Direction direction)
  {
    API.checkParameterRange(degrees, "degrees", 0D, +180D);
    API.checkParameterNotNull(direction, "direction");
    return new LongitudeImpl(Angle.inDegrees(sign(direction, degrees)));
  }

  public static LongitudeImpl inRadians(double radians)
  {
    API.checkParameterRange(radians, "radians", -PI, PI);
    return new LongitudeImpl(Angle.inRadians(radians));
  }

  public static LongitudeImpl inRadians(double radians, Direction direction)
  {
    API.checkParameterRange(radians, "radians", 0D, PI);
    API.checkParameterNotNull(direction, "direction");
    return new LongitudeImpl(Angle.inRadians(sign(direction, radians)));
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
    return "Long " + angle.toString();
  }

  /**
   * The absolute angle drops the sign and the letter replaces it, so -30 degrees formats as the
   * sexagesimal text of 30 followed by W.
   */
  @Override
  public String formatSexagesimal()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("Long ");
    builder.append(angle.getAbsolute().formatSexagesimal());
    builder.append(" ");
    builder.append(getFormat(getDirection()));
    return builder.toString();
  }

  /**
   * Wraps any exception in a ParseException that keeps the cause, including angles that parse but
   * fall outside -180..180.
   */
  public static class InDegreesParser implements IParser<Longitude>
  {
    @Override
    public Longitude parse(String text) throws ParseException
    {
      Angle angle;
      try
      {
        angle = Angle.parsers().inDegrees().parse(text);
        return new LongitudeImpl(angle);
      }
      catch (Exception ex)
      {
        throw new ParseException("Wrong longitude format", ex);
      }
    }
  }

  /**
   * Exact class comparison: only two LongitudeImpl instances with equal angles are equal, and
   * hashCode uses that same angle.
   */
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
	  if (obj.getClass() != LongitudeImpl.class)
	  {
		  return false;
	  }
	  LongitudeImpl other = (LongitudeImpl) obj;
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
      case WEST: return 'W';
      case EAST: return 'E';
    }
    // Reached only when direction matches neither WEST nor EAST; sign below ends the same way.
    throw new MatchException(null, null);
  }

  private static double sign(Direction direction, double value)
  {
    switch(direction)
    {
      case WEST: return value * -1;
      case EAST: return value;
    }
    throw new MatchException(null, null);
  }

  /**
   * Zero counts as EAST, so the prime meridian formats with E.
   */
  private static Direction getDirection(double value)
  {
    return value >= 0 ? Direction.EAST : Direction.WEST;
  }

}
