/*
 * Parser exception that wraps a CommandException and narrows getCause to that type, so callers can
 * use it without casting.
 */
package ch.veltavan.ivy.scripting.exceptions.commandParser;

import ch.veltavan.commandInOut.CommandException;

@SuppressWarnings("serial")
public class WrappedCommandException extends IvyScriptCommandParserException
{
  public WrappedCommandException(CommandException ex)
  {
    super(ex);
  }

  @Override
  public synchronized CommandException getCause()
  {
    return (CommandException)super.getCause();
  }
  
  
}
