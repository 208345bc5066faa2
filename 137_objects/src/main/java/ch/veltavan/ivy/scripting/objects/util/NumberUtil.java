/*
 * Parses text into the narrowest fitting Number, converts any Number to a requested boxed or big
 * type, and compares Numbers of mixed types. Each conversion first maps invalid input to the
 * invalid sentinel and default input to the default value, then converts plainly. compare converts
 * both operands to the type NumberType.getType picks for the pair.
 */
package ch.veltavan.ivy.scripting.objects.util;

import ch.veltavan.ivy.scripting.objects.internal.NumberType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Comparator;

public class NumberUtil
{
  /**
   * Stateless, so one instance serves every getComparator call.
   */
  private static final Comparator<Number> NUMBER_COMPARATOR = NumberUtil::compare;

  public static Number parseNumber(String text) throws NumberFormatException
  {
    if (text == null)
    {
      return null;
    }
    if (text.length() == 0)
    {
      return null;
    }
    // An exponent forces Double even without a point: "1e3" gives 1000.0.
    if ((text.indexOf('e') != -1) || (text.indexOf('E') != -1))
    {
      return Double.valueOf(text);
    }
    // "42" is Integer, "3000000000" overflows int and becomes Long, and longer digit strings
    // become BigInteger; non-numeric text still throws from the BigInteger constructor.
    if (text.indexOf('.') == -1)
    {
      try
      {
        return Integer.parseInt(text);
      }
      catch (NumberFormatException ex)
      {
        try
        {
          return Long.parseLong(text);
        }
        catch (NumberFormatException ex2)
        {
          return new BigInteger(text);
        }
      }
    }
    // Decimals become BigDecimal to keep digits and scale, so "2.50" keeps scale 2; text it
    // rejects, such as "1.5f", is retried as Double, which accepts the suffix or throws.
    try
    {
      return new BigDecimal(text);
    }
    catch (NumberFormatException exe)
    {
    }
    return Double.valueOf(text);
  }

  /**
   * As in every xxxValue method here, the invalid check runs before the default check; other
   * values are narrowed by the Number method, which drops fractions and may lose range, e.g.
   * byteValue of Integer 300 gives 44.
   */
  public static Integer intValue(Number value)
  {
    if (IvyInvalidValues.isInvalidValue(value))
    {
      return IvyInvalidValues.INVALID_INTEGER;
    }
    if (IvyDefaultValues.isDefaultObject(value))
    {
      return IvyDefaultValues.DEFAULT_INTEGER;
    }
    return Integer.valueOf(value.intValue());
  }

  public static Byte byteValue(Number value)
  {
    if (IvyInvalidValues.isInvalidValue(value))
    {
      return IvyInvalidValues.INVALID_BYTE;
    }
    if (IvyDefaultValues.isDefaultObject(value))
    {
      return IvyDefaultValues.DEFAULT_BYTE;
    }
    return Byte.valueOf(value.byteValue());
  }

  public static Short shortValue(Number value)
  {
    if (IvyInvalidValues.isInvalidValue(value))
    {
      return IvyInvalidValues.INVALID_SHORT;
    }
    if (IvyDefaultValues.isDefaultObject(value))
    {
      return IvyDefaultValues.DEFAULT_SHORT;
    }
    return Short.valueOf(value.shortValue());
  }

  public static Double doubleValue(Number value)
  {
    if (IvyInvalidValues.isInvalidValue(value))
    {
      return IvyInvalidValues.INVALID_DOUBLE;
    }
    if (IvyDefaultValues.isDefaultObject(value))
    {
      return IvyDefaultValues.DEFAULT_DOUBLE;
    }
    return Double.valueOf(value.doubleValue());
  }

  public static Float floatValue(Number value)
  {
    if (IvyInvalidValues.isInvalidValue(value))
    {
      return IvyInvalidValues.INVALID_FLOAT;
    }
    if (IvyDefaultValues.isDefaultObject(value))
    {
      return IvyDefaultValues.DEFAULT_FLOAT;
    }
    return Float.valueOf(value.floatValue());
  }

  public static Long longValue(Number value)
  {
    if (IvyInvalidValues.isInvalidValue(value))
    {
      return IvyInvalidValues.INVALID_LONG;
    }
    if (IvyDefaultValues.isDefaultObject(value))
    {
      return IvyDefaultValues.DEFAULT_LONG;
    }
    return Long.valueOf(value.longValue());
  }

  public static BigDecimal bigDecimalValue(Number number)
  {
    if (IvyInvalidValues.isInvalidValue(number))
    {
      return IvyInvalidValues.INVALID_BIG_DECIMAL;
    }
    if (IvyDefaultValues.isDefaultObject(number))
    {
      return IvyDefaultValues.DEFAULT_BIG_DECIMAL;
    }

    switch (NumberType.getType(number))
    {
      case BIG_INTEGER:
        return new BigDecimal((BigInteger) number);

      case BIG_DECIMAL:
        return (BigDecimal) number;

      case FLOAT:
      case DOUBLE:
        // valueOf goes through the double's shortest decimal string, so 0.1 stays 0.1 rather than
        // becoming its full binary expansion.
        return BigDecimal.valueOf(number.doubleValue());

      default:
        // Other types go through longValue, losing any fraction.
        return BigDecimal.valueOf(number.longValue());
    }
  }

  public static BigInteger bigIntegerValue(Number number)
  {
    if (IvyInvalidValues.isInvalidValue(number))
    {
      return IvyInvalidValues.INVALID_BIG_INTEGER;
    }
    if (IvyDefaultValues.isDefaultObject(number))
    {
      return IvyDefaultValues.DEFAULT_BIG_INTEGER;
    }

    switch (NumberType.getType(number))
    {
      case BIG_INTEGER:
        return (BigInteger) number;

      case BIG_DECIMAL:
        // The fraction is dropped toward zero: 2.9 gives 2 and -2.9 gives -2; float and double
        // reach the default branch and are truncated by longValue.
        return ((BigDecimal) number).toBigInteger();

      default:
        return BigInteger.valueOf(number.longValue());
    }
  }

  public static boolean isNumberType(Class<?> clazz)
  {
    // Identity checks against these eight classes only, so int.class, Number.class and
    // Character.class give false.
    if ((clazz != Integer.class)
            && (clazz != Double.class)
            && (clazz != BigDecimal.class)
            && (clazz != Long.class)
            && (clazz != BigInteger.class)
            && (clazz != Float.class)
            && (clazz != Byte.class)
            && (clazz != Short.class))
    {
      return false;
    }
    return true;
  }

  public static int compare(Number number1, Number number2)
  {
    // Both values are compared in the type picked for the pair; every branch yields -1, 0 or 1.
    NumberType type = NumberType.getType(number1, number2);
    int i;

    switch (type)
    {
      case BYTE:
      case SHORT:
      case INT:
      {
        int iv1 = number1.intValue();
        int iv2 = number2.intValue();
        i = iv1 == iv2 ? 0 : (iv1 < iv2 ? -1 : 1);
      }

      break;
      case LONG:
      {
        long lv1 = number1.longValue();
        long lv2 = number2.longValue();
        i = lv1 == lv2 ? 0 : (lv1 < lv2 ? -1 : 1);
      }
      break;
      case BIG_INTEGER:
        i = bigIntegerValue(number1).compareTo(bigIntegerValue(number2));
        break;
      case BIG_DECIMAL:
        // compareTo ignores scale, so 2.0 and 2.00 are equal.
        i = bigDecimalValue(number1).compareTo(bigDecimalValue(number2));
        break;
      case FLOAT:
      {
        float fv1 = number1.floatValue();
        float fv2 = number2.floatValue();
        i = fv1 == fv2 ? 0 : (fv1 < fv2 ? -1 : 1);
      }
      break;
      case DOUBLE:
      {
        double dv1 = number1.doubleValue();
        double dv2 = number2.doubleValue();
        i = dv1 == dv2 ? 0 : (dv1 < dv2 ? -1 : 1);
      }
      break;
      default:
        // A type that none of the cases handles compares as equal.
        i = 0;
    }
    return i;
  }

  public static Comparator<Number> getComparator()
  {
    return NUMBER_COMPARATOR;
  }
}
