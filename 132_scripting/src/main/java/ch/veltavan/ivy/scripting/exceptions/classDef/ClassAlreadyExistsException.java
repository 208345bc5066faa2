/*
 * Signals that a class definition names a class that already exists, keeping that name for callers
 * to read through getClassName.
 */
package ch.veltavan.ivy.scripting.exceptions.classDef;

public class ClassAlreadyExistsException extends IvyScriptClassDefinitionException
{
  private final String fClassName;

  /**
   * Passes no message to the superclass; only the name is recorded.
   */
  public ClassAlreadyExistsException(String className)
  {
    fClassName = className;
  }

  /**
   * @return Returns the className.
   */
  public String getClassName()
  {
    return fClassName;
  }
}
