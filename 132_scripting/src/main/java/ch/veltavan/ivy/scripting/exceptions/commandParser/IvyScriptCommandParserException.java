/*
 * Abstract base for command parser exceptions: subclasses either use the empty constructor or pass
 * a CommandException up to the parent.
 */
package ch.veltavan.ivy.scripting.exceptions.commandParser;

import ch.veltavan.commandInOut.CommandException;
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
