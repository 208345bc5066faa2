package ch.veltavan.ivy.scripting.exceptions.invocation;

import ch.veltavan.ivy.scripting.types.classmembers.IIvyConstructor;

import java.text.MessageFormat;

/**
 * IvyScriptExceptions which occur during invocation of a constructor
 * <p>
 * If this exception is thrown, means the constructor already be called,
 * but somehow the constructor call itself was not accepted.
 * 
 */
@SuppressWarnings("serial")
public class IvyScriptConstructorInvocationException extends IvyScriptInvocationException
{
  private final IIvyConstructor fConstructor;
  private final Object[] fArguments;

  public IvyScriptConstructorInvocationException(IIvyConstructor constructor, Object[] arguments, Throwable cause)
  {
    // The Reason part is filled with the cause's toString(), so it shows the cause's class and
    // message. A null cause prints as "null". The cause is also chained.
    super(MessageFormat.format("Cannot execute constructor of the class {0}{1}. Reason: {2}",
            constructor.getName(),
            constructor.getArgumentDescription(),
            cause),
          cause);
    fConstructor = constructor;
    fArguments = arguments;
  }

  public IvyScriptConstructorInvocationException(IIvyConstructor constructor, Throwable cause)
  {
    // The arguments stay null here, so getArguments returns null.
    this(constructor, null, cause);
  }

  public IIvyConstructor getConstructor()
  {
    return fConstructor;
  }

  public Object[] getArguments()
  {
    return fArguments;
  }
}
