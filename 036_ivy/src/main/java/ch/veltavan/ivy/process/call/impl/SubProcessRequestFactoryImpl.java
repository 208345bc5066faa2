/*
 * Builds process requests for a sub process start element handed over by the engine. The element's
 * PID is resolved to the CallSubStart in its process, and that process is looked up through the
 * injected process manager. SubProcessCallHelper then builds either a "call" request from supplied
 * parameters, mapped through the element's default call start input, or a task plus root request
 * for an HTTP request.
 */
package ch.veltavan.ivy.process.call.impl;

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

import jakarta.inject.Inject;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class SubProcessRequestFactoryImpl implements SubProcessRequestFactory
{
  /**
   * Set by injection; getProcess relies on it for every lookup.
   */
  @Inject
  private IProcessManager processManager;

  @Override
  public IProcessRequest createSubRequest(IProcessElement subStartEvent, Map<String,Object> params)
  {
    CallSubStart start = getCallSubStart(subStartEvent.getId());
    SubProcessCallHelper helper = new SubProcessCallHelper(start);
    
    Tuple parameter = getParameterTuple(helper, params);
    // The cast requires the engine element to be a ProcessElement. Its default call start input is
    // what maps the parameter tuple into request parameters.
    ProcessElementInput callInput = ((ProcessElement)subStartEvent).getCallStartInputs().getDefault();    
    Map<String, Object> requestParams = helper.createRequestParams(parameter, callInput);
    return RequestFactory.createProcessRequest(
        helper.getProcessModelVersion(), 
        "call", 
        requestParams);    
  }

  @Override
  public IProcessRequest createRootRequest(IWorkflowSession session, 
      IProcessElement subStartEvent, HttpServletRequest httpRequest)
  {
    CallSubStart start = getCallSubStart(subStartEvent.getId());
    SubProcessCallHelper helper = new SubProcessCallHelper(start);
    return helper.createTaskAndRootRequest(session, start, httpRequest);
  }

  private static Tuple getParameterTuple(SubProcessCallHelper helper, Map<String,Object> params)
  {
    // A map whose only entry uses the empty key carries an Object[] of positional values. Any
    // other map, including one with that key plus others, is read as named parameters.
    if (params.size() == 1 && params.containsKey(""))
    {
      return helper.getInputParametersFromArray((Object[]) params.get(""));
    }
    return helper.getInputParametersFromMap(params);
  }  

  private CallSubStart getCallSubStart(PID subStartEventId)
  {
    // The process guid held in the PID selects the process. Its model is then searched for the
    // element with this PID and type CallSubStart.
    IProcess process = getProcess(subStartEventId.getProcessGuid());
    return process.getModel().search()
            .pid(subStartEventId)
            .type(CallSubStart.class)
            .findOneDeep();
  }

  private IProcess getProcess(String processId)
  {
    try
    {
      return processManager.findProcess(processId);
    }
    catch(ResourceDataModelException ex)
    {
      // Wraps the checked lookup failure so that callers of the factory methods get an unchecked
      // exception.
      throw new IvyRuntimeException("Could not find process with identifier " + processId, ex);
    }
  }

}
