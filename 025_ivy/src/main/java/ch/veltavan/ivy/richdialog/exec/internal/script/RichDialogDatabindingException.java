/*
 * Wraps a failure during rich dialog data binding, choosing a fixed message by binding direction
 * and keeping the original throwable as the cause.
 */
package ch.veltavan.ivy.richdialog.exec.internal.script;

import ch.veltavan.ivy.richdialog.config.RichDialogException;

public class RichDialogDatabindingException extends RichDialogException
{
  private static final long serialVersionUID = 1L;
  private static final String DOWNBINDING_MSG = "RichDialog down-databinding (UI-to-Data) failed";
  private static final String UPBINDING_MSG = "RichDialog up-databinding (Data-to-UI) failed";

  /**
   * Pass true for UI-to-data binding and false for data-to-UI binding.
   */
  public RichDialogDatabindingException(boolean downBinding, Throwable t)
  {
    super(downBinding ? DOWNBINDING_MSG : UPBINDING_MSG, t);
  }
}
