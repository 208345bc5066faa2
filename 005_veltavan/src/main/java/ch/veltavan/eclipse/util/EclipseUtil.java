package ch.veltavan.eclipse.util;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

/**
 * Helpers for the Eclipse runtime: progress monitors, error status and core exceptions.
 */
public final class EclipseUtil
{
  private EclipseUtil()
  {
  }

  /**
   * @return the monitor, or a {@link NullProgressMonitor} if it is null
   */
  public static IProgressMonitor ensureProgressMonitor(IProgressMonitor monitor)
  {
    if (monitor == null)
    {
      return new NullProgressMonitor();
    }
    return monitor;
  }

  /**
   * An error status that carries the exception and has its message.
   */
  public static IStatus createErrorStatus(Throwable ex)
  {
    return createErrorStatus(ex == null ? null : ex.getMessage(), ex);
  }

  public static IStatus createErrorStatus(String message, Throwable ex)
  {
    return new Status(IStatus.ERROR, EclipseUtilPlugIn.PLUGIN_ID, message == null ? "" : message, ex);
  }

  /**
   * A core exception with an error status that carries the exception; see
   * {@link #getTunneledOrGivenException(CoreException, Exception)} to get it back.
   */
  public static CoreException createCoreException(Throwable ex)
  {
    return new CoreException(createErrorStatus(ex));
  }

  public static CoreException createCoreException(String message, Throwable ex)
  {
    return new CoreException(createErrorStatus(message, ex));
  }

  /**
   * Gets back an exception that was tunneled in a core exception (see
   * {@link #createCoreException(Throwable)}).
   *
   * @return the exception of the core exception's status if it is of the given exception's class,
   *         otherwise the given exception
   */
  public static Exception getTunneledOrGivenException(CoreException ex, Exception given)
  {
    Throwable tunneled = ex.getStatus() == null ? null : ex.getStatus().getException();
    if (tunneled != null && given.getClass().isInstance(tunneled))
    {
      return (Exception) tunneled;
    }
    return given;
  }
}
