package ch.veltavan.ivy.casemap.runtime.internal.scripting;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * A variable that case map scripts can use: the name it is known by and the type of business
 * case data it stands for. Equal name and type give equal variables.
 */
public class CaseMapVariable
{
  final String name;
  final Class<?> type;

  public CaseMapVariable(String name, Class<?> type)
  {
    this.name = name;
    this.type = type;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj == null || obj.getClass() != CaseMapVariable.class)
    {
      return false;
    }
    CaseMapVariable other = (CaseMapVariable) obj;
    return new EqualsBuilder()
            .append(this.name, other.name)
            .append(this.type, other.type)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
            .append(this.name)
            .append(this.type)
            .toHashCode();
  }

  @Override
  public String toString()
  {
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .append("name", this.name)
            .append("type", this.type)
            .build();
  }
}
