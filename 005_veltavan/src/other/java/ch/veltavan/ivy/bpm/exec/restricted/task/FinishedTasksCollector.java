package ch.veltavan.ivy.bpm.exec.restricted.task;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.bpm.exec.restricted.PageRedirector;
import ch.veltavan.ivy.persistence.PersistentObjectDeletedException;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestUtil;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.task.TaskBusinessState;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * Collects the task-ids of the tasks that are finished within a request.
 */
public class FinishedTasksCollector {

  /**
   * Request parameter key. The class name is joined to the suffix without a separator.
   */
  private static final String REQUEST_PARAM_TASK_IDS_BEFORE_SKIP = FinishedTasksCollector.class.getName() + "requestParamTaskIdsBeforeSkip";

  @Inject
  private IRequest request;
  @Inject
  private IResponse response;
  @Inject
  private ITask task;

  /**
   * Gets ids of all finished tasks in the collected finished tasks. It won't modify the
   * collected finished tasks.
   * 
   * @see #getUpdatedFinishedTaskIds()
   */
  public List<Long> getFinishedTaskIds() {
    // Null when the parameter is absent. A fresh copy is returned, so callers can add to it
    // without changing the stored parameter.
    var taskIdFromParameters = getTaskIdsBeforeSkip();
    if (taskIdFromParameters == null) {
      return new ArrayList<>();
    }
    return new ArrayList<>(taskIdFromParameters);
  }
  
  public Optional<Long> getLastFinishedTaskId() {
    var taskIdFromParameters = getTaskIdsBeforeSkip();
    if ((taskIdFromParameters!=null) && (!taskIdFromParameters.isEmpty())) {
      return Optional.of(taskIdFromParameters.get(taskIdFromParameters.size() - 1));
    }
    return Optional.empty();    
  }

  /**
   * Sets the http headers of the response.
   * <ul>
   * <li>ivy-Reset-Task: the current task if it is open or destroyed</li>
   * <li>ivy-Current-Running-Task: the current task if it is in progress</li>
   * <li>ivy-Finished-Tasks: collection of finished task ids</li>
   * <li>ivy-Page-Type: the given end page type</li>
   * </ul>
   */
  public void setIvyResponseHeaders(PageRedirector.RedirectPageType endpageType) {
    var httpResponseOpt = RequestUtil.getHttpServletResponse(response);
    // Without an HTTP servlet response, no headers are set.
    if (httpResponseOpt.isPresent()) {
      HttpServletResponse httpResponse = (HttpServletResponse) httpResponseOpt.get();

      // A copy, so adding the current task when it is DONE leaves the stored list unchanged.
      var finishedTaskIds = getFinishedTaskIds();

      ITask resetTask = null;
      ITask runningTask = null;
      // Any other state leaves both task headers empty and the finished list as stored.
      switch (getTaskBusinessState()) {
        case OPEN, DESTROYED -> resetTask = task;
        case IN_PROGRESS -> runningTask = task;
        case DONE -> finishedTaskIds.add(task.getId());
      }
      setTaskHeader(httpResponse, "ivy-Reset-Task", resetTask);
      setTaskHeader(httpResponse, "ivy-Current-Running-Task", runningTask);
      // For example, ids 12 and 15 give "12,15". No finished tasks give an empty header.
      httpResponse.setHeader("ivy-Finished-Tasks", StringUtils.join(finishedTaskIds, ","));
      httpResponse.setHeader("ivy-Page-Type", endpageType.toString());
    }

  }
  
  private TaskBusinessState getTaskBusinessState() {
    try {
      // A task deleted in the meantime is reported as DESTROYED and therefore becomes the reset
      // task.
      return task.getBusinessState();
    } catch (PersistentObjectDeletedException ex) {
      return TaskBusinessState.DESTROYED;
    }
  }

  private void setTaskHeader(HttpServletResponse httpResponse, String header, ITask t) {
    // The header is always set; an empty value means no task.
    httpResponse.setHeader(header, t==null ? "" : Long.toString(t.getId()));
  }

  /**
   * Gets ids of all finished tasks in the collected finished tasks.
   * Adds the current task id if not already collected.
   */
  List<Long> getUpdatedFinishedTaskIds() {
    // The current id is appended only if it is missing. For example, [12] with task 15 gives [12,
    // 15], and with task 12 it stays [12].
    var finishedTaskIds = getFinishedTaskIds();
    long id = task.getId();
    if (!finishedTaskIds.contains(id)) {
      finishedTaskIds.add(id);
    }

    return finishedTaskIds;
  }

  void putFinishedTaskIdsTo(Map<String, Object> parametersToUpdate, List<Long> finishedTaskIdsToPut) {
    parametersToUpdate.put(REQUEST_PARAM_TASK_IDS_BEFORE_SKIP, finishedTaskIdsToPut);
  }

  @SuppressWarnings("unchecked")
  private List<Long> getTaskIdsBeforeSkip() {
    return (List<Long>) request.getParameter(REQUEST_PARAM_TASK_IDS_BEFORE_SKIP);
  }

  /**
   * @return the current instance of this collector from the global injector.
   */
  public static FinishedTasksCollector current() {
    // The instance is resolved through the global injector rather than through the caller's own
    // injection.
    return DiCore.getGlobalInjector().getInstance(FinishedTasksCollector.class);
  }
}
