/*
 * Wraps one non-null value so that subclasses become value objects: equals, hashCode and toString
 * all delegate to that value, and equality also needs the exact same runtime class.
 */
package ch.veltavan.ivy.model;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;

import java.io.Serializable;

@PublicAPI
public abstract class SimpleValueObject<T> implements Serializable
{
  private static final long serialVersionUID = 1L;

  @SuppressWarnings("javadoc")
  protected SimpleValueObject(T value)
  {
    // Rejecting null here lets equals, hashCode and toString dereference the value without checks.
    API.checkParameterNotNull(value, "value");
    this.value = value;
  }

  private final T value;

  @SuppressWarnings("javadoc")
  protected T getValue()
  {
    return value;
  }

  @PublicAPI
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
    // An exact class match, rather than instanceof, keeps two different subclasses that wrap equal
    // values unequal, and keeps equals symmetric.
    if (object.getClass() != getClass())
    {
      return false;
    }
    @SuppressWarnings("unchecked")
    SimpleValueObject<T> otherValue = (SimpleValueObject<T>) object;
    return getValue().equals(otherValue.getValue());
  }

  @PublicAPI
  @Override
  public int hashCode()
  {
    return getValue().hashCode();
  }

  @PublicAPI
  @Override
  public String toString()
  {
    return getValue().toString();
  }

}
