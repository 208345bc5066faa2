/*
 * Base class for serializable wrappers around a single value. The constructor rejects a null
 * value, and equals, hashCode and toString all delegate to that value, with equality also
 * requiring the exact same runtime class.
 */
package ch.veltavan.ivy.model;

import ch.veltavan.api.API;
import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;

import java.io.Serializable;

@PublicAPI
public abstract class SimpleValueObject<T> implements Serializable
{
  private static final long serialVersionUID = 1L;
  /**
   * Never null after construction, which the delegating methods below rely on.
   */
  private T value;

  protected SimpleValueObject(T value)
  {
    API.checkParameterNotNull(value, "value");
    this.value = value;
  }
  
  protected T getValue()
  {
    return value;
  }
  
  @PublicAPI(IvyScriptVisibility.NOVICE)
  @Override
  public boolean equals(Object object)
  {
    if (this == object)
    {
      return true;
    }
    if (object == null)
    {
      return false;
    }
    // Requires an exact class match, so two different subclasses that wrap equal values are not
    // equal.
    if (object.getClass() != getClass())
    {
      return false;
    }
    
    @SuppressWarnings("unchecked")
    SimpleValueObject<T> otherValue = (SimpleValueObject<T>) object;
    return getValue().equals(otherValue.getValue());
  }

  @PublicAPI(IvyScriptVisibility.NOVICE)
  @Override
  public int hashCode()
  {
    return getValue().hashCode();
  }
  
  @PublicAPI(IvyScriptVisibility.NOVICE)
  @Override
  public String toString()
  {
    return getValue().toString();
  }
}
