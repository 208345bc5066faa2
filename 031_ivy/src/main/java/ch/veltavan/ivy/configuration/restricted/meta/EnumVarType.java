/*
 * Variable type for an enumeration setting, carrying its allowed values in order.
 */
package ch.veltavan.ivy.configuration.restricted.meta;

import ch.veltavan.ivy.configuration.restricted.ConfigValueFormat;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class EnumVarType extends VarType
{
  private final List<String> enumeration;

  public EnumVarType(List<String> enumeration)
  {
    super(ConfigValueFormat.ENUMERATION);
    // A read-only view over the caller's list, so later changes to that list still show through.
    this.enumeration = Collections.unmodifiableList(enumeration);
  }

  public List<String> getValues()
  {
    return enumeration;
  }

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
    final EnumVarType other = (EnumVarType) obj;
    // Equal only for the same class with the same values in the same order; appendSuper(true) adds
    // no further condition.
    return new EqualsBuilder()
            .append(enumeration, other.enumeration)
            .appendSuper(true)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(super.hashCode(), enumeration);
  }
}
