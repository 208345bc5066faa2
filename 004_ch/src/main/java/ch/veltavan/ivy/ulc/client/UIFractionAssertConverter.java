package ch.veltavan.ivy.ulc.client;

import com.solvozo.base.client.datatype.DataTypeConversionException;
import com.solvozo.base.client.datatype.IStringConverter;
import com.solvozo.base.shared.ErrorCodes;
import com.solvozo.base.shared.ErrorObject;

/**
 * Checks fraction length before delegating parsing; all formatting is delegated unchanged.
 */
public class UIFractionAssertConverter implements IStringConverter<Number>
{
  private IStringConverter<Number> fConv;
  private char fDecimalSeparator;
  private int fMaxFractionDigits;
  private boolean fIsInteger;

  public UIFractionAssertConverter(IStringConverter<Number> conv, char decimalSeparator, int maxFractionDigits,
      boolean isInteger)
  {
    fConv = conv;
    fDecimalSeparator = decimalSeparator;
    fMaxFractionDigits = maxFractionDigits;
    fIsInteger = isInteger;
  }

  /* (non-Javadoc)
   * @see com.solvozo.base.client.datatype.IStringConverter#convertToEditString(java.lang.Object)
   */
  public String convertToEditString(Number object)
  {
    // forward now because fraction len cant be checked off edit mode (still problem low prio)
    // because formatter contains the fraction digit limit as format e.g. #0.00, this case will never occur
    return fConv.convertToEditString(object);
  }

  /* (non-Javadoc)
   * @see com.solvozo.base.client.datatype.IStringConverter#convertToObject(java.lang.String)
   */
  public Number convertToObject(String newString) throws DataTypeConversionException
  {
    // Only the first decimal separator is looked at; everything after it is scanned.
    int decimalSeparatorIndex = newString.indexOf(fDecimalSeparator);
    if (decimalSeparatorIndex >= 0)
    {
      // A limit of zero or an integer field rejects any separator, e.g. "3.0".
      if (fMaxFractionDigits == 0 || fIsInteger)
      {
        // longs and ints does not allow any decimalSeparator
        throw new DataTypeConversionException("format error", null, new ErrorObject(
            ErrorCodes.ERROR_CODE_BAD_DOUBLE_FORMAT, newString));
      }
      String substring = newString.substring(decimalSeparatorIndex + 1);
      for (int i = 0; i < substring.length(); i++)
      {
        char charAt = substring.charAt(i);
        // i is the position after the separator, not a digit count, so non-digits still advance
        // it: with a limit of 2, "1.25" passes, "1.250" fails, and "1.2 5" also fails because '5'
        // sits at position 2.
        if (((charAt <= '9' && charAt >= '0')) && (i >= fMaxFractionDigits))
        {
          // exceeds allowed digits in fraction part
          throw new DataTypeConversionException("format error", null, new ErrorObject(
              ErrorCodes.ERROR_CODE_BAD_DOUBLE_FORMAT, newString));
        }

      }
    }
    // The original string, unchanged, goes to the wrapped converter.
    return fConv.convertToObject(newString);
  }

  /* (non-Javadoc)
   * @see com.solvozo.base.client.datatype.IStringConverter#convertToString(java.lang.Object)
   */
  public String convertToString(Number object)
  {
    return fConv.convertToString(object);
  }

}
