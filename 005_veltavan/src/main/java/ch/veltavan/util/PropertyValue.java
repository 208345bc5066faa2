/*
 * Holds a name, a value and a read-only flag that never change after construction; equality, hash
 * code and text form are all built from these three fields.
 */
package ch.veltavan.util;

import java.util.Objects;

/**
 * A named property value that may be read-only.
 *
 * @param <T> type of the value
 */
public class PropertyValue<T>
{
  private final String name;
  private final T value;
  private final boolean readOnly;

  public PropertyValue(String name, T value, boolean readOnly)
  {
    this.name = name;
    this.value = value;
    this.readOnly = readOnly;
  }

  public String getName()
  {
    return name;
  }

  public T getValue()
  {
    return value;
  }

  public boolean isReadOnly()
  {
    return readOnly;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    // The wildcard lets a PropertyValue of any type argument through; whether the values match is
    // left to their own equals.
    if (!(obj instanceof PropertyValue<?> other))
    {
      return false;
    }
    return readOnly == other.readOnly && Objects.equals(name, other.name) && Objects.equals(value, other.value);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(name, value, readOnly);
  }

  @Override
  public String toString()
  {
    // E.g. name "size", value 5 and read-only give "size=5 (read-only)"; a null value prints as
    // "null".
    return name + "=" + value + (readOnly ? " (read-only)" : "");
  }
}
