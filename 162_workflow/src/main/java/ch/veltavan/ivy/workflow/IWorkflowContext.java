package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.persistence.IQueryResult;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.workflow.document.IDocumentService;
import ch.veltavan.ivy.workflow.internal.di.WorkflowContextProvider;
import ch.veltavan.ivy.workflow.query.ICaseQueryExecutor;
import ch.veltavan.ivy.workflow.query.IIntermediateEventQueryExecutor;
import ch.veltavan.ivy.workflow.query.ITaskQueryExecutor;
import ch.veltavan.ivy.workflow.query.IWorkflowEventQueryExecutor;
import ch.veltavan.ivy.workflow.signal.IBpmSignalService;
import ch.veltavan.ivy.workflow.start.IWebStartable;

import com.google.inject.ProvidedBy;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Gives access to the workflow "system" within an {@link IApplication}. Use the {@link #current()}
 * or {@link #of(ISecurityContext)} Methods to retrieve a Workflow context within your application.
 */
@PublicAPI
@ProvidedBy(WorkflowContextProvider.class)
public interface IWorkflowContext {

  /**
   * The workflow context is not in the context of an {@link ISecurityContext} but can be
   * retrieved directly out of the app her self
   *
   * @deprecated use{@link #getSecurityContext()} instead
   * @return the application of this workflow context
   */
  @Deprecated(since = "9.4", forRemoval = true)
  @PublicAPI
  IApplication getApplication();

  /**
   * The security context that of(ISecurityContext) was given to reach this workflow context.
   */
  @PublicAPI
  ISecurityContext getSecurityContext();

  /**
   * Each lookup comes in two overloads, one for the numeric id and one for a string identifier.
   */
  @PublicAPI
  ICase findCase(long id);

  @PublicAPI
  ICase findCase(String identifier);

  /**
   * Running cases are counted either per process model version or per application, and both return
   * an int.
   */
  @PublicAPI
  int getRunningCasesCount(IProcessModelVersion pmv);

  @PublicAPI
  int getRunningCasesCount(IApplication app);

  @PublicAPI
  ITask findTask(long id);

  @PublicAPI
  ITask findTask(String identifier);

  /**
   * Open tasks that the user or one of the user's roles can work on.
   * @param user the worker
   * @param startIndex index of the first task to return
   * @param count maximum number of tasks to return, -1 for all
   * @return the tasks found
   */
  IQueryResult<ITask> findWorkTasks(IUser user, int startIndex, int count);

  @PublicAPI
  void deleteCompletedCase(ICase completedCase);

  /**
   * Returns the workflow session for the given session if the given session is of the correct type,
   * i.e. if it was created by this workflow manager.
   *
   * @return the workflow session for the given session or null if the given session is not a
   *     workflow session
   */
  @PublicAPI
  IWorkflowSession getWorkflowSession(ISession session);

  @PublicAPI
  IIntermediateEvent fireIntermediateEvent(IIntermediateEventElement intermediateEventElement,
      String userIdentifier, Object obj, String customEventInformation);

  /**
   * Not public API. getCurrentTask and getCurrentCase are also offered by IWorkflowManager.
   */
  ITask getCurrentTask();

  ICase getCurrentCase();

  @PublicAPI
  ITaskQueryExecutor getTaskQueryExecutor();

  @PublicAPI
  ICaseQueryExecutor getCaseQueryExecutor();

  @PublicAPI
  IWorkflowEventQueryExecutor getWorkflowEventQueryExecutor();

  @PublicAPI
  IIntermediateEventQueryExecutor getIntermediateEventQueryExecutor();

  /**
   * Provides access to global workflow/case/task creation from a global context.
   *
   * @deprecated incorrect connection to the security system, use {@link #getSecurityContext()} instead, or
   *             {@link IProcessApplicationConnector#getGlobalWorkflowContext()} for traversal
   *
   * @return a global workflow context
   */
  @PublicAPI
  @Deprecated(since = "13.1.0", forRemoval = true)
  IGlobalWorkflowContext getGlobalContext();

  @PublicAPI
  Set<IProcessStart> findProcessStartsBySignature(String signature);

  /**
   * @param user the user to get {@link IProcessStart process starts} for
   * @return all {@link IProcessStart process starts} from this {@link IApplication applications} most
   *         recent {@link IProcessModelVersion process model versions}.
   */
  @PublicAPI
  List<IProcessStart> getStartableProcessStarts(IUser user);

  /**
   * @return all {@link IWebStartable operations that are accessible} from a {@link IWorkflowSession}
   */
  @PublicAPI
  List<IWebStartable> getStartables(IUser user);

  /**
   * Find a {@link IWebStartable} by its name.
   *
   * @param name the path of the web startable
   * @return a optional web startable
   */
  @PublicAPI
  Optional<IWebStartable> findStartable(String name);

  /**
   * Finds a {@link IWebStartable} for a {@link IUser}. The web startable must match the given path and the
   * {@link IUser} must be allowed to use the Web Startable
   *
   * @param user the user
   * @param startableName the path
   * @return a optional web startable
   */
  @PublicAPI
  Optional<IWebStartable> findStartable(IUser user, String startableName);

  /**
   * calls {@link IWorkflowSession#parkTask(ITask)} on all tasks that have the state: TaskState.READY
   * or TaskState.PAUSED.
   */
  void cleanup();

  /**
   * calls {@link ICase#destroy()} on all cases.
   */
  void deleteAllCases();

  /**
   * @return access to the document services of this workflow context
   */
  @PublicAPI
  IDocumentService documents();

  @PublicAPI
  IBpmSignalService signals();

  /**
   * Retrieve the {@link IWorkflowContext} of a {@link ISecurityContext} from the current thread
   *
   * @return the workflow context for the current thread or null if no current security context was assigned
   */
  @PublicAPI
  static IWorkflowContext current() {
    // ISecurityContext.current() is null when no security context is assigned to the thread.
    var securityContext = ISecurityContext.current();
    // The null check keeps a null security context from reaching of() and the manager. The method
    // returns null instead.
    if (securityContext == null) {
      return null;
    }
    return of(securityContext);
  }

  /**
   * Retrieve a {@link IWorkflowContext} from any {@link ISecurityContext}
   *
   * @param securityContext the security context to get the workflow of
   * @return the workflow context for the given security context
   */
  static IWorkflowContext of(ISecurityContext securityContext) {
    // Resolves IWorkflowManager through the global injector on every call; nothing is cached here.
    return IWorkflowManager.instance().getWorkflowContext(securityContext);
  }
}
