/*
 * Runs when a rich dialog process reaches its end element. It finishes the process through the
 * shared end steps and clears panel events that were temporarily disabled. If this request belongs
 * to a suspended method call, it also resumes the waiting caller. Resuming feeds the method's
 * first result into the resume data. It then reruns the process at the stored return address,
 * synchronously, on the request's task and existing resume stack.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.end.dialog.rich;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.error.BpmSystemErrorBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IEndEventExecutor;
import ch.veltavan.ivy.process.call.ProcessStartPath;
import ch.veltavan.ivy.request.restricted.ResumeStack;
import ch.veltavan.ivy.richdialog.exec.internal.SuspensionUtil;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanelAPI;
import ch.veltavan.ivy.richdialog.exec.restricted.RdProcessRunner;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.restricted.resume.IvyScriptResumeData;
import ch.veltavan.log.Logger;

import java.util.HashMap;
import java.util.Map;

class DialogEndExecutor extends AbstractDialogProcessEndExecutor implements IEndEventExecutor<Void> {
  private static final Logger LOGGER = Logger.getPackageLogger(DialogEndExecutor.class);
  
  @Override
  public void execute(Void config, Object inObject, IEndEventContext context) {
    endDialogProcess(inObject);
    clearTemporaryDisabledPanelEventFlag();
    returnFromSuspendedMethod();
  }

  private void clearTemporaryDisabledPanelEventFlag()
  {
    IRichDialogPanelAPI panelApi = getPanelApi();
    panelApi.clearTemporaryDisabledPanelEvents();
  }
  
  private void returnFromSuspendedMethod() {
    SuspensionUtil.EventObjects eo = SuspensionUtil.getMethodEventObjects(processRequest);
    // Nothing is resumed when no method event is recorded, when that event belongs to another
    // request, or when the method never suspended.
    if(eo == null || ! processRequest.equals(eo.request)){
      return;
    }
    if(! eo.methodEvent.wasSuspended()){
      return;
    }

    IvyScriptResumeData resumeData = eo.methodEvent.popResumeData();   
    
    if (resumeData != null && resumeData.getReturnAddress() != null) {
      assert ResumeStack.exists(this.processRequest) : "There must be a resume stack available after suspension!";
      ResumeStack resumeStack = ResumeStack.get(this.processRequest);

      IProcessModelVersion pmv = resumeStack.peek().getProcessModelVersion();
      ProcessStartPath processStart = new ProcessStartPath(pmv, resumeData.getReturnAddress());
	    Tuple methodResults = eo.methodEvent.consumeResults();
      // Only the first result value is passed on. An empty tuple, as set for start method calls,
      // yields null.
      resumeData.setResult(methodResults.isEmpty() ? null : methodResults.get(0));

      LOGGER.debug("Returning from suspended rd-method process {0} with result ''{1}''", processRequest, methodResults);
      
      Map<String, Object> arguments = new HashMap<>();
      try {
        RdProcessRunner.runRdProcessSync(processRequest.getTask(), processStart, arguments, resumeStack);
      } catch (Exception ex) {
        throw BpmSystemErrorBuilder.create().withCause(ex).build();
      }
    }
  }
}
