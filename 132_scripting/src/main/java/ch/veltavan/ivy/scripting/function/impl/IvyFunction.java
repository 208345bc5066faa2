/*
 * Builds script-callable functions on Invokable, visible and carrying the help text as their
 * description. When usesContext is set, the call-time context is appended as the last argument.
 * Every call then runs the arguments through the inherited castArguments before the subclass's
 * invokeImpl. Equality and hash code add usesContext to the inherited member comparison, and
 * toString renders a signature line.
 */
package ch.veltavan.ivy.scripting.function.impl;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptFunctionInvocationException;
import ch.veltavan.ivy.scripting.function.IIvyFunction;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.impl.Invokable;
import ch.veltavan.ivy.scripting.types.classmembers.impl.Visibility;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public abstract class IvyFunction extends Invokable implements IIvyFunction
{
  
  /**
   * Set when the implementation expects the script context as an extra trailing argument; fixed at
   * construction.
   */
  private final boolean usesContext;

  protected IvyFunction(String name,
          IIvyClass<?> returnType, List<IIvyClass<?>> parameterTypes,
          boolean usesContext, String helpText)
  {
    super(null, name, returnType, parameterTypes, Visibility.VISIBLE);
    this.usesContext = usesContext;
    setDescription(helpText);
  }

  @Override
  public boolean usesContext()
  {
    return usesContext;
  }
  
  @Override
  public Object invoke(Object[] arguments, IIvyScriptContext context) throws IvyScriptFunctionInvocationException, IvyScriptCastException {
    // Example: arguments [a, b] become [a, b, context], and null or empty arguments become
    // [context], so a context-only function still receives one element.
    if (usesContext) {
      // the context is passed as an additional last argument
      Object[] extendedArgs;
      if (arguments == null || arguments.length == 0) {
        extendedArgs = new Object[] { context };
      } else {
        extendedArgs = new Object[arguments.length + 1];
        System.arraycopy(arguments, 0, extendedArgs, 0, arguments.length);
        extendedArgs[arguments.length] = context;
      }
      return invoke(extendedArgs);
    }
    return invoke(arguments);
  }

  @Override
  public Object invoke(Object arguments[]) throws IvyScriptFunctionInvocationException, IvyScriptCastException
  {
    // Both invoke paths end here: the inherited castArguments runs first, and only its result
    // reaches invokeImpl.
    return invokeImpl(castArguments(arguments));
  }
  
  public abstract Object invokeImpl(Object arguments[]) throws IvyScriptFunctionInvocationException;

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(getReturnType().getName());
    sb.append(' ');
    sb.append(getName());
    // Example: return type R, name f and argument types A and B give "R f(A,B)"; with no arguments
    // the text is "R f()".
    if (getArgumentTypes().size() == 0)
      sb.append('(');
    else
    {
      char ch = '(';
      for (IIvyClass<?> type : getArgumentTypes())
      { 
        sb.append(ch);
        sb.append(type.getName());
        ch = ',';
      }
    }
    sb.append(')');
    return sb.toString();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Requires the exact same runtime class, so functions of different subclasses never compare
    // equal even with identical signatures.
    if (getClass() != obj.getClass())
      return false;
    IvyFunction other = (IvyFunction) obj;
    return new EqualsBuilder()
            .append(usesContext, other.usesContext)
            .appendSuper(super.equals(obj))
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    // Hashes the same parts that equals compares, so equal functions get equal hash codes.
    return new HashCodeBuilder()
            .append(usesContext)
            .appendSuper(super.hashCode())
            .toHashCode();
  }
  
}
