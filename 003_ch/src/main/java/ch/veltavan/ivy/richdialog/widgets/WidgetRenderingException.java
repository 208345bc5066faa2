/*
 * Rich-dialog exception for widget rendering failures, keeping the generator exception as cause,
 * with an optional message.
 */
package ch.veltavan.ivy.richdialog.widgets;

import ch.veltavan.ivy.richdialog.config.RichDialogException;

public class WidgetRenderingException extends RichDialogException
{

  public WidgetRenderingException(String msg, Throwable generatorException)
  {
    super(msg, generatorException);
  }

  public WidgetRenderingException(Throwable generatorException)
  {
    super(generatorException);
  }

}
