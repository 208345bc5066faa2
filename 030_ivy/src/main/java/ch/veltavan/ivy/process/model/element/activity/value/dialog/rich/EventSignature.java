/*
 * Immutable event name with an optional parameter description. The name must be non-null but may
 * be blank, and the parameter may be null. The set methods return copies with one field replaced.
 */
package ch.veltavan.ivy.process.model.element.activity.value.dialog.rich;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class EventSignature
{
  private final String eventName;
  private final VariableDesc parameter;

  public EventSignature(String eventName)
  {
    // The one-argument form leaves the parameter null, so hasParameter is false and toString
    // prints empty parentheses.
    this(eventName, null);
  }

  public EventSignature(String eventName, VariableDesc parameter)
  {
    API.checkParameterNotNull(eventName, "eventName");
    this.eventName = eventName;
    this.parameter = parameter;
  }

  public String getName()
  {
    return eventName;
  }

  /**
   * A null newName is rejected by the constructor's null check; the current signature stays
   * unchanged.
   */
  public EventSignature setName(String newName)
  {
    return new EventSignature(newName, parameter);
  }

  public VariableDesc getParameter()
  {
    return parameter;
  }

  public EventSignature setParameter(VariableDesc newParam)
  {
    return new EventSignature(eventName, newParam);
  }

  public boolean hasParameter()
  {
    if (parameter != null)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  /**
   * Returns true only when the name is blank and there is no parameter; e.g. name "" with a
   * parameter is not empty.
   */
  public boolean isEmpty()
  {
    if (StringUtils.isBlank(eventName) && !hasParameter())
    {
      return true;
    }
    return false;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (getClass() != obj.getClass())
    {
      return false;
    }
    EventSignature other = (EventSignature) obj;
    return new EqualsBuilder().append(eventName, other.eventName).append(parameter, other.parameter).isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().append(eventName).append(parameter).toHashCode();
  }

  @Override
  public String toString()
  {
    String param = "";
    if (hasParameter())
    {
      // Formats the parameter as type name, a space, then variable name, e.g. "save(String x)";
      // without a parameter the result is "save()".
      param = parameter.getType().getName() + " " + parameter.getName();
    }
    return eventName + "(" + param + ")";
  }
}
