/*
 * Wraps a property's raw string and converts it to and from int, long, boolean and String. The as*
 * methods only tolerate missing or blank input, while the orDefault overloads return the caller's
 * default whenever the text is null, blank or not parseable.
 */
package ch.veltavan.ivy.application.internal.property;

import org.apache.commons.lang3.StringUtils;

class PropertyValue
{
  private final String value;

  PropertyValue(String value)
  {
    this.value = value;
  }

  PropertyValue(int value)
  {
    this.value = Integer.toString(value);
  }

  PropertyValue(long value)
  {
    this.value = Long.toString(value);
  }

  public PropertyValue(boolean value)
  {
    this.value = Boolean.toString(value);
  }

  int asInt()
  {
    if (StringUtils.isNotBlank(value))
    {
      // Blank text gives 0, but " 7 " with spaces throws, because parseInt does not trim.
      return Integer.parseInt(value);
    }
    return 0;
  }

  int orDefault(int defaultValue)
  {
    if (StringUtils.isNotBlank(value))
    {
      try
      {
        return Integer.parseInt(value);
      }
      catch (NumberFormatException ex)
      {
        return defaultValue;
      }
    }
    return defaultValue;
  }

  long asLong()
  {
    if (StringUtils.isNotBlank(value))
    {
      return Long.parseLong(value);
    }
    return 0;
  }

  long orDefault(long defaultValue)
  {
    // Same rule as the int version, e.g. "9x" returns the default instead of throwing.
    if (StringUtils.isNotBlank(value))
    {
      try
      {
        return Long.parseLong(value);
      }
      catch (NumberFormatException ex)
      {
        return defaultValue;
      }
    }
    return defaultValue;
  }

  boolean asBoolean()
  {
    // parseBoolean never throws: null, "" and "yes" all give false.
    return Boolean.parseBoolean(value);
  }

  boolean orDefault(boolean defaultValue)
  {
    if (value == null)
    {
      return defaultValue;
    }

    // Compared ignoring case, so "TRUE" gives true; anything else, including blank, falls through
    // to the default.
    if (value.equalsIgnoreCase(Boolean.FALSE.toString()))
    {
      return false;
    }
    else if (value.equalsIgnoreCase(Boolean.TRUE.toString()))
    {
      return true;
    }
    return defaultValue;
  }

  String asString()
  {
    return value;
  }

  String orDefault(String defaultValue)
  {
    // Only null selects the default; an empty string is returned as it is.
    if (value != null)
    {
      return value;
    }

    return defaultValue;
  }
}
