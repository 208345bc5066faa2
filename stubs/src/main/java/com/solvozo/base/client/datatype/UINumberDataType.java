// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client.datatype;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;

import com.solvozo.base.shared.ErrorCodes;
import com.solvozo.base.shared.ErrorObject;

/**
 * Converts numbers with the converter fConverter; only the characters of fValidChars may be typed. Integer data
 * types give Long values, others Double values.
 */
public class UINumberDataType extends UIDataType
{
  protected IStringConverter<Number> fConverter;
  protected String fValidChars;
  private boolean integer;

  public UINumberDataType()
  {
    this(false);
  }

  public UINumberDataType(boolean integer)
  {
    this.integer = integer;
  }

  public boolean isInteger()
  {
    return integer;
  }

  public void setInteger(boolean integer)
  {
    this.integer = integer;
    postInitializeState();
  }

  /** the class of the values: Long or Double */
  public Class<?> getClassType()
  {
    return integer ? Long.class : Double.class;
  }

  @Override
  protected void postInitializeState()
  {
    super.postInitializeState();
    char separator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
    fValidChars = integer ? "-0123456789" : "-0123456789E" + separator;
    fConverter = new IStringConverter<Number>()
    {
      @Override
      public String convertToString(Number object)
      {
        return object == null ? "" : object.toString();
      }

      @Override
      public String convertToEditString(Number object)
      {
        return convertToString(object);
      }

      @Override
      public Number convertToObject(String string) throws DataTypeConversionException
      {
        try
        {
          BigDecimal value = new BigDecimal(string.trim().replace(separator, '.'));
          return integer ? (Number) value.longValueExact() : (Number) value.doubleValue();
        }
        catch (NumberFormatException | ArithmeticException ex)
        {
          throw new DataTypeConversionException("bad number format", ex, new ErrorObject(
                  integer ? ErrorCodes.ERROR_CODE_BAD_NUMBER_FORMAT : ErrorCodes.ERROR_CODE_BAD_DOUBLE_FORMAT, string));
        }
      }
    };
  }

  @Override
  public String convertToString(Object object, boolean forEditing)
  {
    if (!(object instanceof Number number) || fConverter == null)
    {
      return super.convertToString(object, forEditing);
    }
    return forEditing ? fConverter.convertToEditString(number) : fConverter.convertToString(number);
  }

  @Override
  public Object doStringToObjectConversion(String newString, Object previousValue)
          throws DataTypeConversionException
  {
    if (newString == null || newString.isBlank())
    {
      return null;
    }
    if (fConverter == null)
    {
      postInitializeState();
    }
    return fConverter.convertToObject(newString);
  }
}
