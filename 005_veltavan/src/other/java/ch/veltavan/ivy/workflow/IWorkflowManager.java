package ch.veltavan.ivy.workflow;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;

import com.google.inject.ImplementedBy;

/**
 * WorkflowManager. This class provides the access to the workflow entities.
 */
@ImplementedBy(WorkflowManager.class)
public interface IWorkflowManager extends IManager, IGlobalWorkflowContext
{
  /**
   * Get the workflow context for a specific application.
   * @param app the application you want to retrieve.
   * @return the workflow context for a specific application.
   */
  IWorkflowContext getWorkflowContext(Application app);

  /**
   * Get the workflow process model version (PMV) for a specific project.<br>
   * If you have a real project reference, you can use {@link IWorkflowProcessModelVersion#of(ch.veltavan.ivy.application.project.Project)}
   *
   * @param processProjectId the project to get the process model version for.
   * @return the workflow process model version or null
   */
  IWorkflowProcessModelVersion getWorkflowProcessModelVersion(Project processProjectId);

  /**
   * Adds a workflow listener to this workflow manager. The listener will be notified about workflow events
   * before the according workflow action is performed.<br>
   *
   * <p>The implementation of the interface should be Serializable, because it will be removed automatically,
   * when loading content from a previous session.</p>
   *
   * @param listener the listener to be added
   */
  void addWorkflowListener(IWorkflowListener listener);

  /**
   * Removes a workflow listener to this workflow manager.<br>
   * A listener should be removed at its last event occurrence to avoid memory leaks.
   *
   * @param listener the listener to be removed
   */
  void removeWorkflowListener(IWorkflowListener listener);

  /**
   * Retrieves a persistent case from the workflow engine.
   *
   * @param caseId the unique case id
   * @return {@link ICase} with the id or null
   */
  ICase findCase(long caseId);

  /**
   * Retrieves a persistent case from the workflow engine.
   *
   * @param caseIdentifier the unique case identifier
   * @return {@link ICase} with the identifier or null
   */
  ICase findCase(String caseIdentifier);

  /**
   * Retrieves a persistent task from the workflow engine.
   *
   * @param taskId the unique task id
   * @return {@link ITask} with the id or null
   */
  ITask findTask(long taskId);

  /**
   * Retrieves a persistent task from the workflow engine.
   *
   * @param taskIdentifier the unique task identifier
   * @return {@link ITask} with the identifier or null
   */
  ITask findTask(String taskIdentifier);

  /**
   * Gets the current task of the current working thread, if executed in a thread that is associated
   * with an Axon Ivy process.
   * @return current task or null; never returns an entity instance associated or assignable to a working thread.
   */
  ITask getCurrentTask();

  /**
   * Gets the current case of the current working thread, if executed in a thread that is associated
   * with an Axon Ivy process.
   * @return current case or null;  never returns an entity instance associated or assignable to a working thread.
   */
  ICase getCurrentCase();

  /**
   * The current task is pushed onto the task stack.
   * This method is intended for use by the engine and by custom
   * implementations of ITask using the Java.api.
   *
   * @param task the current task that will be pushed onto the task stack
   */
  void pushCurrentTask(ITask task);

  /**
   * The current task is popped from the task stack.
   * This method is intended for use by the engine and by custom
   * implementations of ITask using the Java.api.
   */
  void popCurrentTask();

  /**
   * Tries to find a workflow event in the workflow engine, by its id.
   *
   * @param id the id of the workflow event
   * @return the workflow event or null if no such event exists
   */
  IWorkflowEvent findWorkflowEvent(long id);

  /**
   * Gets the number of running tasks, a running task is a task in state
   * {@link ch.veltavan.ivy.workflow.TaskState TaskState.CREATED} or
   * {@link ch.veltavan.ivy.workflow.TaskState TaskState.RESUMED}.
   * @return the numbers of running tasks
   */
  long countRunningTasks();

  /**
   * Gets the number of not yet ended cases/process, a running case is not in state
   * {@link ch.veltavan.ivy.workflow.CaseState CaseState#DONE} or
   * {@link ch.veltavan.ivy.workflow.CaseState CaseState#DESTROYED}.
   * @return the numbers of running cases
   */
  long countRunningCases();

  /**
   * Gets the number of working tasks, the number is equal to the number of currently active users/sessions.
   * @return the numbers of working tasks
   */
  int countWorkingTasks();

  /**
   * Find a workflow process model version by its id.
   * @param id the id of the PMV that has to be found.
   * @return the PMV or null if no such object exists for the provided id.
   */
  IWorkflowProcessModelVersion findWorkflowProcessModelVersion(final long id);

  /**
   * Tries to find a workflow context in the workflow engine, by its persistent id.
   *
   * @param id the persistent id of the workflow context
   * @return the workflow context or null if no such context exists
   */
  IWorkflowContext findWorkflowContext(final long id);

  /**
   * Convenient access to a {@link IWorkflowManager} instance.
   *
   * @return the workflow manager
   */
  static IWorkflowManager instance() {
    // Every call asks the global injector for the manager again; nothing is cached here. Static
    // helpers such as IWorkflowProcessModelVersion.of depend on this, so they only work after the
    // global injector is set up. If no explicit binding exists, the @ImplementedBy annotation on
    // this interface makes Guice build a WorkflowManager. Whether each call returns the same
    // instance depends on how that class is scoped or bound, not on this method.
    return DiCore.getGlobalInjector().getInstance(IWorkflowManager.class);
  }

  /**
   * Get a specific workflow context based on a security context.
   * @param secContext the security context the workflow context shall be based on.
   * @return a new workflow context based on the passed security context.
   */
  IWorkflowContext getWorkflowContext(ISecurityContext secContext);
}
