package ch.veltavan.ivy.richdialog.exec.internal;

import ch.veltavan.ivy.richdialog.exec.restricted.RichApplicationServerSideErrorDialogPanel;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IExceptionHandler;

/**
 * The default handler of the exceptions of the event dispatching of rich dialogs: it logs the
 * exception and shows it to the user in the server side error dialog.
 */
class ExceptionHandler implements IExceptionHandler
{
  private static final Logger LOGGER = Logger.getClassLogger(ExceptionHandler.class);

  @Override
  public void handleException(Exception exception)
  {
    LOGGER.error("Error(s) during event dispatching", exception);
    RichApplicationServerSideErrorDialogPanel.show(exception);
  }
}
