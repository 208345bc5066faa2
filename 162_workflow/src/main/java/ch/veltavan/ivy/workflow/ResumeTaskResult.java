package ch.veltavan.ivy.workflow;

import ch.veltavan.api.API;

/**
 * This class contains several information about a task whose resume was tried.
 * Use methods of this class to detect whether the task was resumed or which
 * exact error occurs.
 * 
 * An object of this class can not be created by a customer of this API.
 */
public class ResumeTaskResult {
  /**
   * Describes the different error causes why a task could not be resumed
   */
  public enum State {
    /**
     * Task has been resumed/executed successfully
     */
    SUCCESS,
    /**
     * Task was not found
     */
    TASK_NOT_FOUND,
    /**
     * Task could not be resumed because of wrong request path
     */
    WRONG_REQUEST_PATH,
    /**
     * Task was not in the state 'SUSPENDED'
     */
    WRONG_TASK_STATE,
    /**
     * Task responsibles do not include requested user.
     */
    WRONG_USER
  };

  /**
   * Task and task state are null only for TASK_NOT_FOUND. Every other factory rejects null for
   * both.
   */
  private final ITask task;
  private final long taskId;
  private final TaskState taskState;
  private final State state;

  /**
   * factory method to create result object
   * 
   * @param task must not be {@code null}
   * @param preResumeTaskState task state BEFORE task resume has been tried. Must not be {@code null}
   * @return ResumeTaskResult
   */
  public static ResumeTaskResult success(ITask task, TaskState preResumeTaskState) {
    API.checkParameterNotNull(task, "task");
    API.checkParameterNotNull(preResumeTaskState, "preResumeTaskState");
    // The id comes from the task itself, so getTaskId matches getTask whenever a task is present.
    return new ResumeTaskResult(task.getId(), task, preResumeTaskState, State.SUCCESS);
  }

  public static ResumeTaskResult wrongRequestPath(ITask task, TaskState taskState) {
    API.checkParameterNotNull(task, "task");
    API.checkParameterNotNull(taskState, "taskState");
    return new ResumeTaskResult(task.getId(), task, taskState, State.WRONG_REQUEST_PATH);
  }

  public static ResumeTaskResult wrongState(ITask task, TaskState taskState) {
    API.checkParameterNotNull(task, "task");
    API.checkParameterNotNull(taskState, "taskState");
    return new ResumeTaskResult(task.getId(), task, taskState, State.WRONG_TASK_STATE);
  }

  public static ResumeTaskResult wrongUser(ITask task, TaskState taskState) {
    API.checkParameterNotNull(task, "task");
    API.checkParameterNotNull(taskState, "taskState");
    return new ResumeTaskResult(task.getId(), task, taskState, State.WRONG_USER);
  }

  public static ResumeTaskResult taskNotFound(long taskId) {
    // This is the only result without a task. The id is the one requested, so getTaskId is the
    // only remaining link to the request.
    return new ResumeTaskResult(taskId, null, null, State.TASK_NOT_FOUND);
  }

  private ResumeTaskResult(long taskId, ITask task, TaskState taskState, State state) {
    this.taskId = taskId;
    this.task = task;
    this.taskState = taskState;
    this.state = state;
  }

  /**
   * Returns whether the task was resumed/executed successfully or whether there was an error before execution
   * could start.
   * 
   * @return {@code true} if task was resumed. {@code false} otherwise.
   */
  public boolean wasSuccessful() {
    // Both conditions must hold. TASK_NOT_FOUND never carries a task, and the other failure states
    // carry one but are not SUCCESS.
    if (task != null && state == State.SUCCESS) {
      return true;
    }
    return false;
  }

  /**
   * Returns the detailed state of the resume operation. Use this method if you
   * need to know which error occurs.
   * 
   * @return error cause
   */
  public State getState() {
    return state;
  }

  /**
   * Returns the task after it has been resumed/executed.
   * 
   * @return resumed task or {@code null} if the task could not be resumed.
   */
  public ITask getResumedTask() {
    // Returns null for every failure, even when a task was loaded, e.g. for WRONG_USER. getTask
    // still returns that task.
    if (wasSuccessful()) {
      return task;
    }
    return null;
  }

  /**
   * Returns the task whose resume was tried. Good to find out the current state
   * of the task after a resume was tried.
   * 
   * @return the task whose resume was tried
   */
  public ITask getTask() {
    // Non-null for every state except TASK_NOT_FOUND.
    return task;
  }

  /**
   * Returns the state of the task BEFORE the task resume was tried. Good to
   * find out whether e.g. the task was in {@link TaskState#SUSPENDED} state.
   * 
   * @return State of the task BEFORE the resume was tried. Can be
   *         {@code null}, in case the task was never loaded.
   */
  public TaskState getTaskState() {
    // For SUCCESS this is the state before the resume. The failure factories store whatever state
    // the caller passes in.
    return taskState;
  }

  /**
   * Returns the ID of the requested task which could not be retrieved.
   * 
   * @return the requested task ID
   */
  public long getTaskId() {
    // Set for every result, including TASK_NOT_FOUND.
    return taskId;
  }
}
