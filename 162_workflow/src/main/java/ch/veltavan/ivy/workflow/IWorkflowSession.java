package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.internal.di.WorkflowSessionProvider;
import ch.veltavan.ivy.workflow.start.IWebStartable;

import com.google.inject.ProvidedBy;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Injecting IWorkflowSession resolves through WorkflowSessionProvider. A workflow session is an
 * ISession with workflow operations added.
 */
@PublicAPI
@ProvidedBy(WorkflowSessionProvider.class)
public interface IWorkflowSession extends ISession {

  @PublicAPI
  IWorkflowContext getWorkflowContext();

  @PublicAPI
  List<IProcessStart> getStartableProcessStarts();

  @PublicAPI
  List<IWebStartable> getStartables();

  /**
   * All web startables that are authorized for the {@link ISession session user} of this
   * {@link IWorkflowSession}.
   * <p>
   *
   * @return a stream with all web startables authorized for this session's user.
   */
  @PublicAPI
  Stream<IWebStartable> getAllStartables();

  @PublicAPI
  Optional<IWebStartable> findStartable(String name);

  /**
   * Load the task again from DB to get the latest state information
   *
   * @param taskId the id of the task
   * @return the new task
   */
  @PublicAPI
  ITask findWorkingTask(long taskId);

  void resetWorkingTaskOnTaskStartRequest(long taskId, String requestPath);

  ITask findEndedTask(long taskId);

  @PublicAPI
  ITask createTaskAndCase(IProcessStart processStart);

  ITask createTaskAndCase(TaskAndCaseCreationOptions options);

  /**
   * Creates a task
   *
   * @param parentTask the parent task of the new task
   * @param processStart the process start for the parent task
   * @param processData the process data of the starting process element
   * @param parentCaseInfo data for the case of the parent task if a new case is needed
   * @param newTaskInfo data for the new task
   * @return the created task
   */
  ITask createTaskAndCase(ITask parentTask, IProcessStart processStart, IProcessData processData,
      CaseDefinition parentCaseInfo, TaskDefinition newTaskInfo);

  /**
   * Try to activate a task that is in the ready state
   *
   * @param taskId the id of the task
   * @return the activated task or null if the task cannot be resumed
   */
  @PublicAPI
  ITask resumeTask(long taskId);

  /**
   * Unlike resumeTask(long), which returns null when the task cannot be resumed, this overload
   * reports the outcome as a ResumeTaskResult.
   */
  ResumeTaskResult resumeTask(long taskId, String requestPath);

  /**
   * Should not be used if using a script adapter call
   */
  List<ITask> joiningTasks(ITask task, WorkflowProcessElement taskElement, TaskElementKind taskElementKind,
      JoinTaskOptions joinTaskOptions, boolean waitForAll);

  /**
   * Takes the tasks already joined, for example the list returned by joiningTasks, and starts the
   * tasks described by the definition.
   */
  ITask endJoiningTasksAndStartNewTasks(List<ITask> joinedTasks, IProcessData processData,
      NewTasksDefinition newTasksDefinition);

  @PublicAPI
  void resetTask(ITask task);

  void endWorkingTask(ITask task, WorkflowProcessElement usedTaskEnd, boolean mustSwitch);

  void setTaskPosition(ITask task, String position);

  @PublicAPI
  void parkTask(ITask task);

  void failTask(ITask task, String failReason, boolean failException);

  List<ITask> retryJoiningTasksOnFirstJoinableTaskElement();

  IProcessData createProcessData();

  /**
   * Update task's properties (and notify if needed) with the definition.
   *
   * @param task the task to update
   * @param def the update definition
   * @return the updated task
   */
  public ITask updateTask(ITask task, TaskUpdateDefinition def);

  int getWorkingTaskCount();

  /**
   * Retrieve the {@link IWorkflowSession} off the current session if available
   *
   * @return the workflow session from the current security context
   */
  @PublicAPI
  public static IWorkflowSession current() {
    // ISession.current() is null when the thread has no session. This method then returns null
    // instead of calling of.
    var session = ISession.current();
    if (session == null) {
      return null;
    }
    return of(session);
  }

  public static IWorkflowSession of(ISession session) {
    // The session must not be null. The result is null when the attribute is missing, and the cast
    // throws a ClassCastException if the attribute holds another type.
    return (IWorkflowSession) session.getAttribute("ch.veltavan.ivy.workflow.internal.WorkflowSession");
  }
}
