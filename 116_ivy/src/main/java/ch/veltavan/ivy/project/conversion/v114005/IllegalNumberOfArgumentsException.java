/*
 * Parser error that records a command name, the argument count it expected and the count it
 * actually got; it passes no message to its superclass, so callers read all three values through
 * the getters.
 */
package ch.veltavan.ivy.project.conversion.v114005;

@SuppressWarnings("nls")
public class IllegalNumberOfArgumentsException extends IvyScriptCommandParserException
{

  private final String fCommand;

  private final int fExpected;

  private final int fNumberOfArguments;

  public IllegalNumberOfArgumentsException(String command, int expected, int numberOfArguments)
  {
	fCommand = command;
	fExpected = expected;
	fNumberOfArguments = numberOfArguments;
  }

  public String getCommand()
  {
	return fCommand;
  }

  public int getExpectedNumberOfArguments()
  {
	return fExpected;
  }

  public int getEffectiveNumberOfArguments()
  {
	return fNumberOfArguments;
  }
}
