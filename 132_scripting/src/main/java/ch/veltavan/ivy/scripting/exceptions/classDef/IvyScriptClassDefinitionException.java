package ch.veltavan.ivy.scripting.exceptions.classDef;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;

/**
 * Base Exception for the Ivy Script class definition.
 * 
 */
public abstract class IvyScriptClassDefinitionException extends IvyScriptException
{
  /**
   * Abstract base for class definition errors; each constructor passes its arguments unchanged to
   * IvyScriptException.
   */
  public IvyScriptClassDefinitionException(String message, Throwable couse)
  {
    super(message, couse);
  }

  public IvyScriptClassDefinitionException(Throwable couse)
  {
    super(couse);
  }

  public IvyScriptClassDefinitionException(String message)
  {
    super(message);
  }

  public IvyScriptClassDefinitionException()
  {
    super();
  }
}
