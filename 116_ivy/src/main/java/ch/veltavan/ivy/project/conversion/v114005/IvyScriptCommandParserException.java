/*
 * Abstract base for the command parser's errors; one constructor passes a scanner CommandException
 * on to the superclass.
 */
package ch.veltavan.ivy.project.conversion.v114005;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;

public abstract class IvyScriptCommandParserException extends IvyScriptException
{

  public IvyScriptCommandParserException()
  {
  }

  public IvyScriptCommandParserException(CommandException ex)
  {
	super(ex);
  }
}
