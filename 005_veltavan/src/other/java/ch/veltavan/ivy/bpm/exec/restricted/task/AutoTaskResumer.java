/*
 * Resumes an automatic task after the current request has ended. handleAutoTaskRequest stores the
 * task and registers this listener on the outermost process request. When that request's
 * postDestroy fires, a new root request for the task's request path is built, carrying the
 * finished task ids, and handed to the engine together with a child response. Response parameters
 * are copied into the child before handling and back to the original response afterwards, even
 * when handling fails.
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

class AutoTaskResumer implements IRequestLifecycleListener {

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
  public String name() {
    return "Automatically resume task";
  }
  
  public void handleAutoTaskRequest(ITask autoTaskToHandle) {
    // Must be set before postDestroy fires, because the resumed request is built from this task.
    autoTask = autoTaskToHandle;
    addAsPostDestroyRequestListener();
  }

  /**
   * Registers this listener on the root process request, so the auto task is resumed
   * only after the whole stack of process requests has been destroyed.
   */
  private void addAsPostDestroyRequestListener() {
    getRootProcessRequest().addRequestLifecycleListener(this);
  }

  private IContextRequest getRootProcessRequest() {
    var rootProcessRequest = processRequest;
    var parentProcessRequest = processRequest.getParentProcessRequest();
    // Walks up parent links until none is left. For a request nested two levels deep the loop runs
    // twice and returns the outermost request.
    while (parentProcessRequest != null) {
      rootProcessRequest = parentProcessRequest;
      parentProcessRequest = rootProcessRequest.getParentProcessRequest();
    }
    // The root must implement IContextRequest, because listener registration is done through that
    // type.
    return (IContextRequest) rootProcessRequest;
  }
  
  @Override
  public void postDestroy(IRequest request) {
      IRequest autoTaskRequest = createAutoTaskRequestFromCurrentProcessRequest();
      IResponse autoTaskResponse = createAutoTaskResponseFromCurrentResponse();
      try {
        engine.handleRequest(autoTaskRequest, autoTaskResponse);
      } catch (RequestException ex) {
        // The checked exception is rethrown wrapped in a RuntimeException, since this method
        // declares none.
        throw new RuntimeException(ex);
      } finally {
        // Placed in finally so parameters set during the auto task reach the original response
        // even if handling throws.
        copyResponseParameter(autoTaskResponse, response);
      }
    }

  private IResponse createAutoTaskResponseFromCurrentResponse() {
    IResponse autoTaskResponse = response.createChildResponse();
    copyResponseParameter(response, autoTaskResponse);
    return autoTaskResponse;
  }

  private void copyResponseParameter(IResponse source, IResponse target) {
    for (var parameter : source.getParameters().entrySet()) {
      target.setParameter(parameter.getKey(), parameter.getValue());
    }
  }

  private IRequest createAutoTaskRequestFromCurrentProcessRequest() {
    Map<String, Object> params = buildParams();
    ISession session = processRequest.getSession();
    var requestPath = autoTask.getRequestPath();
    // Casts to ProcessRequest to create a fresh root request in the engine's project, reusing the
    // current session and binding the auto task.
    return ((ProcessRequest)processRequest).createNewRootRequest(engine.project(), requestPath, params, autoTask, session);
  }

  private Map<String, Object> buildParams() {
    Map<String, Object> parameters = new HashMap<>();
    // Passes the collected ids plus the current task's id, added only if absent, so the resumed
    // request continues the list of finished tasks.
    finishedTasksCollector.putFinishedTaskIdsTo(parameters, finishedTasksCollector.getUpdatedFinishedTaskIds());
    return parameters;
  }

}
