/*
 * Reports a second declaration of a variable name already declared, keeping that name for handlers
 * through getVariableName and in the message.
 */
package ch.veltavan.ivy.scripting.exceptions.invocation;

import java.text.MessageFormat;

@SuppressWarnings("nls")
public class IvyScriptVariableAlreadyDeclaredException extends IvyScriptInvocationException
{
  private final String fVariableName;

  public IvyScriptVariableAlreadyDeclaredException(String variableName)
  {
    super(MessageFormat.format("Variable {0} already declared", variableName));
    this.fVariableName = variableName;
  }

  public String getVariableName()
  {
    return fVariableName;
  }
}
