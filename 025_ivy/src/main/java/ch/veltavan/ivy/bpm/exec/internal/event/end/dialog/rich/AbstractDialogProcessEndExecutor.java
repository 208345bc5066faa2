/*
 * Shared end-of-process steps for rich dialog end elements. They push the process data into the
 * panel through the binding script, hand results to a pending method call event, then store the
 * data on the panel. DialogEndExecutor and DialogExitExecutor both call endDialogProcess first and
 * then do their own finishing work on the same request and panel. All state comes from the
 * injected request, whose panel is looked up again on each call.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.end.dialog.rich;

import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.richdialog.exec.RdMethodCallEvent;
import ch.veltavan.ivy.richdialog.exec.eventdispatch.UlcRuntimeEvent;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanelAPI;
import ch.veltavan.ivy.richdialog.exec.request.IRichDialogProcessRequest;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.log.Logger;

import javax.inject.Inject;

class AbstractDialogProcessEndExecutor {
  private static final Logger LOGGER = Logger.getPackageLogger(DialogEndExecutor.class);

  @Inject protected IRichDialogProcessRequest processRequest;
  @Inject private DataToPanelBindingExecutor dataBindingExecutor;   
  @Inject private BpmIvyScriptExecutor resultExecutor;               

  /**
   * The binding runs before the data is stored on the panel. Method results are computed from the
   * same object that is then stored.
   */
  protected void endDialogProcess(Object richDialogData) {
    executeDataToPanelBinding(richDialogData);
    setMethodResults(richDialogData);
    setRichDialogData(richDialogData);
  }

  private void executeDataToPanelBinding(Object inObject) {
    dataBindingExecutor.forPanel(getPanelApi()).withRichDialogData(inObject).execute();
  }

  private void setMethodResults(Object inObject) {
    // The request parameter may hold the event directly or wrapped in a UlcRuntimeEvent.
    // Unwrapping first lets both forms reach the type checks below.
    Object event = processRequest.getParameter("ch.veltavan.ivy.richdialog.UlcWidgetEvent");
    if (event instanceof UlcRuntimeEvent) {
      event = ((UlcRuntimeEvent)event).getSourceEvent();
    }

    if (event instanceof RdMethodCallEvent.RdRegularMethodCallEvent) {
      // Without a result script, the regular method event is left untouched. A start method call
      // always gets an empty tuple instead.
      IvyScriptCode methodResultCode = (IvyScriptCode)processRequest.getParameter("ch.veltavan.ivy.richdialog.MethodResultAction");
      if (methodResultCode != null) {
        RdMethodCallEvent.RdRegularMethodCallEvent methodEvent = (RdMethodCallEvent.RdRegularMethodCallEvent) event;
        Tuple result = (Tuple)resultExecutor.
        withValueForInVariable(inObject).
        forScript(methodResultCode).
        execute().
        getValueOfResultVariable();
        methodEvent.setResults(result);
        LOGGER.debug("Set method results on: {0}", methodEvent);
      }
    }
    else if (event instanceof RdMethodCallEvent.RdStartMethodCallEvent) {
      RdMethodCallEvent.RdStartMethodCallEvent methodEvent = (RdMethodCallEvent.RdStartMethodCallEvent) event;
      methodEvent.setResults(Tuple.createEmpty()); 
    }
  }

  private void setRichDialogData(Object inObject) {
    IRichDialogPanelAPI panelApi = getPanelApi();
    panelApi.setAttribute("richdialog.runtimedata.RichDialogProcessData", inObject);
  }

  protected IRichDialogPanelAPI getPanelApi() {
    return processRequest.getPanel().getPanelAPI();
  }
}
