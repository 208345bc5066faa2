package ch.veltavan.ivy.scripting.breakpoint;

import ch.veltavan.ivy.scripting.breakpoint.impl.MethodCallBreakStrategy;
import ch.veltavan.ivy.scripting.breakpoint.impl.SetFieldBreakStrategy;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;

/**
 * 
 * Factory to create {@link IIvyScriptBreakStrategy} implementations.
 *
 */
public class IvyScriptBreakStrategyFactory
{
  /**
   * Creates a break strategy that suspends the thread when the field `fieldName` of an object, which is a type assignable to 
   * the ivy class with name `className` is set.
   */
  public static IIvyScriptBreakStrategy createSetFieldBreakpoint(String className, String fieldName)
  {
    // The class name is resolved only when the first set of a field named fieldName is reached,
    // not here.
    return new SetFieldBreakStrategy(className, fieldName);
  }

  /**
   * Creates a method call breakpoint.
   */
  public static IIvyScriptBreakStrategy createMethodCallBreakpoint(IIvyClass<?> methodOwner, IIvyMethod method)
  {
    // At break time only method.getName() and the runtime type of the receiver are compared
    // against this method.
    return new MethodCallBreakStrategy(methodOwner, method);
  }

}
