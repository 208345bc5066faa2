/*
 * Queued command that disposes a rich application window and logs the window and its runtime class
 * at debug level before doing so. The description shows the window's root id.
 */
package ch.veltavan.ivy.richdialog.exec.internal.application.commands;

import ch.veltavan.ivy.richdialog.exec.application.RichApplicationCommand;
import ch.veltavan.ivy.richdialog.exec.internal.application.IRichApplicationWindow;
import ch.veltavan.log.Logger;

class DisposeWindowCommand extends RichApplicationCommand
{
  private static final Logger LOGGER = Logger.getClassLogger(DisposeWindowCommand.class);
  /**
   * The window is not null-checked; a null argument fails in both getDescription and
   * executeCommand.
   */
  private IRichApplicationWindow fWindow;

  DisposeWindowCommand(IRichApplicationWindow window)
  {
    fWindow = window;
  }

  @Override
  public String getDescription()
  {
    return new StringBuilder().append("dispose window <").append(fWindow.getRootId()).append(">").toString();
  }

  @Override
  protected void executeCommand() throws Exception
  {
    LOGGER.debug("Disposing window: {0}, type={1}", fWindow, fWindow.getClass().getSimpleName());
    fWindow.dispose();
  }
}
