/*
 * Base for non-static script methods: invoke passes the arguments through castArguments and hands
 * the result to the invokeImpl that subclasses supply. The constructors without an owner pass null
 * as the owner type, and the ones without help text make the method HIDDEN with no description
 * set. toString renders a signature built from visibility, return type, name and parameter type
 * names.
 */
package ch.veltavan.ivy.scripting.types.impl;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptMethodInvocationException;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;

import java.util.List;

public abstract class IvyMethod extends Invokable implements IIvyMethod
{
  protected IvyMethod(String name, IIvyClass<?> returnType, List<IIvyClass<?>> parameterTypes)
  {
    // The owner type is null for this constructor and the next one.
    this(null, name, returnType, parameterTypes);
  }
  
  protected IvyMethod(String name, IIvyClass<?> returnType, List<IIvyClass<?>> parameterTypes, VisibilityLevel visibilityLevel, String helpText)
  {
    this(null, name, returnType, parameterTypes, visibilityLevel, helpText);
  }

  protected IvyMethod(IIvyClass<?> ownerType, String name, IIvyClass<?> returnType, List<IIvyClass<?>> parameterTypes, VisibilityLevel visibilityLevel, String helpText)
  {
    super(ownerType, name, returnType, parameterTypes, visibilityLevel);
    this.setDescription(helpText);
  }
  
  protected IvyMethod(IIvyClass<?> ownerType, String name, IIvyClass<?> returnType, List<IIvyClass<?>> parameterTypes)
  {
    // HIDDEN and no description, unlike the constructor above.
    super(ownerType, name, returnType, parameterTypes, VisibilityLevel.HIDDEN);
  }

  @Override
  public Object invoke(Object receiver, Object[] arguments) throws IvyScriptMethodInvocationException, IvyScriptCastException
  {
    // Subclasses get the array returned by castArguments, not the caller's raw arguments.
    return invokeImpl(receiver, castArguments(arguments));
  }

  public abstract Object invokeImpl(Object receiver, Object[] arguments) throws IvyScriptMethodInvocationException;

  @Override
  public String toString()
  {
     StringBuilder sb = new StringBuilder();
     sb.append(getVisibilityLevel());
     sb.append(' ');
     sb.append(getReturnType().getName());
     sb.append(' ');
     sb.append(getName());
     // Parameter types Integer and String give (Integer,String); with none, the else branch gives
     // ().
     if (getArgumentTypes().size() != 0)
     {
        // Opens the list before the first name, then commas separate the rest.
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
    // Methods built on this base report themselves as instance methods.
    return false;
  }
}
