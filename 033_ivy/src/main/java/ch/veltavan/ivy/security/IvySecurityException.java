package ch.veltavan.ivy.security;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.util.IvyRuntimeException;

/**
 * General exception thrown within the ivy Security module.
 * <p>
 * This exception may include (more Method insight) but is not limited to {@link ch.veltavan.ivy.business.uml.ApplicationMethod}
 * and {@link ch.veltavan.ivy.process.call.guard.GuardedSubProcess guarded sub processes}.
 */
@PublicAPI
public class IvySecurityException extends IvyRuntimeException
{
  /**
   * Keep this value unchanged. Serialized instances from builds with a different serialVersionUID
   * fail to deserialize with InvalidClassException.
   */
  private static final long serialVersionUID = -6069273029439151274L;

  /**
   * @see IvyRuntimeException#IvyRuntimeException()
   */
  public IvySecurityException()
  {
    super();
  }

  /**
   * @see IvyRuntimeException#IvyRuntimeException(String, Throwable)
   */
  public IvySecurityException(String message, Throwable cause)
  {
    super(message, cause);
  }

  /**
   * @see IvyRuntimeException#IvyRuntimeException(String)
   */
  public IvySecurityException(String message)
  {
    super(message);
  }

  /**
   * @see IvyRuntimeException#IvyRuntimeException(Throwable)
   */
  public IvySecurityException(Throwable cause)
  {
    super(cause);
  }

}
