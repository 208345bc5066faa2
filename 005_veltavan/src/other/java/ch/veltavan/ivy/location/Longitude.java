/*
 * Longitude type whose static factories and parser all delegate to LongitudeImpl; an instance
 * exposes its angle, a west or east direction, and sexagesimal text.
 */
package ch.veltavan.ivy.location;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.location.impl.LongitudeImpl;

/**
 * This represents a longitude like 12.513382° or 12 30 48.17520(east) or E 04° 29' 14".
 */
@PublicAPI
public interface Longitude
{
  /**
   * Side of the longitude, returned by getDirection.
   */
  @PublicAPI
  public static enum Direction
  {
    @PublicAPI WEST,
    @PublicAPI EAST
  }
  
  @PublicAPI
  public static Longitude of(Angle angle)
  {
    return LongitudeImpl.of(angle);
  }
  
  @PublicAPI
  public static Longitude inDegrees(double degrees)
  {
    return LongitudeImpl.inDegrees(degrees);
  }

  /**
   * Takes the angle and its side as separate arguments, unlike inDegrees(double).
   */
  @PublicAPI
  public static Longitude inDegrees(double degrees, Direction direction)
  {
    return LongitudeImpl.inDegrees(degrees, direction);
  }

  @PublicAPI
  public static Longitude inRadians(double radians)
  {
    return LongitudeImpl.inRadians(radians);
  }

  @PublicAPI
  public static Longitude inRadians(double radians, Direction direction)
  {
    return LongitudeImpl.inRadians(radians, direction);
  }

  @PublicAPI
  public Angle getAngle();

  @PublicAPI
  public Direction getDirection();

  /**
   * The longitude in sexagesimal like 12° 14' 46"
   * @return the text
   */
  public String formatSexagesimal();
  
  /**
   * Each call returns a new Parsers holder; its inDegrees method returns a new
   * LongitudeImpl.InDegreesParser each time.
   */
  public static Parsers parsers()
  {
    return new Parsers();
  }

  public static final class Parsers
  {
    public IParser<Longitude> inDegrees()
    {
      return new LongitudeImpl.InDegreesParser();
    }
  }
}
