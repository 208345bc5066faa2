package ch.veltavan.ivy.configuration.internal.converter;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Converts a comma separated value (the form YAML lists are stored in) into a list of its
 * trimmed entries.
 */
public class ListConverter implements PropertyConverter<List<String>>
{
  private static final String DELIMITER = ",";

  /**
   * Blank text gives an empty list.
   */
  @Override
  public List<String> convert(String value)
  {
    if (StringUtils.isBlank(value))
    {
      return List.of();
    }
    return Arrays.stream(value.split(DELIMITER))
            .map(String::trim)
            .toList();
  }
}
