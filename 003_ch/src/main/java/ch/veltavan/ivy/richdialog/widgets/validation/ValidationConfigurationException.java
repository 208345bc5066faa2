package ch.veltavan.ivy.richdialog.widgets.validation;

import ch.veltavan.ivy.richdialog.config.RichDialogException;

/**
 * Simple exception for ValidationConfiguration problems 
 */
public class ValidationConfigurationException extends RichDialogException
{

  /** Creates a new instance of ValidationConfigurationException */
  public ValidationConfigurationException()
  {
    // Every constructor only delegates to RichDialogException, so handlers catching
    // RichDialogException also receive this exception.
    super();
  }

  /** Creates a new instance of ValidationConfigurationException with a cause for this exception */
  public ValidationConfigurationException(String message, Throwable cause)
  {
    // Keeps the cause so the underlying failure stays in the stack trace.
    super(message, cause);
  }

  /** Creates a new instance of ValidationConfigurationException */
  public ValidationConfigurationException(String msg)
  {
    super(msg);
  }

  /** Creates a new instance of ValidationConfigurationException with a cause for this exception */
  public ValidationConfigurationException(Throwable cause)
  {
    super(cause);
  }

}
