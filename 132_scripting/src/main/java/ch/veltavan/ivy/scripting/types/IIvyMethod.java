package ch.veltavan.ivy.scripting.types;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptConstructorNotFoundException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptMethodInvocationException;

/**
 * Represents a method of a Ivy class type
 */
public interface IIvyMethod extends IInvokable, IStaticClassMember
{

  /**
   * Invoke this method on the supplied object
   * @param instance to invoke the method on
   * @param arguments to invoke with
   * @return result of the method invocation
   */
  Object invoke(Object instance, Object[] arguments) throws IvyScriptConstructorNotFoundException, IvyScriptMethodInvocationException, IvyScriptCastException;
}
