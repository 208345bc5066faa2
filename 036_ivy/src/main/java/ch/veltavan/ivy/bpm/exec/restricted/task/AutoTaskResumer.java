/*
 * Continues an auto task after the current request has finished. handleAutoTaskRequest must be
 * called first: it stores the task and registers this listener on the outermost process request.
 * When that request is destroyed, postDestroy builds a new root request for the task's request
 * path. This request carries the finished task ids, including the current task, and is paired with
 * a child response. Both go to the BPM engine, and the response parameters are copied back to the
 * original response afterwards.
 */
package ch.veltavan.ivy.bpm.exec.restricted.task;

import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IRequestLifecycleListener;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.impl.IContextRequest;
import ch.veltavan.ivy.request.impl.ProcessRequest;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ITask;

import jakarta.inject.Inject;

import java.util.HashMap;
import java.util.Map;

/**
 * register auto task to continue with embedded process element with the current project version to be the same as current process
 */
@SuppressWarnings("restriction")
class AutoTaskResumer implements IRequestLifecycleListener
{
  @Inject
  private IProcessRequest processRequest;
  @Inject
  private IResponse response;
  @Inject
  private FinishedTasksCollector finishedTasksCollector;
  @Inject
  private IBpmEngine engine;

  private ITask autoTask;

  @Override
  public String name()
  {
    return "Automatically resume task";
  }

  public void handleAutoTaskRequest(ITask autoTaskToHandle)
  {
    this.autoTask = autoTaskToHandle;
    addAsPostDestroyRequestListener();
  }

  private void addAsPostDestroyRequestListener()
  {
    getRootProcessRequest().addRequestLifecycleListener(this);
  }

  private IContextRequest getRootProcessRequest()
  {
    // Walks up the parent chain to its top. For example, a request C with parent B, whose parent
    // is A, yields A. The cast assumes that top request is an IContextRequest.
    IProcessRequest rootProcessRequest = this.processRequest;
    IProcessRequest parentProcessRequest = this.processRequest.getParentProcessRequest();
    while (parentProcessRequest != null)
    {
      rootProcessRequest = parentProcessRequest;
      parentProcessRequest = rootProcessRequest.getParentProcessRequest();
    }
    return (IContextRequest) rootProcessRequest;
  }

  @Override
  public void postDestroy(IRequest request)
  {
    IRequest autoTaskRequest = createAutoTaskRequestFromCurrentProcessRequest();
    IResponse autoTaskResponse = createAutoTaskResponseFromCurrentResponse();
    try
    {
      engine.handleRequest(autoTaskRequest, autoTaskResponse);
    }
    catch (RequestException ex)
    {
      // RequestException is checked, so it is rethrown unchecked from the listener callback.
      throw new RuntimeException(ex);
    }
    finally
    {
      // Runs even when the engine fails, so parameters set while handling the auto task still
      // reach the original response.
      copyResponseParameter(autoTaskResponse, this.response);
    }
  }

  private IResponse createAutoTaskResponseFromCurrentResponse()
  {
    IResponse autoTaskResponse = this.response.createChildResponse();
    // The child response starts out with the current response's parameters, and the finally block
    // copies them back later.
    copyResponseParameter(this.response, autoTaskResponse);
    return autoTaskResponse;
  }

  private void copyResponseParameter(IResponse source, IResponse target)
  {
    for (Map.Entry<String, Object> parameter : source.getParameters().entrySet())
    {
      target.setParameter(parameter.getKey(), parameter.getValue());
    }
  }

  private IRequest createAutoTaskRequestFromCurrentProcessRequest()
  {
    Map<String, Object> parameters = buildParams();
    ISession session = processRequest.getSession();
    String requestPath = autoTask.getRequestPath();
    // The new root request uses the engine's current process model version together with the
    // original session and the auto task.
    return ((ProcessRequest) processRequest).createNewRootRequest(engine.getProcessModelVersion(), requestPath, parameters, autoTask, session);
  }

  private Map<String, Object> buildParams()
  {
    Map<String, Object> parameters = new HashMap<>();
    // Passes on the earlier finished ids plus the current task's id, without duplicates, under the
    // collector's private parameter key.
    finishedTasksCollector.putFinishedTaskIdsTo(parameters, finishedTasksCollector.getUpdatedFinishedTaskIds());
    return parameters;
  }
}
