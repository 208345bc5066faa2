/*
 * Exposes a reflected static Java method as a script function: a call invokes the method with no
 * target and wraps any failure, and varargs follows the method's own flag.
 */
package ch.veltavan.ivy.scripting.function.impl;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptFunctionInvocationException;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.lang.reflect.Method;
import java.util.List;

public class IvyJavaFunction extends IvyFunction
{
  private final Method method;
  
  public IvyJavaFunction(Method method,
          IIvyClass<?> returnType, List<IIvyClass<?>> parameterTypes,
          boolean usesContext)
  {
    super(method.getName(), returnType, parameterTypes, usesContext, "");
    this.method = method;
  }

  @Override
  public Object invokeImpl(Object[] arguments) throws IvyScriptFunctionInvocationException
  {
    try {
      // Null target, which suits the static methods that LibraryJavaClass supplies.
      return method.invoke(null, arguments);
    } catch (Throwable ex) {
      // Any Throwable, whether from reflection or from the method itself, is wrapped together with
      // this function and its arguments.
      throw new IvyScriptFunctionInvocationException(this, arguments, ex);
    }
  }

  @Override
  public boolean isVarArgs()
  {
    return method.isVarArgs();
  }
  
}
