/*
 * Builder that runs a panel's stored binding script with the rich dialog data as its in variable.
 * Callers set the panel with forPanel, which also selects the script, then set the data with
 * withRichDialogData, then call execute. execute swaps the executor's script context into the
 * panel's context attribute for the run. It restores the previous context afterwards, even when
 * the script throws.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.end.dialog.rich;

import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanelAPI;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

import javax.inject.Inject;

public class DataToPanelBindingExecutor
{
  @Inject private BpmIvyScriptExecutor dataBindingExecutor;

  private IRichDialogPanelAPI richDialogPanelApi;

  public DataToPanelBindingExecutor withRichDialogData(Object richDialogData)
  {
    dataBindingExecutor.withValueForInVariable(richDialogData);
    return this;
  }

  public DataToPanelBindingExecutor forPanel(IRichDialogPanelAPI panelApi)
  {
    this.richDialogPanelApi = panelApi;
    IvyScriptCode panelToDataBindingCode = (IvyScriptCode) panelApi.getAttribute("richdialog.runtimedata.UpDatabinding.code");
    // A panel with no stored script falls back to the empty script, so execute never runs with a
    // null script.
    if (panelToDataBindingCode == null)
    {
      panelToDataBindingCode = IvyScriptCode.EMPTY;
    }
    dataBindingExecutor.forScript(panelToDataBindingCode);
    return this;
  }

  @SuppressWarnings("deprecation")
  public void execute()
  {
    IIvyScriptContext currentContext = getPanelBindingContext();
    try
    {
      setPanelBindingContext(dataBindingExecutor.getContext());
      dataBindingExecutor.execute();
    }
    finally
    {
      setPanelBindingContext(currentContext);
    }
  }

  private IIvyScriptContext getPanelBindingContext()
  {
    return (IIvyScriptContext) richDialogPanelApi.getAttribute("richdialog.runtimedata.Context");
  }

  private void setPanelBindingContext(IIvyScriptContext currentContext)
  {
    richDialogPanelApi.setAttribute("richdialog.runtimedata.Context", currentContext);
  }
}
