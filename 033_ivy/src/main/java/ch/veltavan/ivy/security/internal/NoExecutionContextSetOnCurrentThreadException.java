/*
 * Security exception raised when a permission check finds no execution context set on the current
 * thread, with a fixed message.
 */
package ch.veltavan.ivy.security.internal;

public class NoExecutionContextSetOnCurrentThreadException extends SecurityException
{
  private static final long serialVersionUID = 1L;

  public NoExecutionContextSetOnCurrentThreadException()
  {
    super("Can not check permission because no execution context is set on the current thread");
  }
}
