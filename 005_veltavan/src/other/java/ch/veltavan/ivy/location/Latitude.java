/*
 * Latitude type whose static factories and parser all delegate to LatitudeImpl; an instance
 * exposes its angle, a north or south direction, and sexagesimal text.
 */
package ch.veltavan.ivy.location;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.location.impl.LatitudeImpl;

/**
 * This represents a latitude like 41.923049 or 41 55 23.57600(north) or S 52° 20' 26" 
 */
@PublicAPI
public interface Latitude
{
  /**
   * Hemisphere of the latitude, returned by getDirection.
   */
  @PublicAPI
  public static enum Direction
  {
    @PublicAPI NORTH,
    @PublicAPI SOUTH
  }
  
  @PublicAPI
  public static Latitude of(Angle angle)
  {
    return LatitudeImpl.of(angle);
  }
  
  @PublicAPI
  public static Latitude inDegrees(double degrees)
  {
    return LatitudeImpl.inDegrees(degrees);
  }

  /**
   * Takes the angle and its hemisphere as separate arguments, unlike inDegrees(double).
   */
  @PublicAPI
  public static Latitude inDegrees(double degrees, Direction direction)
  {
    return LatitudeImpl.inDegrees(degrees, direction);
  }

  @PublicAPI
  public static Latitude inRadians(double radians)
  {
    return LatitudeImpl.inRadians(radians);
  }
  
  @PublicAPI
  public static Latitude inRadians(double radians, Direction direction)
  {
    return LatitudeImpl.inRadians(radians, direction);
  }
  
  @PublicAPI
  public Angle getAngle();

  @PublicAPI
  public Direction getDirection();

  /**
   * The latitude in sexagesimal like 45° 14' 46"
   * @return the text
   */
  @PublicAPI
  public String formatSexagesimal();
  
  /**
   * Each call returns a new Parsers holder; its inDegrees method returns a new
   * LatitudeImpl.InDegreesParser each time.
   */
  public static Parsers parsers()
  {
    return new Parsers();
  }
  
  public static final class Parsers
  {
    public IParser<Latitude> inDegrees()
    {
      return new LatitudeImpl.InDegreesParser();
    }
  }
}
