/*
 * Gives fractional number fields a Double result: the base converter parses the text with its
 * locale formats, and this subclass then converts the Number it returns, so callers get a Double
 * or a DataTypeConversionException.
 */
package ch.veltavan.ivy.ulc.client;

import ch.veltavan.ivy.scripting.format.NumberFormatType;
import ch.veltavan.util.annotation.FeaturePatch;

import com.solvozo.base.client.datatype.DataTypeConversionException;
import com.solvozo.base.shared.ErrorCodes;
import com.solvozo.base.shared.ErrorObject;

import java.util.Locale;

@FeaturePatch(description = "Add 'Feel' of ivy validation framework")
public class UIDoubleNumberFormatConverter2 extends UINumberFormatConverter2
{

  public UIDoubleNumberFormatConverter2(Locale locale, NumberFormatType type)
  {
    super(locale, type);
  }

  public Number convertToObject(String string) throws DataTypeConversionException
  {
    Number object = super.convertToObject(string);
    Double dobj = null;
    // DecimalFormat parsing yields a Long when the text is a whole number and a Double otherwise.
    // For example, "12" arrives as Long 12 and becomes 12.0, while "12.5" is already a Double.
    if (object instanceof Double)
    {
      dobj = (Double)object;
    }
    else if (object instanceof Long)
    {
      // we must support double fields showing integer or double values
      // this can lead to potentialy precision loss
      dobj = new Double(((Long)object).doubleValue());
    }
    else
    {
      throw new DataTypeConversionException("Could not be converted to Long or Double", new ErrorObject(
          ErrorCodes.ERROR_CODE_BAD_DOUBLE_OR_LONG_FORMAT, string));
    }
    return dobj;
  }

}
