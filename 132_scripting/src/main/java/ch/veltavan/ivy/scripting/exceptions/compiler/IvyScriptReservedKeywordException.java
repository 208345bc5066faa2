/*
 * Raised when a variable is given a reserved name; the message embeds that name and getVarName
 * returns it.
 */
package ch.veltavan.ivy.scripting.exceptions.compiler;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;

import java.text.MessageFormat;

public class IvyScriptReservedKeywordException extends IvyScriptException
{
  private static final long serialVersionUID = -2933974949049293098L;
  private final String fVarName;

  public IvyScriptReservedKeywordException(String varName)
  {
    // For the name x this gives "Variable x has reserved name"; a null name prints as null.
    super(MessageFormat.format("Variable {0} has reserved name", varName));
    fVarName = varName;
  }

  public String getVarName()
  {
    return fVarName;
  }
}
