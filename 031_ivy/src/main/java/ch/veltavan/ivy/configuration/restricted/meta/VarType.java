package ch.veltavan.ivy.configuration.restricted.meta;

import ch.veltavan.ivy.configuration.restricted.ConfigValueFormat;

import java.util.Objects;

/**
 * The type of a configuration value (or variable), given by its format. Subclasses carry what a
 * format needs more, e.g. the values of an enumeration.
 */
public class VarType
{
  private final ConfigValueFormat format;

  public VarType(ConfigValueFormat format)
  {
    this.format = format;
  }

  public ConfigValueFormat getFormat()
  {
    return format;
  }

  /**
   * Equal if of the same class and format; subclasses compare their own fields in addition.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }
    if (obj.getClass() != getClass())
    {
      return false;
    }
    return format == ((VarType) obj).format;
  }

  @Override
  public int hashCode()
  {
    return Objects.hashCode(format);
  }

  @Override
  public String toString()
  {
    return String.valueOf(format);
  }
}
