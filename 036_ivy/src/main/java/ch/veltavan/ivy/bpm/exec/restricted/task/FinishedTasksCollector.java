/*
 * Tracks which tasks were finished across a chain of requests. It keeps them as a List<Long>
 * request parameter under a class-specific key. getUpdatedFinishedTaskIds adds the current task's
 * id, and putFinishedTaskIdsTo stores a list under that key in a parameter map for the next
 * request. setIvyResponseHeaders reports the reset, running and finished tasks and the page type
 * as HTTP response headers, using the current task's business state.
 */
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class FinishedTasksCollector
{

  /**
   * The class name and the suffix are joined with no separator.
   */
  private static final String REQUEST_PARAM_TASK_IDS_BEFORE_SKIP = FinishedTasksCollector.class.getName() + "requestParamTaskIdsBeforeSkip";

  @Inject
  private IRequest request;
  @Inject
  private IResponse response;
  @Inject
  private ITask task;

  public List<Long> getFinishedTaskIds()
  {
    List<Long> taskIdFromParameters = getTaskIdsBeforeSkip();
    if (taskIdFromParameters == null)
    {
      return new ArrayList<>();
    }
    // Returns a fresh mutable copy, so callers can add ids without changing the request parameter.
    // A missing parameter gives an empty list.
    return new ArrayList<>(taskIdFromParameters);
  }

  public Optional<Long> getLastFinishedTaskId()
  {
    List<Long> taskIdFromParameters = getTaskIdsBeforeSkip();
    if (taskIdFromParameters != null && !taskIdFromParameters.isEmpty())
    {
      // Takes the last stored entry, since ids are appended; the result is empty when the
      // parameter is missing or empty.
      return Optional.of(taskIdFromParameters.get(taskIdFromParameters.size() - 1));
    }
    return Optional.empty();
  }

  public void setIvyResponseHeaders(PageRedirector.RedirectPageType endpageType)
  {
    Optional<HttpServletResponse> httpResponseOpt = RequestUtil.getHttpServletResponse(this.response);
    // Headers are set only when the response is backed by an HttpServletResponse; otherwise the
    // method does nothing.
    if (httpResponseOpt.isPresent())
    {
      HttpServletResponse httpResponse = httpResponseOpt.get();
      
      List<Long> finishedTaskIds = getFinishedTaskIds();
      ITask resetTask = null;
      ITask runningTask = null;
      
      // Example: parameter [3, 5] and task 7 in DONE gives ivy-Finished-Tasks "3,5,7" and empty
      // reset and running headers. The id 7 is added only to this local copy and is not stored.
      switch(getTaskBusinessState())
      {
      case OPEN, DESTROYED:
        resetTask = this.task;
        break;
      case IN_PROGRESS:
        runningTask = this.task;
        break;
      case DONE:
        finishedTaskIds.add(task.getId());
        break;
      default:
        break;
      }
      setTaskHeader(httpResponse, "ivy-Reset-Task", resetTask);
      setTaskHeader(httpResponse, "ivy-Current-Running-Task", runningTask);
      httpResponse.setHeader("ivy-Finished-Tasks", StringUtils.join(finishedTaskIds, ","));
      httpResponse.setHeader("ivy-Page-Type", endpageType.toString());
    }
  }

  private TaskBusinessState getTaskBusinessState()
  {
    try
    {
      return task.getBusinessState();
    }
    catch (PersistentObjectDeletedException ex)
    {
      // A task deleted from persistence counts as DESTROYED, so it is reported in the reset
      // header.
      return TaskBusinessState.DESTROYED;
    }
  }

  private void setTaskHeader(HttpServletResponse httpResponse, String header, ITask tsk)
  {
    httpResponse.setHeader(header, tsk == null ? "" : Long.toString(tsk.getId()));
  }

  List<Long> getUpdatedFinishedTaskIds()
  {
    List<Long> finishedTaskIds = getFinishedTaskIds();
    long taskId = this.task.getId();
    // Prevents duplicates. For example, [3, 7] with current task 7 stays [3, 7], and [3] becomes
    // [3, 7].
    if (!finishedTaskIds.contains(taskId))
    {
      finishedTaskIds.add(taskId);
    }
    return finishedTaskIds;
  }

  void putFinishedTaskIdsTo(Map<String, Object> parametersToUpdate, List<Long> finishedTaskIdsToPut)
  {
    parametersToUpdate.put(REQUEST_PARAM_TASK_IDS_BEFORE_SKIP, finishedTaskIdsToPut);
  }

  @SuppressWarnings("unchecked")
  private List<Long> getTaskIdsBeforeSkip()
  {
    return (List<Long>) this.request.getParameter(REQUEST_PARAM_TASK_IDS_BEFORE_SKIP);
  }

  public static FinishedTasksCollector current()
  {
    // Looked up from the global injector, so the request, response and task injected into it are
    // the ones that injector supplies.
    return DiCore.getGlobalInjector().getInstance(FinishedTasksCollector.class);
  }
}
