/*
 * Base exception for rich dialog failures, extending IvyException; each of the four constructors
 * only passes its message and/or cause on to the matching superclass constructor.
 */
package ch.veltavan.ivy.richdialog.config;

import ch.veltavan.util.IvyException;

/**
 * Base class for rich dialog exceptions
 */
public class RichDialogException extends IvyException
{
  private static final long serialVersionUID = 3316181117623483835L;

  public RichDialogException(String msg) {
    super(msg);
  }

  public RichDialogException() {
    super();
  }

  public RichDialogException(String message, Throwable cause) {
    super(message, cause);
  }

  public RichDialogException(Throwable cause) {
    super(cause);
  }

}
