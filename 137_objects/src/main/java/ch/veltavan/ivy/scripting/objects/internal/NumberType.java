package ch.veltavan.ivy.scripting.objects.internal;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Number type priority
 * 
 */
public enum NumberType 
{
  /**
   * The declaration order sets the priority used by sup. FLOAT ranks above BIG_DECIMAL, so it
   * needs the special lifting below.
   */
  BYTE(0), 
  SHORT(1), 
  INT(2), 
  LONG(3), 
  BIG_INTEGER(4),
  BIG_DECIMAL(5),
  FLOAT(6),
  DOUBLE(7);
  
  private final int level;
  
  NumberType(int level)
  {
    this.level = level;
  }

  /**
   * Returns the super type from <code>this</code> and
   * <code>tp</code><br>
   * Rules:<br>
   * <ul>
   *  <li><code>x.sup(y) == y.sup(x)</code></li>
   *  <li><code>x.sup(x) == x</code></li>
   *  <li>No type is lifted more than one step, for
   *      example floats are lifted to double.</li> 
   * </ul>
   * 
   * @param tp the other type
   * @return the super type
   */
  public NumberType sup(NumberType tp) 
  {
    // Examples: INT.sup(LONG) is LONG, INT.sup(FLOAT) is FLOAT, LONG.sup(FLOAT) is DOUBLE and
    // FLOAT.sup(DOUBLE) is DOUBLE.
    if (level <= tp.level) 
    {
      return tp == FLOAT ? lift() : tp;
    }
    // This is FLOAT and tp ranks lower, so tp is lifted: FLOAT.sup(BIG_DECIMAL) is DOUBLE.
    return (this == FLOAT) ? tp.lift() : this;
  }
  
  /**
   * Returns the type to use when <code>this</code> is combined with a float.
   * 
   * Long, big integer, big decimal and double are lifted to double,
   * all other types to float
   *     
   * @return the lift type of the <code>this</code> type
   */
  private NumberType lift() 
  {
    switch (this) 
    {
      case LONG:
      case BIG_INTEGER:
      case BIG_DECIMAL:
      case DOUBLE:
        return DOUBLE;
      default:
        return FLOAT;
    }
  }

  /**
   * Gets the type of the provided number
   * 
   * @param number
   * @return the type of the provided number
   */
  public static NumberType getType(Number number) 
  {
    // Only exact classes match. Subclasses and any other Number type fall through to DOUBLE. A
    // null number throws.
    Class<?> type = number.getClass();
    if (type == Integer.class) 
    {
      return INT;
    }
    if (type == Double.class) 
    {
      return DOUBLE;
    }
    if (type == BigDecimal.class) 
    {
      return BIG_DECIMAL;
    }
    if (type == Long.class) 
    {
      return LONG;
    }
    if (type == BigInteger.class) 
    {
      return BIG_INTEGER;
    }
    if (type == Float.class) 
    {
      return FLOAT;
    }
    if (type == Byte.class) 
    {
      return BYTE;
    }
    if (type == Short.class) 
    {
      return SHORT;
    }
    return DOUBLE;
  }

  /**
   * @param number1
   * @param number2
   * @return number type calculated on base of provided two numbers
   */
  public static NumberType getType(Number number1,Number number2) 
  {
    return NumberType.getType(number1).sup(
            NumberType.getType(number2));
  }
  
}
