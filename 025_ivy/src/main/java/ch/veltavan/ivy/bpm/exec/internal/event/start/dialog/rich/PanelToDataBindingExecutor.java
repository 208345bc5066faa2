package ch.veltavan.ivy.bpm.exec.internal.event.start.dialog.rich;

import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.richdialog.exec.databinding.DataBindingsUtil;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanelAPI;
import ch.veltavan.ivy.richdialog.exec.request.IRichDialogProcessRequest;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

import java.util.EventObject;

import javax.inject.Inject;

/**
 * Executes the panel to controller data bindings.
 */
public class PanelToDataBindingExecutor {

  @Inject
  private BpmIvyScriptExecutor dataBindingExecutor;
  @Inject
  private IRichDialogProcessRequest processRequest;

  private IRichDialogPanelAPI panelApi;
  private Object richDialogData;

  /**
   * Sets the panel which holds the component of which data is bound.
   */
  public PanelToDataBindingExecutor forPanel(IRichDialogPanelAPI rdPanelApi) {
    this.panelApi = rdPanelApi;

    // A panel without stored binding code gets IvyScriptCode.EMPTY, so the executor always has a
    // script to run.
    IvyScriptCode panelToDataBindingCode = (IvyScriptCode)
            this.panelApi.getAttribute("richdialog.runtimedata.DownDatabinding.code");

    if (panelToDataBindingCode == null) {
      panelToDataBindingCode = IvyScriptCode.EMPTY;
    }

    dataBindingExecutor.forScript(panelToDataBindingCode);
    return this;
  }

  /**
   * The rich dialog data that were injected into the parent panel.
   * NOTE: This object is taken as the basis for the script execution, but updated by the result.
   */
  public PanelToDataBindingExecutor withRichDialogData(Object rdData) {
    // The value serves both as the script's starting out-variable and as the result when the
    // bindings are skipped.
    this.richDialogData = rdData;
    dataBindingExecutor.withValueForOutVariable(rdData);
    return this;
  }

  /**
   * Executes the panel to controller binding scripts if necessary.
   * @return The updated rich dialog data.
   */
  public Object execute() {
    // forPanel and withRichDialogData must be called first; panelApi would otherwise be null in
    // shouldExecute.
    if (shouldExecute()) {
      return dataBindingExecutor.execute().getValueOfOutVariable();
    }
    return richDialogData;
  }

  /**
   * Decides if we should run the panel to controller data bindings, which means
   * to update the data of source panels.
   */
  private boolean shouldExecute() {
    EventObject event = processRequest.getRichDialogEvent().getSourceEvent();
    String currentRequestId = RichDialogMetaData.getUlcRequestId();
    // True when this panel already saw the current ULC request id. getUlcRequestId must not return
    // null.
    boolean sameRequest = currentRequestId.equals(panelApi.getAttribute(
            "richdialog.runtimedata.LastUlcRequestId"));
    // This path never reports an irregular end.
    boolean isIrregularEnd = false;
    boolean shouldExecute = DataBindingsUtil.shouldExecuteDownBinding(processRequest, event, sameRequest, isIrregularEnd);
    // The id is recorded whether or not the bindings run, so a second call within the same request
    // sees sameRequest as true.
    panelApi.setAttribute("richdialog.runtimedata.LastUlcRequestId", currentRequestId);
    return shouldExecute;
  }

}
