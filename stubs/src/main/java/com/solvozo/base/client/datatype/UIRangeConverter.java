// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client.datatype;

import com.solvozo.base.shared.ErrorCodes;
import com.solvozo.base.shared.ErrorObject;

/** Wraps a converter and rejects values below the minimum or above the maximum (null: no bound). */
public class UIRangeConverter<T> implements IStringConverter<T>
{
  private final Class<?> type;
  private final IStringConverter<T> converter;
  private T min;
  private T max;

  protected UIRangeConverter(Class<?> type, IStringConverter<T> converter)
  {
    this.type = type;
    this.converter = converter;
  }

  /** @param type the class of the values (a Comparable) */
  public static <T> UIRangeConverter<T> getInstance(Class<?> type, IStringConverter<T> converter)
  {
    return new UIRangeConverter<>(type, converter);
  }

  public Class<?> getType()
  {
    return type;
  }

  public void setMin(T min)
  {
    this.min = min;
  }

  public T getMin()
  {
    return min;
  }

  public void setMax(T max)
  {
    this.max = max;
  }

  public T getMax()
  {
    return max;
  }

  @Override
  public String convertToString(T object)
  {
    return converter.convertToString(object);
  }

  @Override
  public String convertToEditString(T object)
  {
    return converter.convertToEditString(object);
  }

  @Override
  public T convertToObject(String string) throws DataTypeConversionException
  {
    T value = converter.convertToObject(string);
    if (value != null && (compare(value, min) < 0 || compare(value, max) > 0))
    {
      throw new DataTypeConversionException("Value out of range", new ErrorObject(ErrorCodes.ERROR_CODE_OUT_OF_RANGE,
              string, new Object[] {min, max}));
    }
    return value;
  }

  /** negative if value is below the bound, positive if above; 0 if equal or no bound */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private int compare(T value, T bound)
  {
    if (bound == null)
    {
      return 0;
    }
    if (value instanceof Number number && bound instanceof Number limit)
    {
      return new java.math.BigDecimal(number.toString()).compareTo(new java.math.BigDecimal(limit.toString()));
    }
    return ((Comparable) value).compareTo(bound);
  }
}
