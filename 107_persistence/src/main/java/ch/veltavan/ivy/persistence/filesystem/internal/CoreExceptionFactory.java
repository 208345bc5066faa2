package ch.veltavan.ivy.persistence.filesystem.internal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Creates the {@link CoreException}s of the file system resources.
 */
final class CoreExceptionFactory
{
  private static final String PLUGIN_ID = "ch.veltavan.ivy.persistence";

  private CoreExceptionFactory()
  {
  }

  /**
   * @return exception for an operation that resources on the file system do not support
   */
  static CoreException createNotImplemented()
  {
    return new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, "Operation is not supported by file system resources"));
  }

  static CoreException create(Throwable cause)
  {
    return new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, String.valueOf(cause.getMessage()), cause));
  }

  static CoreException create(String message)
  {
    return new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, message));
  }
}
