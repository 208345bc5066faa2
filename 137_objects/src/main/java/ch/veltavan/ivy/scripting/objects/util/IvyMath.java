package ch.veltavan.ivy.scripting.objects.util;

import ch.veltavan.ivy.scripting.objects.internal.NumberType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * <p>
 * Number math for internal use in ivy.<br>
 * The number type system in ivy requires some special treatment of mathematical operations.<br>
 * </p>
 *
 */
public class IvyMath
{
  
  /**
   * These are the divisors used by dividesPowerOf10 when stripping factors of two and five.
   */
  private static final BigInteger TWO = BigInteger.valueOf(2);
  private static final BigInteger FIVE = BigInteger.valueOf(5);

  private IvyMath()
  {
    // utility
  }
  /**
   * <p>
   * Add two numbers and return result.
   * </p>
   *
   * @param number1 first number
   * @param number2 second number
   * @return result of operation
   */
  public static Number add(Number number1, Number number2)
  {
    Number number;
    NumberType resType = NumberType.getType(number1, number2);
    switch (resType)
    {
      case BYTE:
        // The cast back to byte wraps on overflow: 100 + 100 gives -56.
        number = (byte) (number1.byteValue() + number2.byteValue());
        break;
      case SHORT:
        number = (short) (number1.shortValue() + number2.shortValue());
        break;
      case INT:
        number = number1.intValue() + number2.intValue();
        break;
      case LONG:
        number = number1.longValue() + number2.longValue();
        break;
      case BIG_INTEGER:
        // BigInteger.add returns one operand's own instance when the other is zero, so the sum can
        // be the very IvyDefaultValues.DEFAULT_BIG_INTEGER object. notDefault swaps that instance
        // for BigInteger.ZERO. Subtract does the same; multiply does not wrap its result.
        number = notDefault(NumberUtil.bigIntegerValue(number1).add(NumberUtil.bigIntegerValue(number2)));
        break;
      case BIG_DECIMAL:
        number = NumberUtil.bigDecimalValue(number1).add(NumberUtil.bigDecimalValue(number2));
        break;
      case FLOAT:
        number = number1.floatValue() + number2.floatValue();
        break;
      case DOUBLE:
        number = number1.doubleValue() + number2.doubleValue();
        break;
      default:
        // Types not handled above give null rather than throwing.
        number = null;
        break;
    }
    
    return number;
  }

  /**
   * Compares by reference, so only that exact instance is replaced; an equal BigInteger built
   * elsewhere passes through.
   */
  private static Number notDefault(Number number)
  {
    return IvyDefaultValues.DEFAULT_BIG_INTEGER == number ? BigInteger.ZERO : number;
  }
 
  /**
   * <p>
   * Subtract two numbers and return result.
   * </p>
   *
   * @param number1 first number
   * @param number2 second number
   * @return result of operation
   */
  public static Number subtract(Number number1, Number number2)
  {
    Number number;
    NumberType resType = NumberType.getType(number1, number2);
    switch (resType)
    {
      case BYTE:
        number = (byte) (number1.byteValue() - number2.byteValue());
        break;
      case SHORT:
        number = (short) (number1.shortValue() - number2.shortValue());
        break;
      case INT:
        number = number1.intValue() - number2.intValue();
        break;
      case LONG:
        number = number1.longValue() - number2.longValue();
        break;
      case BIG_INTEGER:
        number = notDefault(NumberUtil.bigIntegerValue(number1).subtract(NumberUtil.bigIntegerValue(number2)));
        break;
      case BIG_DECIMAL:
        number = NumberUtil.bigDecimalValue(number1).subtract(NumberUtil.bigDecimalValue(number2));
        break;
      case FLOAT:
        number = number1.floatValue() - number2.floatValue();
        break;
      case DOUBLE:
        number = number1.doubleValue() - number2.doubleValue();
        break;
      default:
        number = null;
        break;
    }
    
    return number;
  }
  
  /**
   * <p>
   * Multiply two numbers and return result.
   * </p>
   *
   * @param number1 first number
   * @param number2 second number
   * @return result of operation
   */
  public static Number multiply(Number number1, Number number2)
  {
    Number number;
    NumberType resType = NumberType.getType(number1, number2);
    switch (resType)
    {
      case BYTE:
        number = (byte) (number1.byteValue() * number2.byteValue());
        break;
      case SHORT:
        number = (short) (number1.shortValue() * number2.shortValue());
        break;
      case INT:
        number = number1.intValue() * number2.intValue();
        break;
      case LONG:
        number = number1.longValue() * number2.longValue();
        break;
      case BIG_INTEGER:
        number = NumberUtil.bigIntegerValue(number1).multiply(NumberUtil.bigIntegerValue(number2));
        break;
      case BIG_DECIMAL:
        number = NumberUtil.bigDecimalValue(number1).multiply(NumberUtil.bigDecimalValue(number2));
        break;
      case FLOAT:
        number = number1.floatValue() * number2.floatValue();
        break;
      case DOUBLE:
        number = number1.doubleValue() * number2.doubleValue();
        break;
      default:
        number = null;
        break;
    }
    
    return number;
  }

  /**
   * <p>
   * Divide two numbers and return result.
   * </p>
   *
   * @param number1 first number
   * @param number2 second number
   * @return result of operation
   */
  public static Number divide(Number number1, Number number2)
  {
    Number number;
    NumberType resType = NumberType.getType(number1, number2);
    switch (resType)
    {
      case BYTE:
        // Integer division truncates toward zero, so 7 / 2 gives 3; divideFlex keeps the fraction.
        // A zero divisor throws ArithmeticException for the integer types and BigInteger, while
        // float and double give infinity or NaN.
        number = (byte) (number1.byteValue() / number2.byteValue());
        break;
      case SHORT:
        number = (short) (number1.shortValue() / number2.shortValue());
        break;
      case INT:
        number = number1.intValue() / number2.intValue();
        break;
      case LONG:
        number = number1.longValue() / number2.longValue();
        break;
      case BIG_INTEGER:
        number = NumberUtil.bigIntegerValue(number1).divide(NumberUtil.bigIntegerValue(number2));
        break;
      case BIG_DECIMAL:
        // Without a scale argument the quotient keeps the dividend's scale: 1 / 3 gives 0, but
        // 1.00 / 3 gives 0.33.
        number = NumberUtil.bigDecimalValue(number1).divide(NumberUtil.bigDecimalValue(number2), RoundingMode.HALF_UP);
        break;
      case FLOAT:
        number = number1.floatValue() / number2.floatValue();
        break;
      case DOUBLE:
        number = number1.doubleValue() / number2.doubleValue();
        break;
      default:
        number = null;
        break;
    }
    
    return number;
  }
  
  /**
   * <p>
   * Divide two numbers with a defined precision of the result
   * Precision: number of digits after the decimal point.
   * </p>
   *
   * @param number1 first number
   * @param number2 second number
   * @param precision number of digits after the decimal point
   * @return result of operation
   */
  public static BigDecimal divideFixed(Number number1, Number number2, int precision)
  {
    // accept negative precision but truncate value to 0.
    precision = Math.max(0, precision);
    // For example, 2 / 3 with precision 2 gives 0.67, and a zero divisor throws
    // ArithmeticException.
    return NumberUtil.bigDecimalValue(number1)
            .divide(NumberUtil.bigDecimalValue(number2), precision, RoundingMode.HALF_UP);
  }

  /**
   * <p>
   * Divide two numbers and return result.<br />
   * If necessary a decimal or double will be calculated to avoid losing precision.
   * </p>
   *
   * @param number1 first number
   * @param number2 second number
   * @return result of operation
   */
  @SuppressWarnings("null")
  public static Number divideFlex(Number number1, Number number2)
  {
    // The result type depends on the values. An exact integer quotient keeps the integer type;
    // otherwise the result is a BigDecimal if the reduced denominator has only factors 2 and 5,
    // else a Double. So 6 / 3 gives 2, 7 / 2 gives 3.5 and 1 / 3 gives a double. Float and double
    // always return directly.
    NumberType resType = NumberType.getType(number1, number2);
    switch (resType)
    {
      case BYTE:
        // A zero divisor throws ArithmeticException at this remainder check, before any
        // fall-through.
        if (number1.byteValue() % number2.byteValue() == 0)
        {
          return (byte) (number1.byteValue() / number2.byteValue());
        }
        break;
      case SHORT:
        if (number1.shortValue() % number2.shortValue() == 0)
        {
          return (short) (number1.shortValue() / number2.shortValue());
        }
        break;
      case INT:
        if (number1.intValue() % number2.intValue() == 0)
        {
          return number1.intValue() / number2.intValue();
        }
        break;
      case LONG:
        if (number1.longValue() % number2.longValue() == 0L)
        {
          return number1.longValue() / number2.longValue();
        }
        break;
      case BIG_INTEGER:
        {
          BigInteger[] dr = NumberUtil.bigIntegerValue(number1)
                  .divideAndRemainder(NumberUtil.bigIntegerValue(number2));
          if (BigInteger.ZERO.equals(dr[1]))
          {
            return dr[0];
          }
        }
        break;
      case BIG_DECIMAL:
        {
          BigDecimal bd1 = NumberUtil.bigDecimalValue(number1);
          BigDecimal bd2 = NumberUtil.bigDecimalValue(number2);
          // Shifting both by the larger scale keeps the ratio and makes both whole: 1.5 / 0.25
          // becomes 150 / 25, which divides exactly to 6.
          int scale = Math.max(bd1.scale(), bd2.scale());
          // Reassigning the parameters matters because if the remainder is nonzero, the
          // fall-through below divides these scaled integers, so 1 / 0.3 continues as 10 / 3.
          number1 = bd1.movePointRight(scale).toBigIntegerExact();
          number2 = bd2.movePointRight(scale).toBigIntegerExact();
          BigInteger[] dr = NumberUtil.bigIntegerValue(number1)
                              .divideAndRemainder(NumberUtil.bigIntegerValue(number2));
          if (BigInteger.ZERO.equals(dr[1]))
          {
            return dr[0];
          }
        }
        break;
      case FLOAT:
        return number1.floatValue() / number2.floatValue();
      case DOUBLE:
        return number1.doubleValue() / number2.doubleValue();
      default:
        // nothing to do here, rest of computation is below
        break;
    }
    // not divisible -> decimal value or double
    number1 = NumberUtil.bigIntegerValue(number1);
    // For the integer types this widens the original operands; for BIG_DECIMAL they are already
    // the scaled BigIntegers. The casts on the next line rely on both being BigInteger here.
    number2 = NumberUtil.bigIntegerValue(number2);
    return divideDecOrDouble((BigInteger)number1, (BigInteger)number2);
  }

  /**
   * Algorithm to divide two BigInteger values exact or if that is not possible
   * as double value. 
   * @param number1 Number to divide
   * @param number2 Number to divide by
   * @return Number of either big decimal or double type
   */
  private static Number divideDecOrDouble(BigInteger number1, BigInteger number2)
  {
    // divide by Greatest Common Divisor to reduce calculation errors 
    BigInteger gcd = number1.gcd(number2);
    // Reducing by the gcd first is what lets the denominator test succeed. 3 / 6 becomes 1 / 2,
    // giving the exact 0.5 at scale 1. The unreduced 6 has a factor 3 and would produce a double.
    number1 = number1.divide(gcd);
    number2 = number2.divide(gcd);
    int scale =  dividesPowerOf10(number2);
    // UNNECESSARY cannot throw here because the reduced denominator divides a power of ten, so the
    // quotient is exact at that scale. For example, 1 / 8 at scale 3 is 0.125.
    return scale == -1 ? 
            Double.valueOf(number1.doubleValue() / number2.doubleValue()) :
            new BigDecimal(number1).divide(new BigDecimal(number2), scale, RoundingMode.UNNECESSARY);        
  }

  /**
   * If <code>1/n</code> is a 'terminating decimal', 
   * returns the number of digits after the decimal point needed to represent it exactly,
   * otherwise -1.
   * After removing all factors 10, only factors 2 or only factors 5 may remain.
   */
  private static int dividesPowerOf10(BigInteger number)
  {
      if (number.signum() == 0) {
          throw new ArithmeticException();
      }

      // Only the magnitude matters here; the sign is kept by the caller's division.
      number = number.abs();
      // Counts one digit per factor 10, 2 or 5 removed. Once the tens are gone, only twos or only
      // fives can remain, so the total equals the needed scale: 40 = 10 * 2 * 2 gives 3, and 1/40
      // = 0.025.
      int result = 0;
      // division by 10
      for (;;) {
          final BigInteger[] qr10 = number.divideAndRemainder(BigInteger.TEN);
          if (qr10[1].intValue() != 0) {
              break;
          }
          ++result;
          number = qr10[0];
      }
      // division by 2
      for (;;) {
          final BigInteger[] qr2 = number.divideAndRemainder(TWO);
          if (qr2[1].intValue() != 0) {
              break;
          }
          ++result;
          number = qr2[0];
      }
      // division by 5
      for (;;) {
          final BigInteger[] qr5 = number.divideAndRemainder(FIVE);
          if (qr5[1].intValue() != 0) {
              break;
          }
          ++result;
          number = qr5[0];
      }
      // Any leftover factor other than 2 or 5, such as the 3 in 12, means 1/n does not terminate,
      // and -1 tells the caller to use a double.
      if (!number.equals(BigInteger.ONE)) {
          return -1;
      }
      return result;
  }
   /**
   * <p>
   * Divide two numbers and return remainder.
   * </p>
   *
   * @param number1 first number
   * @param number2 second number
   * @return remainder result of operation
   */
  public static Number remainder(Number number1, Number number2)
  {
    Number number;
    NumberType resType = NumberType.getType(number1, number2);
    switch (resType)
    {
      case BYTE:
        // Integer and float remainders take the sign of the dividend: -7 % 3 gives -1.
        number = (byte) (number1.byteValue() % number2.byteValue());
        break;
      case SHORT:
        number = (short) (number1.shortValue() % number2.shortValue());
        break;
      case INT:
        number = number1.intValue() % number2.intValue();
        break;
      case LONG:
        number = number1.longValue() % number2.longValue();
        break;
      case BIG_INTEGER:
        number = NumberUtil.bigIntegerValue(number1).remainder(NumberUtil.bigIntegerValue(number2));
        break;
      case BIG_DECIMAL:
        BigDecimal s = NumberUtil.bigDecimalValue(number1);
        BigDecimal o = NumberUtil.bigDecimalValue(number2);
        // Both operands are scaled to whole numbers by 10^scale, the integer remainder is taken,
        // and the result is scaled back. For 5.5 % 2 the scale is 1, 55 % 20 = 15, giving 1.5.
        // Neither operand has more fractional digits than scale, so toBigInteger drops nothing,
        // and dividing by 10^scale at that scale is exact.
        int scale = Math.max(s.scale(), o.scale());
        BigInteger commonDenominatorI = BigInteger.TEN.pow(scale);
        BigDecimal commonDenominatorD = new BigDecimal(commonDenominatorI);
        BigInteger si = s.multiply(commonDenominatorD).toBigInteger();
        BigInteger oi = o.multiply(commonDenominatorD).toBigInteger();
        number = new BigDecimal(si.remainder(oi)).divide(commonDenominatorD, scale, RoundingMode.UNNECESSARY);
        break;
      case FLOAT:
        number = number1.floatValue() % number2.floatValue();
        break;
      case DOUBLE:
        number = number1.doubleValue() % number2.doubleValue();
        break;
      default:
        number = null;
        break;
    }

    return number;
  }
  /**
   * <p>
   * Calculate base to the power of exp
   * </p>
   *
   * @param base the base
   * @param exp the exponent
   * @return base to the power of exp
   */
  public static Number power(Number base, Number exp)
  {
    // Only the exponent's type decides the path. A decimal, float or double exponent goes through
    // Math.pow and always yields a Double, even for 2 ^ 3.0. Other exponent types use multiply and
    // keep its type rules; a negative one then divides with divideFlex, so 2 ^ -1 gives 0.5.
    NumberType type = NumberType.getType(exp);
    switch (type)
    {
    case BIG_DECIMAL:
    case FLOAT:
    case DOUBLE:
      return Math.pow(base.doubleValue(), exp.doubleValue());
    default:
      long expL = exp.longValue();
      if (expL >= 0)
      {
        return power(base, expL);
      }
      // a^(-e) = 1/a^e
      return divideFlex(BigInteger.ONE, power(base, -expL));
    }
  }
  
  private static Number power(Number base, long exp)
  {
    if (exp == 0)
    {
      return castInto(BigInteger.ONE, base.getClass());
    }
    if (exp <= 1)
    {
      return base;
    }
    // This is square-and-multiply: the exponent halves at each step, so recursion depth grows with
    // log2(exp). For example, base^5 is computed as base * (base^2)^2. Each step uses multiply,
    // including its narrowing for byte and short.
    Number base0 = power(base, exp >> 1);
    if ((exp & 1) == 0) // is even
    {
      return multiply(base0, base0);
    }
    else
    {
      return multiply(base, multiply(base0, base0));
    }
  }
 
  /**
   * <p>
   * Multiply the given number with '-1'.
   * </p>
   *
   * @param number the number to negate
   * @return -number
   */
  public static Number negate(Number number)
  {
    NumberType type = NumberType.getType(number);
    Number number1;
    switch (type)
    {
    case BYTE:
      number1 = (byte) (-number.byteValue());
      break;
    case SHORT:
      number1 = (short) (-number.shortValue());
      break;
    case INT:
      number1 = -number.intValue();
      break;
    case LONG:
      number1 = -number.longValue();
      break;
    case BIG_INTEGER:
      number1 = ((BigInteger)number).negate();
      break;
    case BIG_DECIMAL:
      number1 = ((BigDecimal)number).negate();
      break;
    case FLOAT:
      number1 = -number.floatValue();
      break;
    case DOUBLE:
      number1 = -number.doubleValue();
      break;
    default:
      number1 = null;
      break;
    }
    return number1;
  }

  /**
   * Get absolute value of a number
   * @param number for which absolute value has to be taken
   * @return An absolute value of passed number.
   */
  public static Number abs(Number number)
  {
    NumberType type = NumberType.getType(number);
    Number number1;
    switch (type)
    {
    case BYTE:
      // Non-negative inputs are returned as the same instance; -0.0 counts as non-negative and
      // comes back unchanged.
      number1 = number.byteValue() >= 0 ? number : Byte.valueOf((byte) -number.byteValue());
      break;
    case SHORT:
      number1 = number.shortValue() >= 0 ? number : Short.valueOf((short) -number.shortValue());
      break;
    case INT:
      number1 = number.intValue() >= 0 ? number : -number.intValue();
      break;
    case LONG:
      number1 = number.longValue() >= 0 ? number : -number.longValue();
      break;
    case BIG_INTEGER:
      number1 = ((BigInteger)number).abs();
      break;
    case BIG_DECIMAL:
      number1 = ((BigDecimal)number).abs();
      break;
    case FLOAT:
      number1 = number.floatValue() >= 0 ? number : -number.floatValue();
      break;
    case DOUBLE:
      number1 = number.doubleValue() >= 0 ? number : -number.doubleValue();
      break;
    default:
      number1 = null;
      break;
    }
    return number1;
  }

  /**
   * Whether the number is negative(-1), 0 or positive(1)
   * @param number for which the signum to be checked
   * @return -1, 0 or 1
   */
  public static int signum(Number number)
  {
    NumberType type = NumberType.getType(number);
    int i;
    switch (type)
    {
    case BYTE:
    case SHORT:
    case INT:
      int iv = number.intValue();
      // Byte and short widen losslessly to int, so one branch covers all three types.
      i = iv > 0 ? 1 : iv == 0 ? 0 : -1;
      break;
    case LONG:
      long lv = number.longValue();
      i = lv > 0 ? 1 : lv == 0 ? 0 : -1;
      break;
    case BIG_INTEGER:
      i = ((BigInteger)number).signum();
      break;
    case BIG_DECIMAL:
      i = ((BigDecimal)number).signum();
      break;
    case FLOAT:
      float fv = number.floatValue();
      i = fv > 0 ? 1 : fv == 0 ? 0 : -1;
      break;
    case DOUBLE:
      double dv = number.doubleValue();
      i = dv > 0 ? 1 : dv == 0 ? 0 : -1;
      break;
    default:
      i = 0;
      break;
    }
    return i;
  }
  
  /**
   * Compare two Number objects. Returns a value less than 0 if first parameter is less, 0 if equal, 
   * and more then 0 if first parameter is greater than second parameter.
   * 
   * @param number1 First number to compare
   * @param number2 Second number to compare
   * @return &lt;0 if number1 &lt; number2
   * 0 if number1 == number2
   * &gt;0 otherwise
   */
  public static int compare(Number number1, Number number2)
  {
    NumberType type = NumberType.getType(number1, number2);
    int i;
    switch (type)
    {
    case BYTE:
    case SHORT:
    case INT:
      // Byte and short widen losslessly to int, so one comparison covers all three types.
      int iv1 = number1.intValue();
      int iv2 = number2.intValue();
      i = iv1 == iv2 ? 0 : iv1 < iv2 ? -1 : 1;
      break;
    case LONG:
      long lv1 = number1.longValue();
      long lv2 = number2.longValue();
      i = lv1 == lv2 ? 0 : lv1 < lv2 ? -1 : 1;
      break;
    case BIG_INTEGER:
      i = NumberUtil.bigIntegerValue(number1).compareTo(NumberUtil.bigIntegerValue(number2));
      break;
    case BIG_DECIMAL:
      i = NumberUtil.bigDecimalValue(number1).compareTo(NumberUtil.bigDecimalValue(number2));
      break;
    case FLOAT:
      float fv1 = number1.floatValue();
      float fv2 = number2.floatValue();
      i = fv1 == fv2 ? 0 : fv1 < fv2 ? -1 : 1;
      break;
    case DOUBLE:
      double dv1 = number1.doubleValue();
      double dv2 = number2.doubleValue();
      i = dv1 == dv2 ? 0 : dv1 < dv2 ? -1 : 1;
      break;
    default:
      i = 0;
      break;
    }
    return i;
  }
  
  /**
   * Rounds a given number half up to integer.<br />
   * This for example means 2.5 is rounded to 3; for float and double -2.5 is rounded to -2,
   * for BigDecimal to -3!<br />
   * Types byte, short, int, long, BigInteger are simply returned.<br />
   * Types float, double are rounded to int or, if out of int range, to long.<br />
   * Type BigDecimal is rounded to BigInteger.
   * 
   * @param number arbitrary number to be rounded.
   * @return rounded result.
   */
  public static Number round(Number number)
  {
    NumberType type = NumberType.getType(number);
    switch (type)
    {
    case BIG_DECIMAL:
      // BigDecimal HALF_UP rounds ties away from zero (-2.5 gives -3), whereas Math.round below
      // rounds ties toward positive infinity (-2.5 gives -2).
      return ((BigDecimal)number).setScale(0, RoundingMode.HALF_UP).toBigInteger();
    case FLOAT:
    case DOUBLE:
      // Math.round returns 0 for NaN and clamps infinities to Long.MIN_VALUE or Long.MAX_VALUE;
      // results inside int range are narrowed to Integer.
      long dv = Math.round(number.doubleValue());
      if (Integer.MIN_VALUE <= dv && dv <= Integer.MAX_VALUE)
      {
        return (int)dv;
      }
      return dv;
    default:
      return number;
    }
  }

  /**
   * Rounds a given number half up to decimal with given precision (number of post comma digits).<br />
   * This for example means with precision 0 2.5 is rounded to 3 and -2.5 is rounded to -3.<br />
   * 
   * @param number arbitrary number to be rounded.
   * @param prec the scale of the returned value
   * @return decimal with given scale nearest to the given number.
   */
  public static BigDecimal round(Number number, int prec)
  {
    // A negative prec is passed through and rounds to tens or hundreds: 1250 with prec -2 gives
    // 1.3E+3.
    return NumberUtil.bigDecimalValue(number).setScale(prec, RoundingMode.HALF_UP);
  }
  
  /**
   * Truncates a given number to integer.<br />
   * This for example means 2.5 is truncated to 2 and -2.5 is truncated to -2.<br />
   * Types byte, short, int, long, BigInteger are simply returned.<br />
   * Types float, double are truncated to long or int (if possible).<br />
   * Type BigDecimal is truncated to BigInteger.
   * 
   * @param number arbitrary number to be rounded.
   * @return truncated result as type integer, long or double.
   */
  public static Number trunc(Number number)
  {
    NumberType type = NumberType.getType(number);
    switch (type)
    {
    case BIG_DECIMAL:
      return ((BigDecimal)number).setScale(0, RoundingMode.DOWN).toBigInteger();
    case FLOAT:
    case DOUBLE:
      // Positive values are truncated with floor and negative ones with ceil. A value beyond long
      // range, an infinity or NaN fails every range test and is returned as a double.
      double d = number.doubleValue();
      if (d >= 0.0)
      {
        d = Math.floor(d);
        if (d <= (double)Integer.MAX_VALUE)
          return (int)d;
        else if (d <= (double)Long.MAX_VALUE)
          return (long)d;
        else
          return d; // not representable return floor as double against data loss.
      }
      else
      {
        d = Math.ceil(d);
        if (d >= (double)Integer.MIN_VALUE)
          return (int)d;
        if (d >= (double)Long.MIN_VALUE)
          return (long)d;
        else
          return d;
      }
    default:
      return number;
    }
  }

  /**
   * Ceils a given number to nearest integer greater or equal.<br />
   * This for example means 2.1 is ceiled to 3 and -2.1 is ceiled to -2.<br />
   * Types byte, short, int, long, BigInteger are simply returned.<br />
   * Types float, double are ceiled to long or int (if possible).<br />
   * Type BigDecimal is ceiled to BigInteger.
   * 
   * @param number arbitrary number to be rounded.
   * @return ceild result as type integer, long or double.
   */
  public static Number ceil(Number number)
  {
    NumberType type = NumberType.getType(number);
    switch (type)
    {
    case BIG_DECIMAL:
      return ((BigDecimal)number).setScale(0, RoundingMode.CEILING).toBigInteger();
    case FLOAT:
    case DOUBLE:
      double d = number.doubleValue();
      d = Math.ceil(d);
      // Uses the same narrowing order as trunc: int if in range, then long, otherwise the double
      // itself, so NaN and infinities come back as Double.
      if (d >= (double)Integer.MIN_VALUE && d <= (double)Integer.MAX_VALUE)
        return (int)d;
      else if (d >= (double)Long.MIN_VALUE && d <= (double)Long.MAX_VALUE)
        return (long)d;
      else
        return d; // not representable return ceiling as double against data loss.
    default:
      return number;
    }
  }

  /**
   * Floors a given number to nearest integer smaler or equal.<br />
   * This for example means 2.9 is floored to 2 and -2.1 is floored to -3.<br />
   * Types byte, short, int, long, BigInteger are simply returned.<br />
   * Types float, double are floored to long or int (if possible).<br />
   * Type BigDecimal is floored to BigInteger.
   * 
   * @param number arbitrary number to be rounded.
   * @return floord result as type integer, long or double.
   */
  public static Number floor(Number number)
  {
    NumberType type = NumberType.getType(number);
    switch (type)
    {
    case BIG_DECIMAL:
      return ((BigDecimal)number).setScale(0, RoundingMode.FLOOR).toBigInteger();
    case FLOAT:
    case DOUBLE:
      double d = number.doubleValue();
      d = Math.floor(d);
      if (d >= (double)Integer.MIN_VALUE && d <= (double)Integer.MAX_VALUE)
        return (int)d;
      else if (d >= (double)Long.MIN_VALUE && d <= (double)Long.MAX_VALUE)
        return (long)d;
      else
        return d; // not representable return floor as double against data loss.
    default:
      return number;
    }
  }

  /**
   * Casts the given number into a new type.
   * @param <N> the type parameter
   * @param castee the number to cast
   * @param targetClass the new number target class
   * @return the casted value
   */
  @SuppressWarnings("unchecked")
  public static <N extends Number> N castInto(Number castee, Class<N> targetClass)
  {
    if (castee == null)
    {
      return null;
    }
    // A castee already of the target class is returned unchanged, not converted.
    if (targetClass.isInstance(castee))
    {
      return targetClass.cast(castee);
    }
    if (Integer.class.equals(targetClass))
    {
      // These primitive conversions narrow without range checks: 300 cast to Byte gives 44, and
      // 3.9 cast to Integer gives 3.
      return targetClass.cast(castee.intValue());
    } else if (Float.class.equals(targetClass))
    {
      return targetClass.cast(castee.floatValue());
    } else if (Short.class.equals(targetClass))
    {
      return targetClass.cast(castee.shortValue());
    } else if (Byte.class.equals(targetClass))
    {
      return targetClass.cast(castee.byteValue());
    } else if (Long.class.equals(targetClass))
    {
      return targetClass.cast(castee.longValue());
    } else if (Double.class.equals(targetClass))
    {
      return targetClass.cast(castee.doubleValue());
    } else if (BigInteger.class.equals(targetClass))
    {
      return targetClass.cast(NumberUtil.bigIntegerValue(castee));
    } else if (BigDecimal.class.equals(targetClass))
    {
      return targetClass.cast(NumberUtil.bigDecimalValue(castee));
    }
    // Only the eight listed target classes are supported; any other Number subclass as target
    // throws.
    throw new IllegalArgumentException("Unknown (source) number type: " + castee + ", don't know how to cast");
  }

}
