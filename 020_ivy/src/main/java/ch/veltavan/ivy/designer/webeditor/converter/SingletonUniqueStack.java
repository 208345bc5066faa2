/*
 * Process-wide stack of strings that rejects duplicates: push throws DuplicatedValueException when
 * the value is already present. The one instance is created lazily on the first getInstance call.
 */
package ch.veltavan.ivy.designer.webeditor.converter;

import java.util.Stack;

public final class SingletonUniqueStack extends Stack<String>
{
  private static final long serialVersionUID = 1L;
  private static SingletonUniqueStack fInstance;

  private SingletonUniqueStack()
  {

  }

  public static SingletonUniqueStack getInstance()
  {
    if(fInstance == null)
    {
      fInstance = new SingletonUniqueStack();
    }
    return fInstance;
  }

  @Override
  public String push(String value)
  {
    if(contains(value))
    {
      // The exception is an inner (non-static) class, so it is created through this stack
      // instance; pushing "x" twice gives the message "x already used in the stack".
      throw this.new DuplicatedValueException(value);
    }
    return super.push(value);
  }

  public class DuplicatedValueException extends RuntimeException
  {
    private static final long serialVersionUID = 1L;
    private String fValue;

    public DuplicatedValueException(String value)
    {
      fValue = value;
    }

    @Override
    public String getMessage()
    {
      return new StringBuilder(String.valueOf(fValue)).append(" already used in the stack").toString();
    }
  }
}
