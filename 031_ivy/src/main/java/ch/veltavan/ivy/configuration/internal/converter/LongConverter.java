package ch.veltavan.ivy.configuration.internal.converter;

import org.apache.commons.lang3.StringUtils;

public class LongConverter implements PropertyConverter<Long>
{
  /**
   * Surrounding blanks are ignored. Blank or unparsable text gives null.
   */
  @Override
  public Long convert(String value)
  {
    if (StringUtils.isBlank(value))
    {
      return null;
    }
    try
    {
      return Long.valueOf(value.trim());
    }
    catch (NumberFormatException ex)
    {
      return null;
    }
  }
}
