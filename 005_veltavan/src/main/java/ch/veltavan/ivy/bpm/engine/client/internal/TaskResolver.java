/*
 * Decides which workflow task a BPM test request runs in. The order is: the task already on the
 * state, else a task whose id comes from the "taskId" parameter, else a new task and case created
 * from a located process start. If the state asks to resume and the task is suspended or parked,
 * it is resumed under the current request path. For new tasks it rewrites the path on the shared
 * state, so it must run before that path is read to build the request.
 */
package ch.veltavan.ivy.bpm.engine.client.internal;

import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.ResumeTaskResult;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.task.responsible.Responsible;

import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

class TaskResolver
{
  private final IWorkflowSession wfSession;
  private final BpmRequest state;

  /**
   * isNew is true only when the task was created here, not when it was supplied or looked up by
   * id.
   */
  public static record RequestedTask(ITask task, boolean isNew) {}

  TaskResolver(BpmRequest state)
  {
    this.state = state;
    this.wfSession = IWorkflowSession.of(state.session);
  }

  /**
   * The start locator is a Supplier so that start lookup, and its possible failure, happens only
   * when no existing task is found.
   */
  RequestedTask getRequestedTask(Supplier<IProcessStart> startLocator)
  {
    var isNew = false;
    var requestedTask = Optional.ofNullable(state.task)
            .or(this::lookupParams)
            .orElse(null);
    if (requestedTask == null)
    {
      isNew = true;
      requestedTask = createNewTask(startLocator);
    }
    // Resuming uses state.path, which createNewTask has already reset for a new task.
    if (state.resume && canResume(requestedTask.getState()))
    {
      requestedTask = resume(requestedTask);
    }
    return new RequestedTask(requestedTask, isNew);
  }

  private Optional<ITask> lookupParams()
  {
    var taskId = getTaskIdParam(state.params);
    if (taskId == null)
    {
      return Optional.empty();
    }
    // A task id not found among working tasks is resumed directly. A failed resume throws instead
    // of returning empty.
    var task = wfSession.findWorkingTask(taskId);
    if (task == null)
    {
      task = resume(taskId, null);
    }
    return Optional.of(task);
  }

  private static Long getTaskIdParam(Map<String, String> params)
  {
    var taskIdParam = params.get("taskId");
    if (taskIdParam == null)
    {
      return null;
    }
    try
    {
      return Long.parseLong(taskIdParam);
    }
    catch (NumberFormatException ex)
    {
      // For example, taskId "12a" raises IllegalArgumentException carrying the bad value, with the
      // NumberFormatException as its cause.
      throw new IllegalArgumentException("param 'taskId' has an invalid value '" + taskIdParam + "'", ex);
    }
  }

  /**
   * Creates a new {@link ITask} from the located process start
   * <p>
   * Resets the request path to the path of the new {@link ITask}
   * </p>
   *
   * @return task
   */
  private ITask createNewTask(Supplier<IProcessStart> startLocator)
  {
    var newTask = wfSession.createTaskAndCase(startLocator.get());
    // The request is later built from this path, so it is made to match the new task.
    state.path = new ProcessEntryPath(newTask.getRequestPath());
    return newTask;
  }

  private static boolean canResume(TaskState state)
  {
    return state == TaskState.SUSPENDED || state == TaskState.PARKED;
  }

  private ITask resume(ITask task)
  {
    return resume(task.getId(), task);
  }

  private ITask resume(long taskId, ITask resumableTask)
  {
    // WRONG_USER raises IllegalArgumentException naming the session user and, when the task object
    // is known, its responsibles joined by ", ". Any other unsuccessful state raises
    // IllegalStateException.
    var result = wfSession.resumeTask(taskId, state.path.getQualified());
    if (!result.wasSuccessful())
    {
      if (result.getState() == ResumeTaskResult.State.WRONG_USER)
      {
        var authMessage = new StringBuilder("User '")
                .append(wfSession.getSessionUserName())
                .append("' is not permitted to resume task (ID=")
                .append(taskId)
                .append(").");
        if (resumableTask != null)
        {
          var responsibles = resumableTask.responsibles().all().stream()
                  .map(Responsible::name)
                  .collect(Collectors.joining(", "));
          authMessage.append(" Session is not assigned to " + responsibles);
        }
        throw new IllegalArgumentException(authMessage.toString());
      }
      throw new IllegalStateException("Failed to resume task (ID=" + taskId + "). Reason: " + result.getState());
    }
    return result.getResumedTask();
  }
}
