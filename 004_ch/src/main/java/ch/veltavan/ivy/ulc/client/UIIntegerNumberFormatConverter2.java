/*
 * Gives whole-number fields an Integer result: the base converter parses the text, this subclass
 * narrows the resulting Long or Double to a long, and it rejects values outside the int range.
 */
package ch.veltavan.ivy.ulc.client;

import ch.veltavan.ivy.scripting.format.NumberFormatType;
import ch.veltavan.util.annotation.FeaturePatch;

import com.solvozo.base.client.datatype.DataTypeConversionException;
import com.solvozo.base.shared.ErrorCodes;
import com.solvozo.base.shared.ErrorObject;

import java.util.Locale;

@FeaturePatch(description = "Add 'Feel' of ivy validation framework")
public class UIIntegerNumberFormatConverter2 extends UINumberFormatConverter2
{

  
  public UIIntegerNumberFormatConverter2(Locale locale, NumberFormatType type)
  {
    super(locale, type);
  }

  public Number convertToObject(String string) throws DataTypeConversionException
  {         
    Number object = super.convertToObject(string);    
    // we must support int fields showing long or int values
    Long lobj = null;
    if (object instanceof Long)
    {
      lobj = (Long)object;
    }
    else if (object instanceof Double)
    {
      // this can lead to precision loss !!!
      lobj = ((Double)object).longValue();
    }
    else
    {
      throw new DataTypeConversionException("Could not be converted to Long or Double", new ErrorObject(
          ErrorCodes.ERROR_CODE_BAD_DOUBLE_OR_LONG_FORMAT, string));
    }
    // A Double such as 2.7 has already been truncated toward zero by longValue, so it arrives here
    // as 2.
    long lValue = lobj.longValue();
    // The range check runs on the long before narrowing, because intValue would silently wrap. For
    // example, "3000000000" parses to 3000000000, which is above Integer.MAX_VALUE 2147483647, so
    // it is rejected instead of turning into a negative int.
    if (lValue < Integer.MIN_VALUE || Integer.MAX_VALUE < lValue)
    {
      throw new DataTypeConversionException("Integer overflow", new ErrorObject(
          ErrorCodes.ERROR_CODE_INTEGER_OVERFLOW_FORMAT, string));
    }
    return lobj.intValue();

  }

  
}
