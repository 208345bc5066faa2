/*
 * Number helpers for the scripting layer. Text is parsed into the narrowest fitting Number type.
 * Numbers are converted to a target type, with the invalid and default markers mapped to each
 * type's own constants. Two numbers are compared in the common type chosen by NumberType, and that
 * comparison is also offered as a shared Comparator.
 */
package ch.veltavan.ivy.scripting.objects.util;

import ch.veltavan.ivy.scripting.objects.internal.NumberType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Comparator;

@SuppressWarnings("restriction")
public class NumberUtil {

	/**
	 * Null or empty input gives null; any text Java cannot parse throws NumberFormatException from
	 * the last attempt.
	 */
	public static Number parseNumber(String str) throws NumberFormatException {
		if (str == null || str.length() == 0) {
			return null;
		}
		// Any exponent forces Double, so "1e3" becomes 1000.0 rather than an integer.
		if (str.indexOf('e') != -1 || str.indexOf('E') != -1) {
			return Double.valueOf(str);
		} else if (str.indexOf('.') == -1 ) {
			// try the smallest fitting integral type first
			try {
				// "3000000000" exceeds the int range and falls through to Long;
				// "99999999999999999999" exceeds long and becomes a BigInteger.
				return Integer.parseInt(str);
			} catch (NumberFormatException ex) {
			}
			try {
				return Long.parseLong(str);
			} catch (NumberFormatException ex) {
			}
			return new BigInteger(str);
		} else {
			try {
				// Decimals become exact BigDecimals; text BigDecimal rejects but Double accepts,
				// such as "1.5d", falls back to Double.
				return new BigDecimal(str);
			} catch (NumberFormatException exe) {
				return Double.valueOf(str);
			}
		}
	}

	/**
	 * The invalid marker is checked before the default marker; other values are narrowed by
	 * Number's own method, which wraps or truncates, so 3000000000L becomes -1294967296.
	 */
	public static Integer intValue(Number value) {
		if (IvyInvalidValues.isInvalidValue(value)) {
			return IvyInvalidValues.INVALID_INTEGER;
		}
		if (IvyDefaultValues.isDefaultObject(value)) {
			return IvyDefaultValues.DEFAULT_INTEGER;
		}
		return Integer.valueOf(value.intValue());
	}

	public static Byte byteValue(Number value) {
		if (IvyInvalidValues.isInvalidValue(value)) {
			return IvyInvalidValues.INVALID_BYTE;
		}
		if (IvyDefaultValues.isDefaultObject(value)) {
			return IvyDefaultValues.DEFAULT_BYTE;
		}
		// Narrowing wraps: 300 becomes 44.
		return Byte.valueOf(value.byteValue());
	}

	public static Short shortValue(Number value) {
		if (IvyInvalidValues.isInvalidValue(value)) {
			return IvyInvalidValues.INVALID_SHORT;
		}
		if (IvyDefaultValues.isDefaultObject(value)) {
			return IvyDefaultValues.DEFAULT_SHORT;
		}
		return Short.valueOf(value.shortValue());
	}

	public static Double doubleValue(Number value) {
		if (IvyInvalidValues.isInvalidValue(value)) {
			return IvyInvalidValues.INVALID_DOUBLE;
		}
		if (IvyDefaultValues.isDefaultObject(value)) {
			return IvyDefaultValues.DEFAULT_DOUBLE;
		}
		return Double.valueOf(value.doubleValue());
	}

	public static Float floatValue(Number value) {
		if (IvyInvalidValues.isInvalidValue(value)) {
			return IvyInvalidValues.INVALID_FLOAT;
		}
		if (IvyDefaultValues.isDefaultObject(value)) {
			return IvyDefaultValues.DEFAULT_FLOAT;
		}
		return Float.valueOf(value.floatValue());
	}

	public static Object longValue(Number value) {
		if (IvyInvalidValues.isInvalidValue(value)) {
			return IvyInvalidValues.INVALID_LONG;
		}
		if (IvyDefaultValues.isDefaultObject(value)) {
			return IvyDefaultValues.DEFAULT_LONG;
		}
		return Long.valueOf(value.longValue());
	}

	public static BigDecimal bigDecimalValue(Number number) {
		if (IvyInvalidValues.isInvalidValue(number)) {
			return IvyInvalidValues.INVALID_BIG_DECIMAL;
		}
		if (IvyDefaultValues.isDefaultObject(number)) {
			return IvyDefaultValues.DEFAULT_BIG_DECIMAL;
		}

		BigDecimal decimal;
		switch (NumberType.getType(number)) {
		case BIG_INTEGER:
			decimal = new BigDecimal((BigInteger) number);
			break;
		case BIG_DECIMAL:
			decimal = (BigDecimal) number;
			break;
		case FLOAT:
		case DOUBLE:
			// BigDecimal.valueOf uses the double's shortest decimal form, so 0.1 stays 0.1, but a
			// float is widened first, so 0.1f becomes 0.10000000149011612.
			decimal = BigDecimal.valueOf(number.doubleValue());

			break;
		default:
			// Remaining types go through longValue, which holds them exactly.
			decimal = BigDecimal.valueOf(number.longValue());
		}
		return decimal;
	}

	public static BigInteger bigIntegerValue(Number number) {
		if (IvyInvalidValues.isInvalidValue(number)) {
			return IvyInvalidValues.INVALID_BIG_INTEGER;
		}
		if (IvyDefaultValues.isDefaultObject(number)) {
			return IvyDefaultValues.DEFAULT_BIG_INTEGER;
		}

		BigInteger integer;
		switch (NumberType.getType(number)) {
		case BIG_INTEGER:
			integer = (BigInteger) number;
			break;
		case BIG_DECIMAL:
			// toBigInteger drops the fraction, so 2.9 becomes 2 and -2.9 becomes -2.
			integer = ((BigDecimal) number).toBigInteger();
			break;
		default:
			// Doubles and floats are truncated through longValue here too.
			integer = BigInteger.valueOf(number.longValue());
		}
		return integer;
	}

	@SuppressWarnings("rawtypes")
	public static boolean isNumberType(Class<?> clazz) {
		// Only exact class matches count: int.class, Character and any subclass return false.
		if (clazz == Integer.class
				|| clazz == Double.class
				|| clazz == BigDecimal.class
				|| clazz == Long.class
				|| clazz == BigInteger.class
				|| clazz == Float.class
				|| clazz == Byte.class
				|| clazz == Short.class) {
			return true;
		}
		return false;
	}

	public static int compare(Number number1, Number number2) {
		int i;
		// Both values are compared in the single type NumberType picks for the pair; the primitive
		// cases return -1, 0 or 1, and any type not listed compares as equal.
		NumberType type = NumberType.getType(number1, number2);
		switch (type) {
		case BYTE:
		case SHORT:
		case INT: {
    			int iv1 = number1.intValue();
    			int iv2 = number2.intValue();
    			i = iv1 == iv2 ? 0 : iv1 < iv2 ? -1 : 1;
    			break;
		}
		case LONG: {
    			long lv1 = number1.longValue();
    			long lv2 = number2.longValue();
    			i = lv1 == lv2 ? 0 : lv1 < lv2 ? -1 : 1;
    			break;
		}
		case BIG_INTEGER:
			i = bigIntegerValue(number1).compareTo(bigIntegerValue(number2));
			break;
		case BIG_DECIMAL:
			// compareTo ignores scale, so 2.0 and 2.00 compare as 0.
			i = bigDecimalValue(number1).compareTo(bigDecimalValue(number2));
			break;
		case FLOAT: {
    			float fv1 = number1.floatValue();
    			float fv2 = number2.floatValue();
    			i = fv1 == fv2 ? 0 : fv1 < fv2 ? -1 : 1;
    			break;
		}
		case DOUBLE: {
    			double dv1 = number1.doubleValue();
    			double dv2 = number2.doubleValue();
    			i = dv1 == dv2 ? 0 : dv1 < dv2 ? -1 : 1;
    			break;
		}
		default:
			i = 0;
		}
		return i;
	}

	/**
	 * A single shared instance that delegates to compare, so it orders mixed number types the same
	 * way.
	 */
	private static final Comparator<Number> NUMBER_COMPARATOR = NumberUtil::compare;

  public static Comparator<Number> getComparator() {
    return NUMBER_COMPARATOR;
  }
}
