/*
 * Command parser exception recording a command together with the argument count it expects and the
 * count it was actually given. Callers read all three through the getters.
 */
package ch.veltavan.ivy.scripting.exceptions.commandParser;

@SuppressWarnings("serial")
public class IllegalNumberOfArgumentsException extends IvyScriptCommandParserException
{
  private String fCommand;
  private int fExpected;
  private int fNumberOfArguments;

  /**
   * Uses the parent's no-argument constructor, so no message or cause is set.
   */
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
