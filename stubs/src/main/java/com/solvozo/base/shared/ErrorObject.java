// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.shared;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/** An input error: its code (see {@link ErrorCodes}), the value that was not accepted and message parameters. */
public class ErrorObject implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final String code;
  private final Object illegalValue;
  private final Object[] parameter;

  public ErrorObject(String code, Object illegalValue)
  {
    this(code, illegalValue, new Object[0]);
  }

  public ErrorObject(String code, Object illegalValue, Object[] parameter)
  {
    this.code = code;
    this.illegalValue = illegalValue;
    this.parameter = parameter == null ? new Object[0] : parameter.clone();
  }

  public String getCode()
  {
    return code;
  }

  public Object getIllegalValue()
  {
    return illegalValue;
  }

  public Object[] getParameter()
  {
    return parameter.clone();
  }

  @Override
  public boolean equals(Object obj)
  {
    return obj instanceof ErrorObject other && obj.getClass() == getClass() && Objects.equals(other.code, code)
            && Objects.equals(other.illegalValue, illegalValue) && Arrays.equals(other.parameter, parameter);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(code, illegalValue) * 31 + Arrays.hashCode(parameter);
  }

  @Override
  public String toString()
  {
    return getClass().getSimpleName() + "[" + code + ", " + illegalValue + ", " + Arrays.toString(parameter) + "]";
  }
}
