package ch.veltavan.ivy.scripting.vars.request;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;

/**
 * Supplies variable values to a request context through the given setter.
 */
public interface RequestContextVariableValueProvider
{
  /**
   * Values are pushed through the setter, not returned; failures surface as IvyScriptException.
   */
  void setVariables(RequestContextFactory variableSetter) throws IvyScriptException;
}
