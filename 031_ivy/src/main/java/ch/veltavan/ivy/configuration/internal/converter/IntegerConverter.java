package ch.veltavan.ivy.configuration.internal.converter;

import org.apache.commons.lang3.StringUtils;

public class IntegerConverter implements PropertyConverter<Integer>
{
  /**
   * Surrounding blanks are ignored. Blank or unparsable text gives null.
   */
  @Override
  public Integer convert(String value)
  {
    if (StringUtils.isBlank(value))
    {
      return null;
    }
    try
    {
      return Integer.valueOf(value.trim());
    }
    catch (NumberFormatException ex)
    {
      return null;
    }
  }
}
