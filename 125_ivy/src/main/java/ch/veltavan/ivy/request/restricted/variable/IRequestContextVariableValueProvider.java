package ch.veltavan.ivy.request.restricted.variable;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;

/**
 * The code of plugins that implement this interface will be called everytime an ivy script context is
 * created. The implementing plugin may now add additional variables
 * to the ivy script context.
 *
 */
public interface IRequestContextVariableValueProvider
{
  /**
   * Is called to let the implementation add additional variables to the context
   * @param context
   * @throws IvyScriptException
   */
  void setVariables(RequestContextFactory context) throws IvyScriptException;
}
