/*
 * Builds engine process requests for a sub start event by resolving the matching CallSubStart
 * model element from the event's PID through the process manager. For a sub request, the supplied
 * parameters are turned into a Tuple, positional or named, and then into request parameters with
 * the help of SubProcessCallHelper and the element's default call input. For a root request, the
 * work is handed over to the helper together with the workflow session and the HTTP request.
 */
package ch.veltavan.ivy.process.call.internal;

import ch.veltavan.ivy.bpm.engine.client.restricted.SubProcessRequestFactory;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.RequestFactory;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.util.IvyRuntimeException;

import java.util.Map;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

public class SubProcessRequestFactoryImpl implements SubProcessRequestFactory {

  /**
   * Injected; used only to look up the process that owns the start event's PID.
   */
  @Inject
  private IProcessManager processManager;
  
  /**
   * Resolves the model start, builds the input tuple, then the request parameters, and creates a
   * request named "call" for the helper's process model version.
   */
  @Override
  public IProcessRequest createSubRequest(IProcessElement subStartEvent, Map<String, Object> params) {
    CallSubStart start = getCallSubStart(subStartEvent.getId());
    SubProcessCallHelper helper = new SubProcessCallHelper(start);
    Tuple parameter = getParameterTuple(helper, params);
    // Expects the engine element to be a ProcessElement; any other IProcessElement implementation
    // causes a ClassCastException here.
    ProcessElementInput callInput = ((ProcessElement)subStartEvent).getCallStartInputs().getDefault();
    Map<String, Object> requestParams = helper.createRequestParams(parameter, callInput);
    return RequestFactory.createProcessRequest(helper.getProcessModelVersion(), "call", requestParams);
  }

  @Override
  public IProcessRequest createRootRequest(IWorkflowSession session, IProcessElement subStartEvent,
          HttpServletRequest httpRequest) {
    CallSubStart start = getCallSubStart(subStartEvent.getId());
    SubProcessCallHelper helper = new SubProcessCallHelper(start);
    return helper.createRootRequest(session, start, httpRequest);
  }

  /**
   * A map whose only key is "" carries positional values as an Object[], for example {"": ["a",
   * 1]}; any other map, including one with "" plus more keys, is read as named parameters.
   */
  private static Tuple getParameterTuple(SubProcessCallHelper helper, Map<String, Object> params) {
    if (params.size() == 1 && params.containsKey("")) {
      return helper.getInputParametersFromArray((Object[])params.get(""));
    }
    return helper.getInputParametersFromMap(params);
  }

  /**
   * Searches the process found by the PID's process GUID deeply for the element with this PID and
   * of type CallSubStart, and casts the single result.
   */
  private CallSubStart getCallSubStart(PID subStartEventId) {
    IProcess process = getProcess(subStartEventId.getProcessGuid());
    return (CallSubStart)process.getModel().search()
            .pid(subStartEventId).type(CallSubStart.class).findOneDeep();
  }
  
  /**
   * Turns the checked lookup failure into an unchecked IvyRuntimeException that names the
   * identifier.
   */
  private IProcess getProcess(String processId) {
    try {
      return processManager.findProcess(processId);
    } catch (ResourceDataModelException ex) {
      throw new IvyRuntimeException("Could not find process with identifier "+processId, ex);
    }
  }

}
