/*
 * Command that asks a rich dialog panel's API to store its current UI state; it holds only the
 * panel given at construction.
 */
package ch.veltavan.ivy.richdialog.exec.internal.application.commands;

import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPath;
import ch.veltavan.ivy.richdialog.exec.application.RichApplicationCommand;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;

import com.solvozo.base.application.ULCComponent;

/**
 * Stores the current ui state of a given rich dialog.
 */
class StoreRichDialogUiStateCommand extends RichApplicationCommand
{
  private IRichDialogPanel panel;
  
  StoreRichDialogUiStateCommand(IRichDialogPanel _panel)
  {
    super(false);
    assert _panel!=null : "Parameter _panel must not be null";
    panel = _panel;
  }
  
  @Override
  public String getDescription()
  {
    // The panel is cast to ULCComponent to build its widget path, so a panel that is not one makes
    // getDescription, and thus toString, throw ClassCastException.
    return "Store UI-state of : <"+new WidgetPath((ULCComponent)panel) + " ("+panel.getClass().getSimpleName()+")>";
  }
  
  @Override
  public String toString()
  {
    return getDescription();
  }
  
  @Override
  protected void executeCommand()
  {
    panel.getPanelAPI().storeUiState();
  }
}
