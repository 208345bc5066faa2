package ch.veltavan.ivy.richdialog.exec.internal.application.commands;

import ch.veltavan.ivy.richdialog.exec.application.RichApplication;
import ch.veltavan.ivy.richdialog.exec.application.RichApplicationCommand;
import ch.veltavan.ivy.richdialog.exec.internal.RichDialogResumeData;
import ch.veltavan.ivy.richdialog.exec.internal.display.LoadDisplayRequest;

/**
 * Simple Wrapper class for a LoadDisplayRequest to be executed in a command.
 */
class OpenPanelCommand extends RichApplicationCommand
{
  /** Reference to java model of ivy application */
  private RichApplication fApplication;

  /** Information how panel should be loaded and displayed. */
  private LoadDisplayRequest fLoadDisplayRequest;

  /** Information how the resumed rich dialog should be called */
  private RichDialogResumeData fRdReturnData;

  /**
   * Passed unchanged as the third argument of openRichDialog.
   */
  private Object fRichDialogData;

  /**
   * Execute openRichDialog with the given information
   */
  OpenPanelCommand(RichApplication application, LoadDisplayRequest loadDisplayRequest, RichDialogResumeData rdReturnData, Object richDialogData)
  {
    // Nothing is checked here; all values go as stored to openRichDialog when the command runs.
    super(false);
    fApplication = application;
    fLoadDisplayRequest = loadDisplayRequest;
    fRdReturnData = rdReturnData;
    fRichDialogData = richDialogData;
  }

  @Override
  public String getDescription()
  {
    // The text depends on LoadDisplayRequest's own toString.
    return new StringBuilder("Open rich dialog: ").append(fLoadDisplayRequest).toString();
  }

  @Override
  protected void executeCommand() throws Exception
  {
    // Opening happens only when the queued command runs, not when it is created.
    fApplication.openRichDialog(fLoadDisplayRequest, fRdReturnData, fRichDialogData);
  }
  
}
