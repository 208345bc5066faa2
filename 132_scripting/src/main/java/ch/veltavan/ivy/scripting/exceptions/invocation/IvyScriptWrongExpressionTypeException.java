/*
 * Reports that an expression produced a value of the wrong kind where a boolean or an iterable was
 * required. One constructor takes the actual result object, the other only its script class. Each
 * fills just one of the two result fields, leaving the other null.
 */
package ch.veltavan.ivy.scripting.exceptions.invocation;

import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.text.MessageFormat;

@SuppressWarnings("nls")
public class IvyScriptWrongExpressionTypeException extends IvyScriptInvocationException
{
  /**
   * The constant's name is what the message shows as the expected type, for example BOOLEAN.
   */
  public enum Type
  {
    BOOLEAN, ITERABLE
  };

  private final Type fExpectedType;
  private Object fResultObject;
  private IIvyClass<?> fResultType;

  public IvyScriptWrongExpressionTypeException(Object resultObject, Type expectedType)
  {
    super(MessageFormat.format("An expression of type {0} is expected, but the type is {1}", expectedType, typeNameFor(resultObject)));
    this.fResultObject = resultObject;
    this.fExpectedType = expectedType;
  }

  public IvyScriptWrongExpressionTypeException(IIvyClass<?> resultType, Type expectedType)
  {
    // A null result type is shown as the text null instead of failing on getName.
    super(MessageFormat.format("An expression of type {0} is expected, but the type is {1}", expectedType, resultType != null ? resultType.getName() : "null"));
    this.fResultType = resultType;
    this.fExpectedType = expectedType;
  }

  public Type getExpectedType()
  {
    return fExpectedType;
  }

  public Object getResultObject()
  {
    return fResultObject;
  }

  public IIvyClass<?> getResultType()
  {
    return fResultType;
  }
}
