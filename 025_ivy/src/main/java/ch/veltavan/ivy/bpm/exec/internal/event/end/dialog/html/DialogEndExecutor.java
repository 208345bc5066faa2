/*
 * Handles the end of an HTML dialog process flow. When the request carries a regular method call
 * event and a result mapping script, the script runs against the in object and the resulting tuple
 * is set on the event. Any other event, or a missing script, leaves the request untouched.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.end.dialog.html;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IEndEventExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.dialog.execution.MethodCallEvent;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.objects.Tuple;

import javax.inject.Inject;

class DialogEndExecutor implements IEndEventExecutor<Void> {
  @Inject
  private BpmIvyScriptExecutor ivyScriptExecutor;
  @Inject
  private IProcessRequest processRequest;

  public DialogEndExecutor() {
    super();
  }

  @Override
  public void execute(Void config, Object inObject, IEndEventContext context) {
    Object event = processRequest.getParameter("ch.veltavan.ivy.richdialog.UlcWidgetEvent");
    if (event instanceof MethodCallEvent.RegularMethodCallEvent) {
      IvyScriptCode resultMappingCode = (IvyScriptCode) processRequest.getParameter("ch.veltavan.ivy.richdialog.MethodResultAction");
      if (resultMappingCode != null) {
        MethodCallEvent.RegularMethodCallEvent methodEvent = (MethodCallEvent.RegularMethodCallEvent) event;
        // Only the result variable is read, so the mapping script must assign result; out is
        // ignored here.
        Tuple resultObject = (Tuple) ivyScriptExecutor
                .withValueForInVariable(inObject)
                .forScript(resultMappingCode)
                .execute().getValueOfResultVariable();
        methodEvent.setResults(resultObject);
      }
    }
  }
}
