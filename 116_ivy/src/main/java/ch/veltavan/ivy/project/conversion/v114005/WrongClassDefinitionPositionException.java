/*
 * Signals a misplaced class command: the flag is true for a repeated class command and false when
 * another command came before any class.
 */
package ch.veltavan.ivy.project.conversion.v114005;

public class WrongClassDefinitionPositionException extends IvyScriptCommandParserException
{
  private final boolean fFirstCommandWrong;

  public WrongClassDefinitionPositionException(boolean firstCommandWrong)
  {
    fFirstCommandWrong = firstCommandWrong;
  }

  public boolean isFirstCommandWrong()
  {
    return fFirstCommandWrong;
  }
}
