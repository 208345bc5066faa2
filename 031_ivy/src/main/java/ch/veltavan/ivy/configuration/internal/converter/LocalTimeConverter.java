/*
 * Parses a time of day from text, padding single-digit fields with a zero before the standard ISO
 * parse; blank text gives null.
 */
package ch.veltavan.ivy.configuration.internal.converter;

import java.time.LocalTime;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class LocalTimeConverter implements PropertyConverter<LocalTime>
{
  private static final String DELIMITER = ":";

  /**
   * accepts all formats that {@link LocalTime#parse(CharSequence)} can process.
   * Additionally supports leading '0' to be omitted (e.g.: "1:2:3" ==> 01:02:03)
   */
  @Override
  public LocalTime convert(String value)
  {
    if (StringUtils.isBlank(value)) {
      return null;
    }
    // Splits on colons and pads one-character parts, so "1:2:3" becomes "01:02:03". Parts of other
    // lengths are kept as they are, and LocalTime.parse throws on anything still invalid.
    value = Arrays.stream(value.split(DELIMITER))
        .map(LocalTimeConverter::zero)
        .collect(Collectors.joining(DELIMITER));
    return LocalTime.parse(value);
  }

  private static String zero(String v) {
    if (StringUtils.length(v) == 1) {
      return "0" + v;
    }
    return v;
  }
}
