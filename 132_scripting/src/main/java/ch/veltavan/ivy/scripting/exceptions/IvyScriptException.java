package ch.veltavan.ivy.scripting.exceptions;

import ch.veltavan.util.IvyException;

/**
 * Scripting API base exception. Informally all exceptions of Ivy Script code error
 * 
 */
public abstract class IvyScriptException extends IvyException
{
  /**
   * A fixed value keeps serialized instances readable while the fields of this class stay
   * compatible.
   */
  private static final long serialVersionUID = 9048481706064784422L;

  public IvyScriptException()
  {
    super();
  }

  public IvyScriptException(String msg)
  {
    super(msg);
  }

  public IvyScriptException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public IvyScriptException(Throwable cause)
  {
    super(cause);
  }
}
