/*
 * Wraps a failure raised while calling a script method, keeping the method, the receiver object
 * and the argument array so handlers can inspect the failed call. The message is built once in the
 * constructor from the method name, its argument description and the type name of the receiver.
 */
package ch.veltavan.ivy.scripting.exceptions.invocation;

import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;

import java.text.MessageFormat;

@SuppressWarnings("nls")
public class IvyScriptMethodInvocationException extends IvyScriptInvocationException
{
  private final IIvyMethod method;
  private final Object receiver;
  private final Object[] arguments;

  public IvyScriptMethodInvocationException(IIvyMethod method,
                                            Object receiver,
                                            Object[] arguments,
                                            Throwable cause)
  {
    super(MessageFormat.format("Error calling method {0}{1} on an object of class {2}.", method.getName(),
        method.getArgumentDescription(), typeNameFor(receiver)), cause);
    this.method = method;
    this.receiver = receiver;
    // The argument array is kept by reference, so changes the caller makes to it later show
    // through getArguments.
    this.arguments = arguments;
  }

  public IIvyMethod getMethod()
  {
    return method;
  }

  public Object getReceiver()
  {
    return receiver;
  }

  public Object[] getArguments()
  {
    return arguments;
  }
}
