/*
 * Parses a boolean from text, ignoring case and surrounding spaces; unrecognised words give null
 * rather than false, and null input throws.
 */
package ch.veltavan.ivy.configuration.internal.converter;

import java.util.Locale;
import java.util.Objects;

public class BooleanConverter implements PropertyConverter<Boolean>
{
  @Override
  public Boolean convert(String value)
  {
    return switch (Objects.requireNonNull(value).trim().toLowerCase(Locale.ENGLISH)) {
      case "t", "true", "y", "yes" -> true;
      case "f", "false", "n", "no" -> false;
      default -> null;
    };
  }

}
