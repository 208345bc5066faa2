/*
 * Presents an IIvyFunction as an IIvyMethod by forwarding its name, argument types and
 * descriptions, return type, varargs flag, visibility, ordering and help text to the wrapped
 * function. The method always reports itself as static, and invoking it does nothing and returns
 * null, so only the function's description is carried over, not its execution.
 */
package ch.veltavan.ivy.awtGuiComponents.dialogs;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptConstructorNotFoundException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptMethodInvocationException;
import ch.veltavan.ivy.scripting.function.IIvyFunction;
import ch.veltavan.ivy.scripting.help.IConfigurableHelpTextProvider;
import ch.veltavan.ivy.scripting.types.IClassMember;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;

import java.util.List;

@SuppressWarnings("unchecked")
public class IvyFunctionAdapter implements IIvyMethod
{
  /**
   * The wrapped function; nearly every query is answered by delegating to it.
   */
  private IIvyFunction fFunction;
  
  public IvyFunctionAdapter(IIvyFunction function)
  {
    fFunction = function;
  }
  
  
  /**
   * Receiver and arguments are ignored; no call reaches the wrapped function and the result is
   * always null.
   */
  public Object invoke(Object receiver, Object[] arguments) throws IvyScriptMethodInvocationException, IvyScriptCastException
  {
    // Nothing to do
    return null;
  }

  /**
   * Always static, since a function is called without a receiver object.
   */
  public boolean isStatic()
  {
    return true;
  }

  /**
   * The caller's useAutoCasting flag is not forwarded; the function is always asked with false.
   */
  public boolean acceptAttributeTypes(List<IIvyClass<?>> argTypes, boolean useAutoCasting)
  {
    return fFunction.acceptAttributeTypes(argTypes, false);
  }

  @Override
  public String getArgumentDescription()
  {
    return fFunction.getArgumentDescription();
  }

  public List<IIvyClass<?>> getArgumentTypes()
  {
    return fFunction.getArgumentTypes();
  }

  @Override
  public IIvyClass<?> getReturnType()
  {
    return fFunction.getReturnType();
  }

  @Override
  public String getSimpleArgumentDescription()
  {
    return fFunction.getSimpleArgumentDescription();
  }

  public boolean isVarArgs()
  {
    return fFunction.isVarArgs();
  }

  @Override
  public String getName()
  {
    return fFunction.getName();
  }
    
  @Override
  public VisibilityLevel getVisibilityLevel()
  {
    return fFunction.getVisibilityLevel();
  }

  /**
   * Ordering is left to the function, which compares itself against the other class member.
   */
  @Override
  public int compareTo(IClassMember other)
  {
    return fFunction.compareTo(other);
  }
  
  @Override
  public String getHelpText(IConfigurableHelpTextProvider callback)
  {
    return fFunction.getHelpText(callback);
  }
}
