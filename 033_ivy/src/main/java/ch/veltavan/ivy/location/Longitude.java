package ch.veltavan.ivy.location;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;

/**
 * Represents the longitude (east to west) position on a sphere.<br>
 * There are several different ways to instantiate a Longitude.
 */
@PublicAPI
public class Longitude
{
  
  /**
   * The different directions a longitude might have.
   */
  @PublicAPI
  public static enum Direction
  {
    @PublicAPI WEST('W', -1),
    @PublicAPI EAST('E', 1);
    
    private final char format;
    private final double sign;
    
    private Direction(char format, double sign)
    {
      this.format = format;
      this.sign = sign;
    }

    private char getFormat()
    {
      return format;
    }

    /**
     * The sign is +1 or -1, so inDegrees(30, WEST) yields an angle of -30.
     */
    private double sign(double value)
    {
      return value * sign;
    }
    
    private static Direction getDirection(double value)
    {
      // Zero (Greenwich) counts as EAST.
      if (value >= 0)
      {
        return EAST;
      }
      return WEST;
    }
  }
  
  private final Angle angle;
  
  /**
   * Constructs a longitude from the given angle.
   *
   * @param angle between -180° and 180°.
   */
  @PublicAPI
  public Longitude(Angle angle)
  {
    API.checkParameterNotNull(angle, "angle");
    // The factory methods check their own ranges first, but this constructor check also covers
    // angles passed in directly or from the parser.
    API.checkParameterRange(angle.inDegrees(), "angle", -180, 180);
    this.angle = angle;
  }

  /**
   * The angle of this Longitude
   *
   * @return between -180° and 180°
   */
  @PublicAPI
  public Angle getAngle()
  {
    return angle;
  }

  /**
   * The direction (EAST or WEST) of this Longitude.
   *
   * @return the direction
   */
  @PublicAPI
  public Direction getDirection()
  {
    return Direction.getDirection(angle.inDegrees());
  }
  
  /**
   * Creates a new longitude based on the given geographic degrees.
   *
   * @param degrees the Longitude in geographic degrees (Greenwich = 0, 180° West = -180, 180° East = 180).
   * @return a new Longitude entity with the degrees.
   */
  @PublicAPI
  public static Longitude inDegrees(double degrees)
  {
    API.checkParameterRange(degrees, "degrees", -180.00, 180.00);
    return new Longitude(Angle.inDegrees(degrees)); 
  }
  
  /**
   * Creates a new longitude based on the given geographic degrees and direction.
   *
   * @param degrees between 0 and 180 in the given {@link Direction}
   * @param direction WEST or EAST
   * @return a new Longitude entity
   */
  @PublicAPI
  public static Longitude inDegrees(double degrees, Direction direction)
  {
    API.checkParameterRange(degrees, "degrees", 0.00, 180.00);
    API.checkParameterNotNull(direction, "direction");
    // The range check above allows only 0..180, so the signed result lies within the constructor's
    // -180..180 range.
    return new Longitude(Angle.inDegrees(direction.sign(degrees)));
  }
  
  /**
   * Creates a new longitude based on the given geographic radians
   *
   * @param radians the longitude in radians between -PI and PI (Greenwich = 0, 180° West = -PI, 180° East = PI)
   * @return a new Longitude entity with the radians value
   */
  @PublicAPI
  public static Longitude inRadians(double radians)
  {
    // -PI..PI is the same span as -180..180 degrees, which the constructor checks again.
    API.checkParameterRange(radians, "radians", -Math.PI, Math.PI);
    return new Longitude(Angle.inRadians(radians));
  }
  
  /**
   * Creates a new longitude based on the given geographic radians
   *
   * @param radians the longitude in radians between 0 and PI in the given direction
   * @param direction WEST or EAST
   * @return a new Longitude entity with the radians value
   */
  @PublicAPI
  public static Longitude inRadians(double radians, Direction direction)
  {
    API.checkParameterRange(radians, "radians", 0, Math.PI);
    API.checkParameterNotNull(direction, "direction");
    return new Longitude(Angle.inRadians(direction.sign(radians)));
  }
  
  @Override
  public String toString()
  {
    return "Long " + this.angle.toString();
  }
  
  /**
   * A formatted string with Long prefix, the absolute angle in sexagesimal format
   * and E|W for East and West as appropriate in the following format:<br>
   * <code>Long 7°49,283' E</code>
   */
  public String formatSexagesimal()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("Long ");
    // The magnitude comes from the absolute angle and the sign from the letter: an angle of -7.5
    // prints 7.5 in sexagesimal form followed by W.
    builder.append(this.angle.getAbsolute().formatSexagesimal());
    builder.append(" ");
    Direction direction = getDirection();
    builder.append(direction.getFormat());
    return builder.toString();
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
    // This is an exact class comparison, so an instance of a subclass never equals a Longitude.
    if (obj.getClass() != Longitude.class)
    {
      return false;
    }
    Longitude other = (Longitude) obj;
    return angle.equals(other.angle);
  }
  
  @Override
  public int hashCode()
  {
    // Based only on the angle, matching equals().
    return angle.hashCode();
  }

  /**
   * Constructs a {@link IParser parser} for {@link Longitude} instances.
   * 
   * @return the parser factory
   */
  public static Parsers parsers()
  {
    return new Parsers();
  }
  
  /**
   * Factory to create different parser for Longitude
   */
  public static final class Parsers
  {
    /**
     * Creates a parser to read a {@link Longitude longitude} from a text in degrees format.
     *
     * @return the parser
     */
    public IParser<Longitude> inDegrees()
    {
      return new InDegreesParser();
    }
  }
  
  private static class InDegreesParser implements IParser<Longitude>
  {
    @Override
    public Longitude parse(String text) throws ParseException
    {
      try
      {
        // Any failure is wrapped below, including an angle outside -180..180 rejected by the
        // constructor.
        Angle angle = Angle.parsers().inDegrees().parse(text);
        return new Longitude(angle);
      }
      catch(Exception ex)
      {
        throw new ParseException("Wrong longitude format", ex);
      }
    }
  }

}
