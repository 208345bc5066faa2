/*
 * Abstract base for script methods. invoke runs castArguments over the script arguments and only
 * then calls the subclass's invokeImpl. toString renders the signature as "ReturnType
 * name(ArgType,ArgType)", for example "Boolean lessThan(Number,Number)", or "Boolean isNull()"
 * when there are no arguments. Methods are non-static unless a subclass says otherwise;
 * IvyJavaMethod asks its reflected method instead.
 */
package ch.veltavan.ivy.scripting.types.classmembers.impl;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptMethodInvocationException;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;

import java.util.List;

public abstract class IvyMethod extends Invokable implements IIvyMethod
{
  protected IvyMethod(IIvyClass<?> ownerType, String name, IIvyClass<?> returnType, List<IIvyClass<?>> argumentTypes,
          String description, Visibility visibility)
  {
    super(ownerType, name, returnType, argumentTypes, visibility);
    setDescription(description);
  }

  @Override
  public Object invoke(Object receiver, Object[] arguments)
          throws IvyScriptMethodInvocationException, IvyScriptCastException
  {
    return invokeImpl(receiver, castArguments(arguments));
  }

  public abstract Object invokeImpl(Object receiver, Object[] arguments)
          throws IvyScriptMethodInvocationException;

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(getReturnType().getName());
    sb.append(' ');
    sb.append(getName());
    if (!getArgumentTypes().isEmpty())
    {
      // The first argument is preceded by '(' and every later one by ','. The closing ')' is
      // appended after either branch.
      char sep = '(';
      for (IIvyClass<?> type : getArgumentTypes())
      {
        sb.append(sep);
        sb.append(type.getName());
        sep = ',';
      }
    }
    else 
    {
      sb.append('(');
    }
    sb.append(')');
    return sb.toString();
  }

  @Override
  public boolean isStatic()
  {
    return false;
  }
}
