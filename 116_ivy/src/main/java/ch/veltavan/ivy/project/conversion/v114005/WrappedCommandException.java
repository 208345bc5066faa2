/*
 * Wraps a CommandException so it travels as a parser exception; getCause hands it back with its
 * own type.
 */
package ch.veltavan.ivy.project.conversion.v114005;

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
