package ch.veltavan.ivy.cm.exceptions;

/**
 * This exception is thrown if there is a problem with accessing content of a
 * {@link ch.veltavan.ivy.cm.IContentManagementSystem CMS}.
 * 
 */
public class ContentAccessException extends ContentManagementException
{
  private static final long serialVersionUID = 1L;

  /**
   * @param msg - message of the exception.
   * @param cause - {@link Throwable cause} of this exception.
   */
  public ContentAccessException(String msg, Throwable cause)
  {
    // No origin CMS is recorded here. getOrigin stays null unless setOrigin is called.
    super(msg, cause);
  }
}
