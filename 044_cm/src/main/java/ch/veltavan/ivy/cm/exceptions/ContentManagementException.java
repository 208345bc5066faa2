package ch.veltavan.ivy.cm.exceptions;

import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.util.IvyException;

/**
 * Common exception class for exceptions thrown from any
 * the content management system implementations.
 * 
 */
public class ContentManagementException extends IvyException
{
  private static final long serialVersionUID = 1L;
  private IContentManagementSystem fOrigin;

  /**
   * @param msg - message of the exception.
   * @param origin - {@link IContentManagementSystem CMS} in which the exception occurred.
   */
  public ContentManagementException(String msg, IContentManagementSystem origin)
  {
    super(msg);
    // This is the only constructor that records an origin. The others leave it null until
    // setOrigin is called.
    setOrigin(origin);
  }
  
  /**
   * @param msg - message of the exception.
   * @param cause - {@link Throwable cause} of this exception.
   */
  public ContentManagementException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
  
  /**
   * @param msg - message of the exception.
   */
  public ContentManagementException(String msg)
  {
    super(msg);
  }
  
  /**
   * @return the {@link IContentManagementSystem CMS} in which the exception occurred.
   */
  public IContentManagementSystem getOrigin()
  {
    return fOrigin;
  }

  /**
   * Sets the {@link IContentManagementSystem CMS} in which the exception occurred.
   * @param origin - the {@link IContentManagementSystem CMS} to set.
   */
  public void setOrigin(IContentManagementSystem origin)
  {
    // The origin may be set or replaced at any time after construction, so getOrigin reflects the
    // most recent call.
    fOrigin = origin;
  }
}
