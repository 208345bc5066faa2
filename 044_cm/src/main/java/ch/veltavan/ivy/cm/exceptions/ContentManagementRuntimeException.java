package ch.veltavan.ivy.cm.exceptions;

import ch.veltavan.util.IvyRuntimeException;

/**
 * Common runtime exception class for runtime exceptions thrown from any
 * the content management system implementations.
 * 
 */
public class ContentManagementRuntimeException extends IvyRuntimeException
{
  /**
   * This extends IvyRuntimeException, so it need not be declared and, unlike
   * ContentManagementException, carries no origin CMS.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructs a <code>ContentManagementRuntimeException</code> with no detail message.
   */
  public ContentManagementRuntimeException()
  {
  }

  /**
   * Constructs a <code>ContentManagementRuntimeException</code> with the
   * specified detail message and cause.
   *
   * @param message the detail message
   * @param cause the cause
   */
  public ContentManagementRuntimeException(String message, Throwable cause)
  {
    super(message, cause);
  }

  /**
   * Constructs a <code>ContentManagementRuntimeException</code> with the
   * specified detail message.
   *
   * @param message the detail message
   */
  public ContentManagementRuntimeException(String message)
  {
    super(message);
  }

  /**
   * Constructs a <code>ContentManagementRuntimeException</code> with the specified cause.
   *
   * @param cause the cause
   */
  public ContentManagementRuntimeException(Throwable cause)
  {
    super(cause);
  }
}
