/*
 * Parser exception for a class definition found in the wrong position, with a flag telling whether
 * the first command was the wrong one.
 */
package ch.veltavan.ivy.scripting.exceptions.commandParser;

@SuppressWarnings("serial")
public class WrongClassDefinitionPositionException extends IvyScriptCommandParserException
{
  private boolean fFirstCommandWrong;

  public WrongClassDefinitionPositionException(boolean firstCommandWrong)
  {
    fFirstCommandWrong = firstCommandWrong;
  }
  
  public boolean isFirstCommandWrong()
  {
    return fFirstCommandWrong;
  }
}
