/*
 * Turns a CallSubStart element into engine process requests. Both entry points first find the
 * element's process by id across the application's projects, then locate the element inside it by
 * pid, which gives a CallSubStartRuntimeTarget. A SubProcessCallHelper around that target then
 * builds either a sub request from the supplied parameters or a task and root request tied to a
 * session and HTTP request.
 */
package ch.veltavan.ivy.process.call.impl;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.bpm.engine.client.restricted.SubProcessRequestFactory;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcess;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.process.call.find.impl.ProjectProcess;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.RequestFactory;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.util.IvyRuntimeException;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;

import java.util.Map;

public class SubProcessRequestFactoryImpl implements SubProcessRequestFactory {

  @Inject
  private IProcessManager processManager;

  @Override
  public IProcessRequest createSubRequest(Application app, IProcessElement subStartEvent, Map<String, Object> params) {
    var start = getCallSubStartTarget(app, subStartEvent.getTopLevelProcess(), subStartEvent.getId());
    var helper = new SubProcessCallHelper(start);
    Tuple parameter = getParameterTuple(helper, params);
    // Requires subStartEvent to be a ProcessElement whose default call start input is a
    // ProcessElementInput; otherwise a cast throws ClassCastException.
    ProcessElementInput callInput = (ProcessElementInput)((ProcessElement) subStartEvent).getCallStartInputs().getDefault();
    var requestParams = helper.createRequestParams(parameter, callInput);
    return RequestFactory.createProcessRequest(helper.getProcessModelVersion(), "call", requestParams);
  }

  @Override
  public IProcessRequest createRootRequest(Application app, IWorkflowSession session,
          IProcessElement subStartEvent, HttpServletRequest httpRequest) {
    CallSubStartRuntimeTarget start = getCallSubStartTarget(app, subStartEvent.getTopLevelProcess(), subStartEvent.getId());
    var helper = new SubProcessCallHelper(start);
    return helper.createTaskAndRootRequest(session, start.startElement(), httpRequest);
  }

  private static Tuple getParameterTuple(SubProcessCallHelper helper, Map<String, Object> params) {
    // A map whose only key is the empty string carries its values as an Object array, which the
    // cast requires; any other map, including an empty one, is read as named values.
    if (params.size() == 1 && params.containsKey(""))
    {
      return helper.getInputParametersFromArray((Object []) params.get(""));
    }
    return helper.getInputParametersFromMap(params);
  }

  private CallSubStartRuntimeTarget getCallSubStartTarget(Application app, IProcess process, PID subStartEventId) {
    var projectProcess = getProcess(app, process.getId());
    // Looks for the element with this pid that is also a CallSubStart; if none exists, the method
    // returns null rather than throwing.
    CallSubStart callSubStart = projectProcess.process().getModel().search()
            .pid(subStartEventId)
            .type(CallSubStart.class)
            .findOneDeep();
    return callSubStart == null ?
            null :
            CallSubStartRuntimeTarget.of(projectProcess.project(), projectProcess.process(), callSubStart);
  }

  private ProjectProcess getProcess(Application app, PID processId) {
    // Projects are scanned in the order app.projects() yields them, and the first whose data model
    // finds the id's string form wins.
    for (Project project : app.projects().all().toList()) {
      var storage = processManager.getProjectDataModelFor(project.model());
      // Fully qualified because the imported IProcess is the engine model type.
      ch.veltavan.ivy.process.rdm.IProcess process = storage.findProcess(processId.toString());
      if (process != null) {
        return new ProjectProcess(project, process);
      }
    }
    throw new IvyRuntimeException("Could not find process with identifier " + processId);
  }

}
