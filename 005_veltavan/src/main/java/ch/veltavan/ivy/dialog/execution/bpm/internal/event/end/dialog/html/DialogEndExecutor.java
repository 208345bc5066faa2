/*
 * Runs when an HTML dialog method's process reaches its end. It takes the method call event from
 * the process request and, if a result mapping script was also left there, runs that script
 * against the process data and stores the resulting tuple on the event as the method's results.
 * Both values arrive as request parameters, and DialogMethodStartExecutor sets the script.
 */
package ch.veltavan.ivy.dialog.execution.bpm.internal.event.end.dialog.html;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IEndEventExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.dialog.execution.MethodCallEvent;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.objects.Tuple;

import jakarta.inject.Inject;

class DialogEndExecutor implements IEndEventExecutor<Void>
{

  @Inject
  private BpmIvyScriptExecutor ivyScriptExecutor;
  @Inject
  private IProcessRequest processRequest;

  @Override
  public void execute(Void config, Object inObject, IEndEventContext context)
  {
    Object event = processRequest.getParameter("ch.veltavan.ivy.dialog.Event");
    // Only regular method calls take results; any other event, or none at all, leaves this
    // executor doing nothing.
    if (event instanceof MethodCallEvent.RegularMethodCallEvent)
    {
      MethodCallEvent.RegularMethodCallEvent methodEvent = (MethodCallEvent.RegularMethodCallEvent) event;
      IvyScriptCode resultMappingCode = (IvyScriptCode) processRequest
          .getParameter("ch.veltavan.ivy.dialog.MethodResultAction");
      // The script is null when no method start stored one for this request, and then the event's
      // results are not touched.
      if (resultMappingCode != null)
      {
        Tuple resultObject = (Tuple) ivyScriptExecutor
            .withValueForInVariable(inObject)
            .forScript(resultMappingCode)
            .execute().getValueOfResultVariable();
        methodEvent.setResults(resultObject);
      }
    }
  }
}
