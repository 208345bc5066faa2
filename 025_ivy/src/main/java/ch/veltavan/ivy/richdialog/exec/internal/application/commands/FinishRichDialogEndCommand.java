/*
 * Queued command that completes the end of a rich dialog by passing its unload request and panel
 * to the process runner's finishRichDialogEnd. It uses the two-flag superclass constructor, as
 * FireRichDialogEventCommand does. The description combines the panel's class name with the unload
 * request's component path.
 */
package ch.veltavan.ivy.richdialog.exec.internal.application.commands;

import ch.veltavan.ivy.richdialog.exec.application.RichApplicationCommand;
import ch.veltavan.ivy.richdialog.exec.display.UnloadDisplayRequest;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.restricted.RdProcessRunner;

class FinishRichDialogEndCommand extends RichApplicationCommand
{
  private UnloadDisplayRequest fUnloadRequest;
  private IRichDialogPanel fPanel;

  FinishRichDialogEndCommand(UnloadDisplayRequest unloadRequest, IRichDialogPanel panel)
  {
    super(false, true);
    fUnloadRequest = unloadRequest;
    fPanel = panel;
  }

  @Override
  public String getDescription()
  {
    return new StringBuilder().append("Finish rich dialog: <").append(fPanel.getClass().getSimpleName()).append(", ").append(fUnloadRequest.getComponentPath()).append(">").toString();
  }

  @Override
  protected void executeCommand() throws Exception
  {
    RdProcessRunner.finishRichDialogEnd(fUnloadRequest, fPanel);
  }
}
