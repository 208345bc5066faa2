package ch.veltavan.ivy.scripting.vars.request;

import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;

/**
 * Applies changed variables to the current Ivy-Context
 */
public interface RequestContextFactory
{
  /**
   * Overload for the known process variables; the String overload accepts any name.
   */
  void setVariable(IvyScriptProcessVariables name, Object value);

  void setVariable(String name, Object value);

  void setIvyMember(String name, Object value);
}
