package ch.veltavan.ivy.scripting.function;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptFunctionInvocationException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.types.classmembers.IInvokable;

/**
 * Representation of a Ivy Function
 *
 */
public interface IIvyFunction extends IInvokable
{
  /**
   * Returns true if the function is using ivyScript Context. In this case the appropriate invoke method with the Ivy Script Context
   * has to be called.
   */
  boolean usesContext();

  /**
   * Invoke the function with parameters and the @link IIvyScriptContext. Can be used if @link IIvyFunction contains operations
   * which needs access to the @link IIvyScriptContext.
   *
   * @param parameters
   * @param context
   * @throws IvyScriptFunctionInvocationException
   *           if an invocation error occurs. Such errors prevents the function to return a meaningful Object
   */
  Object invoke(Object[] parameters, IIvyScriptContext context) throws IvyScriptFunctionInvocationException, IvyScriptCastException;

  /**
   * Invoke the function with parameters
   *
   * @param parameters
   * @throws IvyScriptException
   */
  Object invoke(Object[] parameters) throws IvyScriptException;
}
