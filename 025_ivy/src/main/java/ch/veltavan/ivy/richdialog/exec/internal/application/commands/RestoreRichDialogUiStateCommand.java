/*
 * Queued command that asks a rich dialog panel's API to restore its UI state. The description
 * combines the panel's widget path with its class simple name, and toString returns the same text.
 */
package ch.veltavan.ivy.richdialog.exec.internal.application.commands;

import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPath;
import ch.veltavan.ivy.richdialog.exec.application.RichApplicationCommand;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;

import com.solvozo.base.application.ULCComponent;

/**
 * Restore UI-state in panel.
 */
class RestoreRichDialogUiStateCommand extends RichApplicationCommand
{
  /**
   * Asserted non-null only when assertions are enabled.
   */
  private IRichDialogPanel panel = null;
  
  /**
   * Restore UI-state in panel.
   */ 
  RestoreRichDialogUiStateCommand(IRichDialogPanel _panel)
  {
    super(false);
    assert (_panel != null) : "Parameter _panel must not be null";

    panel = _panel;
  }

  /*
   * @see ch.veltavan.ivy.richdialog.exec.application.RichApplicationCommand#getDescription()
   */
  @Override
  public String getDescription()
  {
    // The panel is cast to ULCComponent to build its widget path; ClassCastException if it is not
    // one.
    return new StringBuilder("Restore UI-state of : <")
               .append(new WidgetPath((ULCComponent) panel))
               .append(" (")
               .append(panel.getClass().getSimpleName())
               .append(")>")
               .toString();
  }

  /*
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    return getDescription();
  }

  /*
   * @see ch.veltavan.ivy.richdialog.exec.application.RichApplicationCommand#executeCommand()
   */
  @SuppressWarnings("boxing")
  @Override
  protected void executeCommand()
  {
    // No exception handling here, so any exception from restoreUiState propagates to the caller of
    // executeCommand.
    panel.getPanelAPI().restoreUiState();
  }
  
}
