/*
 * Converts raw configuration text to a typed value and picks the converter for a target type.
 */
package ch.veltavan.ivy.configuration.internal.converter;

import ch.veltavan.ivy.configuration.internal.TypeLiteral;

public interface PropertyConverter<T>
{
  T convert(String value);

  /**
   * Enums are checked first, then exact type literals. The int, boolean and long checks also
   * accept primitive types, so boxed and primitive targets share one converter. Any other type
   * gives null, and callers must handle that.
   */
  static <T> PropertyConverter<T> converter(TypeLiteral<T> targetType)
  {
    if (Enum.class.isAssignableFrom(targetType.getRawType()))
    {
      return new EnumConverter<>(targetType.getRawType());
    }
    else if (TypeLiteral.LOCAL_TIME.equals(targetType))
    {
      return (PropertyConverter<T>) new LocalTimeConverter();
    }
    else if (TypeLiteral.LIST.equals(targetType))
    {
      return (PropertyConverter<T>) new ListConverter();
    }
    else if (TypeLiteral.INTEGER.equals(targetType) || targetType.getType() == int.class)
    {
      return (PropertyConverter<T>) new IntegerConverter();
    }
    else if (TypeLiteral.BOOLEAN.equals(targetType) || targetType.getType() == boolean.class)
    {
      return (PropertyConverter<T>) new BooleanConverter();
    }
    else if (TypeLiteral.LONG.equals(targetType) || targetType.getType() == long.class)
    {
      return (PropertyConverter<T>) new LongConverter();
    }
    return null;
  }

}
