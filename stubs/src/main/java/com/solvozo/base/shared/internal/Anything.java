// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.shared.internal;

import java.io.Serializable;
import java.util.Objects;

/** A value sent with a request between client and server: nothing, a number, a boolean, a text or an object. */
public class Anything implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final Object value;

  public Anything()
  {
    this((Object) null);
  }

  public Anything(long value)
  {
    this((Object) value);
  }

  public Anything(boolean value)
  {
    this((Object) value);
  }

  public Anything(String value)
  {
    this((Object) value);
  }

  public Anything(Object value)
  {
    this.value = value;
  }

  public Object getValue()
  {
    return value;
  }

  public boolean isNull()
  {
    return value == null;
  }

  /** the value as number; a text is parsed, a boolean is 1 or 0, nothing is 0 */
  public long toLong()
  {
    if (value instanceof Number number)
    {
      return number.longValue();
    }
    if (value instanceof Boolean bool)
    {
      return bool ? 1 : 0;
    }
    if (value == null)
    {
      return 0;
    }
    return Long.parseLong(value.toString().trim());
  }

  public boolean toBoolean()
  {
    if (value instanceof Boolean bool)
    {
      return bool;
    }
    if (value instanceof Number number)
    {
      return number.longValue() != 0;
    }
    return value != null && Boolean.parseBoolean(value.toString().trim());
  }

  @Override
  public boolean equals(Object obj)
  {
    return obj instanceof Anything other && Objects.equals(other.value, value);
  }

  @Override
  public int hashCode()
  {
    return Objects.hashCode(value);
  }

  /** the value as text; nothing is the empty text */
  @Override
  public String toString()
  {
    return value == null ? "" : value.toString();
  }
}
