package ch.veltavan.ivy.process.model.element.event.start.value;

import ch.veltavan.ivy.process.model.element.value.MacroExpression;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Immutable custom field of a process start: a name and a macro expression that gives its value
 * (e.g. name "cssIcon", value "si si-user").
 */
public class StartCustomField
{
  private final String name;
  private final MacroExpression value;

  public StartCustomField(String name, MacroExpression value)
  {
    this.name = name;
    this.value = value == null ? MacroExpression.EMPTY : value;
  }

  public String getName()
  {
    return name;
  }

  public MacroExpression getValue()
  {
    return value;
  }

  /**
   * @return whether the field has a name or a value
   */
  public boolean isNotEmpty()
  {
    return StringUtils.isNotBlank(name) || value.isNotEmpty();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null || getClass() != obj.getClass())
    {
      return false;
    }
    StartCustomField other = (StartCustomField) obj;
    return Objects.equals(name, other.name) && Objects.equals(value, other.value);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(name, value);
  }

  @Override
  public String toString()
  {
    return name + "=" + value;
  }
}
