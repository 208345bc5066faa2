package ch.veltavan.ivy.workflow.restricted;

import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.TaskState;

import java.util.EnumSet;

/**
 * An exception strategy for the case when a task is not available using <code>ITaskQueryExecutor.getForId</code> or <code>ITaskQueryExecutor.getForIdIfAvailable</code>.
 */
public abstract class TaskNotAvailableExceptionStrategy
{
  /**
   * The ${...} placeholders in these messages use the key names TASK_NAME, TASK_ID and USER_NAME
   * declared below.
   */
  protected static final String NOT_FOUND_MESSAGE =
          "The task with the identifier '${taskId}' does not exist.";
  protected static final String PATH_NOT_FOUND_MESSAGE =
          "Invalid request path.";
  protected static final String FORBIDDEN_MESSAGE =
          "You are not allowed to work on the task with the identifier '${taskId}'.";
  protected static final String CONFLICT_IN_PROGRESS_MESSAGE =
          "You cannot work on the task '${taskName}' with the identifier '${taskId}' because the user '${userName}' is currently working on it.";
  protected static final String CONFLICT_DONE_MESSAGE =
          "You cannot work on the task '${taskName}' with the identifier '${taskId}' because the user '${userName}' has already finished it.";
  protected static final String CONFLICT_DESTROYED_MESSAGE =
          "You can no longer work on the task '${taskName}' with the identifier '${taskId}' because the task was meanwhile destroyed.";

  protected static final String TASK_NAME = "taskName";
  protected static final String TASK_ID = "taskId";
  protected static final String USER_NAME = "userName";

  /**
   * Set of the task states indicating the task is already finished.
   */
  public static final EnumSet<TaskState> DONE_STATES =
          EnumSet.of(TaskState.DONE, TaskState.READY_FOR_JOIN, TaskState.JOINING, TaskState.JOIN_FAILED);

  /**
   * Set of the task states indicating the task is still in progress.
   */
  private static final EnumSet<TaskState> NOT_YET_DONE_STATES =
          EnumSet.of(TaskState.SUSPENDED, TaskState.CREATED, TaskState.RESUMED,
                     TaskState.PARKED, TaskState.WAITING_FOR_INTERMEDIATE_EVENT, TaskState.FAILED);

  /**
   * The task.
   */
  protected final ITask task;
  /**
   * Held apart from the task so a caller can pass a state other than task.getState(). It is null
   * when the task is null, and then it matches none of the state sets.
   */
  private final TaskState taskState;

  protected final ISession session;

  public TaskNotAvailableExceptionStrategy(ITask task, ISession session)
  {
    // A null task is allowed here and leads to the not found case.
    this(task, task == null ? null : task.getState(), session);
  }

  public TaskNotAvailableExceptionStrategy(ITask task, TaskState taskState, ISession session)
  {
    this.task = task;
    this.taskState = taskState;
    this.session = session;
  }

  /**
   * Throws an exception according to the state of the task the session is responsible for.
   * <p>
   * The following cases are covered:
   * <ul>
   *   <li>If the session doesn't have the privilege to work on the task, the "403 - Forbidden" status code is expected</li>
   *   <li>If the task does not exist, the "404 - Not found" status code is expected</li>
   *   <li>If the task is still in progress, the "409 - Conflict" status code is expected</li>
   *   <li>If the task is already done, the "409 - Conflict" status code is expected</li>
   *   <li>If the task was destroyed, the "409 - Conflict" status code is expected</li>
   *   <li>If the task was deleted, the "404 - Not found" status code is expected</li>
   *   <li>If no other case applies, the "404 - Not found" status code is expected</li>
   * </ul>
   *
   * @throws Exception an exception according to the above described task states
   */
  public void throwException() throws Exception
  {
    // Each throw method must actually throw. The checks below rely on it, because after a null
    // task they would dereference the task.
    if (task == null)
    {
      throwNotFoundException();
    }

    // DONE_STATES and NOT_YET_DONE_STATES share no state, so checking done before in progress does
    // not change the result. A done task gets 409 only for a responsible session and 404 for
    // anyone else.
    if (isDone() && sessionIsResponsible())
    {
      throwConflictExceptionTaskIsDone(getWorkerUserName());
    }

    // An unfinished task gives 403 to a non-responsible session, unlike done or destroyed tasks,
    // which give 404.
    if (isInProgress())
    {
      if (sessionIsResponsible())
      {
        throwConflictExceptionTaskIsInProgress(getWorkerUserName());
      }
      else
      {
        throwForbiddenException();
      }
    }

    // A destroyed task seen by a non-responsible session falls through to not found.
    if (taskState == TaskState.DESTROYED && sessionIsResponsible())
    {
      throwConflictExceptionTaskIsDestroyed();
    }

    // Reached for every state outside both sets other than DESTROYED, and for done or destroyed
    // tasks the session is not responsible for.
    throwNotFoundException();
  }

  /**
   * Throws an exception stating that the task has already been done.
   *
   * @param userName name of the user who has already done the task
   * @throws Exception
   */
  protected abstract void throwConflictExceptionTaskIsDone(String userName) throws Exception;

  /**
   * Throws an exception stating that the task is in progress.
   *
   * @param userName name of the user who is working on the task
   * @throws Exception
   */
  protected abstract void throwConflictExceptionTaskIsInProgress(String userName) throws Exception;

  /**
   * Throws an exception stating that the task has been destroyed meanwhile.
   *
   * @throws Exception
   */
  protected abstract void throwConflictExceptionTaskIsDestroyed() throws Exception;

  /**
   * Throws an exception stating that the session is not allowed to work on the task.
   *
   * @throws Exception
   */
  protected abstract void throwForbiddenException() throws Exception;

  /**
   * Throws an exception stating that the task has not been found.
   *
   * @throws Exception
   */
  protected abstract void throwNotFoundException() throws Exception;

  /**
   * Throws an exception stating that the path in the request does not make sense.
   *
   * @throws Exception
   */
  protected abstract void throwPathNotFoundException() throws Exception;

  private boolean sessionIsResponsible()
  {
    // True if the session is a member of any responsible. A task without responsibles gives false.
    return task.responsibles().all().stream().anyMatch(r -> r.get().isMember(session));
  }

  private boolean isInProgress()
  {
    return NOT_YET_DONE_STATES.contains(taskState);
  }

  protected boolean isDone()
  {
    return DONE_STATES.contains(taskState);
  }

  private String getWorkerUserName()
  {
    // Prefers the name of the resolved user and falls back to the worker name stored on the task
    // when no user object is returned.
    IUser workerUser = task.getWorkerUser();
    if (workerUser != null)
    {
      return workerUser.getName();
    }
    else
    {
      return task.getWorkerUserName();
    }
  }

}
