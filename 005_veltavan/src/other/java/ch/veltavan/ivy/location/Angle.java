package ch.veltavan.ivy.location;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.location.impl.AngleImpl;

/**
 * This class represents an angle for all different units of measure.
 */
@PublicAPI
public interface Angle
{
  @PublicAPI
  public static Angle inDegrees(double degrees)
  {
    return AngleImpl.inDegrees(degrees);
  }
  
  /**
   * Minutes and seconds must be 0 to 59 and take the sign of degrees, so -12, 30, 0 gives -12.5°.
   * With zero degrees the result is never negative.
   */
  @PublicAPI
  public static Angle inDegreesMinutesSeconds(int degrees, int minutes, int seconds)
  {
    return AngleImpl.inDegreesMinutesSeconds(degrees, minutes, seconds);
  }

  @PublicAPI
  public static Angle inRadians(double radians)
  {
    return AngleImpl.inRadians(radians);
  }

  @PublicAPI
  public double inDegrees();
  
  Angle getAbsolute();

  /**
   * @return the angle in radians
   */
  @PublicAPI
  public double inRadians();

  /**
   * The angle in sexagesimal like 12° 14' 46"
   * @return the text
   */
  @PublicAPI
  public String formatSexagesimal();
  
  /**
   * Each call returns a new Parsers holder, which has no state.
   */
  public static Parsers parsers()
  {
    return new Parsers();
  }

  public static final class Parsers
  {
    public IParser<Angle> inDegrees()
    {
      return new AngleImpl.InDegreesParser();
    }
  }
}
