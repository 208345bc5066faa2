/*
 * Command that shows a rich application window. On execution it first applies the stored window
 * configuration to the window, then raises the window to the front when it is a ULC window, and
 * finally shows it, so the window appears already configured.
 */
package ch.veltavan.ivy.richdialog.exec.internal.application.commands;

import ch.veltavan.ivy.richdialog.exec.application.RichApplicationCommand;
import ch.veltavan.ivy.richdialog.exec.internal.application.IRichApplicationWindow;
import ch.veltavan.ivy.richdialog.exec.internal.application.WindowConfiguration;

import com.solvozo.base.application.ULCWindow;

public class ShowWindowCommand extends RichApplicationCommand
{
  private IRichApplicationWindow fWindow;
  private WindowConfiguration fWindowConfig;

  public ShowWindowCommand(IRichApplicationWindow window, WindowConfiguration windowConfig)
  {
    fWindow = window;
    fWindowConfig = windowConfig;
  }

  @Override
  public String getDescription()
  {
    return new StringBuilder("Show window: ").append(fWindow.getRootId()).append(" with config: ").append(fWindowConfig).toString();
  }

  @Override
  protected void executeCommand() throws Exception
  {
    fWindowConfig.apply(fWindow);

    // The instanceof check lets window implementations that do not extend ULCWindow skip the raise
    // step and simply be shown.
    if (fWindow instanceof ULCWindow)
    {
      ((ULCWindow)fWindow).toFront();
    }

    fWindow.show();
  }
}
