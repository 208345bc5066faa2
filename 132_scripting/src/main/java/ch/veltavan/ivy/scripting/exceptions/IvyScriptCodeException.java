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
  public IvyScriptCodeException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public IvyScriptCodeException(Throwable cause)
  {
    super(cause);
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
