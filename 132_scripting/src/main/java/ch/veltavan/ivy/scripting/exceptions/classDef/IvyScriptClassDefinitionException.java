/*
 * Abstract common parent for class definition errors, so the single-error subclasses and the
 * multiple-error wrapper can be caught together. Its four constructors forward message and cause
 * unchanged to IvyScriptException.
 */
package ch.veltavan.ivy.scripting.exceptions.classDef;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;

/**
 * Base Exception for the Ivy Script class definition.
 * 
 */
public abstract class IvyScriptClassDefinitionException extends IvyScriptException
{
  public IvyScriptClassDefinitionException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public IvyScriptClassDefinitionException(Throwable cause)
  {
    super(cause);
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
