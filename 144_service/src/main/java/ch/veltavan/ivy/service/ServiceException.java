package ch.veltavan.ivy.service;

import ch.veltavan.util.IvyRuntimeException;

/**
 * Thrown if a service can not be created, started, stopped, halted or proceeded.
 */
public class ServiceException extends IvyRuntimeException
{
  private static final long serialVersionUID = 1L;

  public ServiceException()
  {
    super();
  }

  public ServiceException(String message)
  {
    super(message);
  }

  public ServiceException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public ServiceException(Throwable cause)
  {
    super(cause);
  }

  /**
   * The message of this exception followed by the messages of its causes, one per line, for
   * display to an administrator, e.g. "Could not start 'x'\nConnection refused".
   * @return error message
   */
  public String getErrorMessage()
  {
    StringBuilder message = new StringBuilder();
    Throwable current = this;
    while (current != null)
    {
      String text = current.getMessage();
      if (text != null && message.indexOf(text) < 0)
      {
        if (message.length() > 0)
        {
          message.append('\n');
        }
        message.append(text);
      }
      current = current.getCause() == current ? null : current.getCause();
    }
    return message.toString();
  }
}
