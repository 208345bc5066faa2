/*
 * Variable type for a value given as an expression, holding the expression text with surrounding
 * whitespace trimmed.
 */
package ch.veltavan.ivy.configuration.restricted.meta;

import ch.veltavan.api.API;
import ch.veltavan.ivy.configuration.restricted.ConfigValueFormat;

import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class ExpressionVarType extends VarType
{
  private final String rawValue;

  public ExpressionVarType(String rawValue)
  {
    super(ConfigValueFormat.EXPRESSION);
    // The text goes through API.checkParameterNotBlank before it is trimmed.
    API.checkParameterNotBlank(rawValue, "extension");
    this.rawValue = rawValue.trim();
  }

  public String getRawValue()
  {
    return rawValue;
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
    final ExpressionVarType other = (ExpressionVarType) obj;
    // Equality rests on the trimmed text alone, so texts differing only in outer whitespace
    // compare equal.
    return new EqualsBuilder()
            .append(rawValue, other.rawValue)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(super.hashCode(), rawValue);
  }

}
