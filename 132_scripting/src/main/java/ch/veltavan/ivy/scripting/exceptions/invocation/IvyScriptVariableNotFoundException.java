/*
 * Reports a variable reference that cannot be resolved; MessageFormat turns the doubled
 * apostrophes into single quotes, so the name appears quoted.
 */
package ch.veltavan.ivy.scripting.exceptions.invocation;

import java.text.MessageFormat;

@SuppressWarnings("nls")
public class IvyScriptVariableNotFoundException extends IvyScriptInvocationException
{
  private final String fVariableName;

  public IvyScriptVariableNotFoundException(String variableName)
  {
    super(MessageFormat.format("Variable ''{0}'' cannot be resolved", variableName));
    this.fVariableName = variableName;
  }

  public String getVariableName()
  {
    return fVariableName;
  }
}
