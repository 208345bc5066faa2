package ch.veltavan.ivy.scripting.types;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptConstructorInvocationException;

/**
 * Represents the constructor of a Ivy class type
 */
public interface IIvyConstructor extends IInvokable
{
  
  /**
   * Call the constructor.
   * @param arguments calling arguments
   * @return instance, should match {@link #getReturnType()}
   * @throws IvyScriptCastException if there is a wrong cast type call
   * @throws IvyScriptConstructorInvocationException if there is problem during invocation
   */
  Object newInstance(Object[] arguments) throws IvyScriptConstructorInvocationException, IvyScriptCastException;
  
  /**
   * Short name of the constructor should be the class simple name.
   * @see IIvyClass#getSimpleName()
   * @return non null name.
   */
  String getSimpleName();
}
