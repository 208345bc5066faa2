package ch.veltavan.ivy.scripting.exceptions;

/**
 * Base Exception for the Ivy Script code parser and runtime.
 * 
 */
public abstract class IvyScriptCodeException extends IvyScriptException
{

  /**
   * Abstract base; every constructor passes its arguments to IvyScriptException unchanged and adds
   * no state.
   */
  public IvyScriptCodeException(String message, Throwable couse)
  {
    super(message, couse);
  }

  public IvyScriptCodeException(Throwable couse)
  {
    super(couse);
  }

  public IvyScriptCodeException(String message)
  {
    super(message);
  }

  public IvyScriptCodeException()
  {
    super();
  }
}
