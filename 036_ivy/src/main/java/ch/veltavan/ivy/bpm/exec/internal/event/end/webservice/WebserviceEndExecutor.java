package ch.veltavan.ivy.bpm.exec.internal.event.end.webservice;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IEndEventExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.WorkflowProcessElement;

import jakarta.inject.Inject;

/**
 * Runs the result mapping of the start that the web service call entered and hands the result to
 * the caller as the response parameter "wsResponse"; ends the task of the call.
 */
class WebserviceEndExecutor implements IEndEventExecutor<WebserviceEndConfig> {

  @Inject
  private BpmIvyScriptExecutor ivyScriptExecutor;
  @Inject
  private IProcessRequest request;
  @Inject
  private IResponse response;
  @Inject
  private ITask task;
  @Inject
  private IWorkflowSession session;

  @Override
  public void execute(WebserviceEndConfig config, Object in, IEndEventContext context) {
    var resultMapping = config.resultMappings().get(request.getRootRequest().getRequestPath());
    if (resultMapping != null) {
      var result = ivyScriptExecutor.forScript(resultMapping).withValueForInVariable(in).execute()
              .getValueOfResultVariable();
      response.setParameter("wsResponse", result);
    }
    var element = context.getProcessElement();
    session.endWorkingTask(task, WorkflowProcessElement.create().pid(element.getId()).name(element.getName())
            .toElement(), false);
  }
}
