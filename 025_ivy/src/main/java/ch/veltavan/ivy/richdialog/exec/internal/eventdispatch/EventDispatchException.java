package ch.veltavan.ivy.richdialog.exec.internal.eventdispatch;

import ch.veltavan.util.IvyException;

/**
 * Wrapper for all kind of exceptions thrown during the event processing.
 */
public class EventDispatchException extends IvyException
{
  private static final long serialVersionUID = 1L;

  public EventDispatchException(Throwable cause)
  {
    // Supplies a generic message; used when an action failure is wrapped as is.
    this("Error during event dispatching", cause);
  }

  public EventDispatchException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
