package ch.veltavan.ivy.scripting.exceptions.invocation;

import ch.veltavan.ivy.scripting.function.IIvyFunction;

import java.text.MessageFormat;

/**
 * <p>
 * IvyScriptExceptions which occur during invocation of an IvyFunction
 * </p>
 * 
 * <p>
 * If this exception is thrown, means the method already be called,
 * but somehow the method call itself was not accepted.
 * </p>
 * 
 */
@SuppressWarnings("serial")
public class IvyScriptFunctionInvocationException extends IvyScriptInvocationException
{
  private final IIvyFunction fFunction;
  private final Object[] fArguments;

  public IvyScriptFunctionInvocationException(IIvyFunction method, Object[] arguments, Throwable cause)
  {
    // Example shape: "Function call of f" plus the argument description, then " failed. Reason: "
    // plus cause.toString(). The arguments are kept as given and may be null.
    super(MessageFormat.format("Function call of {0}{1} failed. Reason: {2}", 
    		method.getName(),
    		method.getArgumentDescription(),
        cause), cause);
    fFunction = method;
    fArguments = arguments;
  }

  public IIvyFunction getFunction()
  {
    return fFunction;
  }

  public Object[] getArguments()
  {
    return fArguments;
  }
}
