package ch.veltavan.ivy.workflow;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;

import com.google.inject.ImplementedBy;

/**
 * Without an explicit binding, Guice creates WorkflowManager for IWorkflowManager.
 */
@ImplementedBy(WorkflowManager.class)
public interface IWorkflowManager extends IManager, IGlobalWorkflowContext {

  IWorkflowContext getWorkflowContext(IApplication application);

  IWorkflowProcessModelVersion getWorkflowProcessModelVersion(IProcessModelVersion processModelVersion);

  /**
   * Register a listener for task and cases. The workflowChanged method is called when a workflow
   * event's transaction has been completed.
   *
   * @param workflowListener
   */
  void addWorkflowListener(IWorkflowListener workflowListener);

  /**
   * Remove a listener for task and cases.
   *
   * @param workflowListener
   */
  void removeWorkflowListener(IWorkflowListener workflowListener);

  /**
   * Implements findCase(long) of {@link IWorkflowContext} without the need of an
   * {@link IWorkflowContext}.
   *
   * @param caseId the id of the case
   * @return the case to respective id. null if case does not exists, or the case can not be found.
   */
  ICase findCase(long caseId);

  /**
   * Implements findCase(String) of {@link IWorkflowContext} without the need of an
   * {@link IWorkflowContext}.
   *
   * @param caseIdentifier the id of the case. If the case was migrated and multiple case identifier
   *        are used, one is enough.
   * @return the case to respective id. null if case does not exists, or the case can not be found.
   */
  ICase findCase(String caseIdentifier);

  /**
   * Does it really make sense to search for tasks across multiple apps? Questionable concept.
   * If you have the long ID at hand, why not retrieve it via case and its context?
   */
  ITask findTask(long taskId);

  /**
   * Does it really make sense to search for tasks across multiple apps? Questionable concept
   */
  ITask findTask(String uuid);

  /**
   * @return the current task the current thread is working on. Note, that the current task can
   *     change while processing a task.
   */
  ITask getCurrentTask();

  /**
   * The current case is the same as (getCurrentThreadTaskQueue().getTask().getParentCase())
   *
   * @return the current case the current working thread is working on.
   */
  ICase getCurrentCase();

  /**
   * Sets the task that getCurrentTask reports for the current thread. Pair each call with
   * popCurrentTask on the same thread.
   */
  void pushCurrentTask(ITask task);

  void popCurrentTask();

  IWorkflowEvent findWorkflowEvent(long workflowEventId);

  /**
   * Running tasks and cases are counted as long, while working tasks are counted as int.
   */
  long countRunningTasks();

  long countRunningCases();

  int countWorkingTasks();

  IWorkflowProcessModelVersion findWorkflowProcessModelVersion(long id);

  IWorkflowContext findWorkflowContext(long id);

  /**
   * All static current() and of() helpers in this package reach the workflow through this lookup,
   * which asks the global injector on every call.
   */
  public static IWorkflowManager instance() {
    return DiCore.getGlobalInjector().getInstance(IWorkflowManager.class);
  }

  /**
   * @param app the security context
   * @return the workflow context
   */
  IWorkflowContext getWorkflowContext(ISecurityContext app);
}
