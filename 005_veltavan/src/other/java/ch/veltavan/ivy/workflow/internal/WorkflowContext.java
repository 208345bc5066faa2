/*
 * Implements the workflow view of one security context by wrapping a WorkflowManager and scoping
 * case, task, intermediate-event and startable lookups to that context. Methods that carry a
 * @PermissionCheck run their body through an anonymous Secure subclass, and most database work
 * runs inside a transaction taken from the manager or its case collection. Per-session state lives
 * in a WorkflowSession stored as a session attribute under a fixed key: createSession puts it
 * there, and the logout, destroy and case-cleanup paths read it back. Startable and process-start
 * lookups run under Sudo and walk released applications and their projects. cleanup and
 * deleteAllCases throw unless the context is in dev mode or the Advisor reports testing.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.api.API;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.ApplicationRepository;
import ch.veltavan.ivy.application.internal.db.DbProjectData;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.IGlobalWorkflowContext;
import ch.veltavan.ivy.workflow.IIntermediateEventElement;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.IStartElement;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.IntermediateEventState;
import ch.veltavan.ivy.workflow.IntermediateEventTimeoutAction;
import ch.veltavan.ivy.workflow.document.IDocument;
import ch.veltavan.ivy.workflow.document.IDocumentService;
import ch.veltavan.ivy.workflow.document.impl.DocumentServiceFactory;
import ch.veltavan.ivy.workflow.internal.caze.Case;
import ch.veltavan.ivy.workflow.internal.caze.CaseDeleter;
import ch.veltavan.ivy.workflow.internal.caze.CaseFinder;
import ch.veltavan.ivy.workflow.internal.data.CaseData;
import ch.veltavan.ivy.workflow.internal.data.IntermediateEventData;
import ch.veltavan.ivy.workflow.internal.data.TaskData;
import ch.veltavan.ivy.workflow.internal.db.DbCaseData;
import ch.veltavan.ivy.workflow.internal.db.DbIntermediateEventData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskElementData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskStartData;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.internal.process.data.cache.SessionProcessDataCache;
import ch.veltavan.ivy.workflow.internal.query.CaseQueryExecutor;
import ch.veltavan.ivy.workflow.internal.query.IntermediateEventQueryExecutor;
import ch.veltavan.ivy.workflow.internal.query.TaskQueryExecutor;
import ch.veltavan.ivy.workflow.internal.query.WorkflowEventQueryExecutor;
import ch.veltavan.ivy.workflow.internal.task.TaskFinder;
import ch.veltavan.ivy.workflow.query.IIntermediateEventQueryExecutor;
import ch.veltavan.ivy.workflow.query.IWorkflowEventQueryExecutor;
import ch.veltavan.ivy.workflow.restricted.localized.WorkflowLanguages;
import ch.veltavan.ivy.workflow.signal.impl.BpmSignalService;
import ch.veltavan.ivy.workflow.start.IWebStartable;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class WorkflowContext implements IWorkflowContext, IAuthorisable
{
  private final WorkflowManager workflowManager;
  private final ApplicationRepository apps;
  private final BpmSignalService signalService;
  private final ISecurityContext securityContext;
  /**
   * Field initialisers run before the constructor body, so the factory receives this while
   * workflowManager, apps, securityContext and signalService are still null; it must not read them
   * during its own construction.
   */
  private final WfCtxFilterFactory filterFactory = new WfCtxFilterFactory(this);

  public WorkflowContext(WorkflowManager workflowManager, ISecurityContext securityContext)
  {
    this.workflowManager = workflowManager;
    // Application repository for this security context; pmvs, findProcessStartsBySignature and
    // allReleasedWorkflowPmvAsStream all start from it.
    this.apps = ApplicationRepository.of(securityContext);
    this.securityContext = securityContext;
    // One signal service per context: signals() returns this instance, and cleanup deletes all
    // signals through it.
    this.signalService = new BpmSignalService(this);
  }

  /**
   * Does nothing when the session carries no WorkflowSession attribute, for example when
   * createSession never ran for it.
   */
  void destroySession(ISession session, IPersistentTransaction tx)
  {
    wfSession(session).ifPresent(wfSession -> wfSession.destroy(tx));
  }

  void logoutSession(ISession session, IPersistentTransaction tx, long currentTaskId)
  {
    // currentTaskId is handed unchanged to WorkflowSession.logout.
    wfSession(session).ifPresent(wfSession -> wfSession.logout(tx, currentTaskId));
  }

  private Optional<WorkflowSession> wfSession(ISession session)
  {
    // Reads the attribute directly, without the Sudo wrapper that getWorkflowSession uses. The
    // cast throws ClassCastException if another type is stored under the key.
    return Optional.ofNullable((WorkflowSession)session.getAttribute("ch.veltavan.ivy.workflow.internal.WorkflowSession"));
  }

  void createSession(ISession session)
  {
    // The cast assumes every session passed in implements ISessionInternal; a later call replaces
    // any WorkflowSession already stored under the key.
    WorkflowSession workflowSession = new WorkflowSession(this, (ISessionInternal)session);
    session.setAttribute("ch.veltavan.ivy.workflow.internal.WorkflowSession", workflowSession);
  }

  @Override
  public long getRunningCasesCount(Project pmv)
  {
    // Joins case to task start, task start to task element, and task element to project, keeps
    // rows for this project's id, and counts those in state RUNNING or CREATED inside one manager
    // transaction.
    return workflowManager.tx().executeAndGet(tx ->
    {
      ColumnName columnProjectId = DbProjectData.COLUMN_PROJECT_ID;
      var queryBuilder = PersistentQuery.newBuilder()
              .innerJoin(DbCaseData.COLUMN_TASK_START_ID, DbTaskStartData.PRIMARY_KEY_COLUMN)
              .innerJoin(DbTaskStartData.PARENT_FOREIGN_KEY_COLUMN, DbTaskElementData.PRIMARY_KEY_COLUMN)
              .innerJoin(DbTaskElementData.PARENT_FOREIGN_KEY_COLUMN, columnProjectId)
              .equal(columnProjectId, pmv.id())
              .and(PersistentFilter.newBuilder()
                      .in(DbCaseData.COLUMN_STATE, CaseState.RUNNING, CaseState.CREATED)
                      .toFilter());
      return getCases().count(tx, queryBuilder.toQuery());
    });
  }

  @Override
  public long getRunningCasesCount(Application app)
  {
    // Running here means CREATED or RUNNING, the same pair the project overload uses.
    return getCasesCount(app, CaseState.CREATED, CaseState.RUNNING);
  }

  public long getDoneCasesCount(Application app)
  {
    // Done means DESTROYED or DONE.
    return getCasesCount(app, CaseState.DESTROYED, CaseState.DONE);
  }

  /**
   * parametrized version using the well-known case states
   */
  private long getCasesCount(Application app, CaseState... states)
  {
    // Rejects an application whose security context resolves to a different workflow context, so
    // counts never include another context's application.
    API.checkTrue(IWorkflowContext.of(app.securityContext()) == this, "app");
    var queryBuilder = PersistentQuery.newBuilder()
            .equal(DbCaseData.COLUMN_APPLICATION_ID, app.id())
            .and(PersistentFilter.newBuilder().in(DbCaseData.COLUMN_STATE, states).toFilter());
    // Filters by application id and the given states, then counts inside a transaction from the
    // case collection; with no states the IN filter has nothing to match.
    return getCases().tx().executeAndGet(tx -> getCases().count(tx, queryBuilder.toQuery()));
  }

  public WorkflowManager getWorkflowManager()
  {
    return workflowManager;
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseDelete PERMISSION OR OWNS CaseDelete@SYSTEM PERMISSION")
  public void deleteCompletedCase(final ICase caze)
  {
    // The null check runs before the permission wrapper, so a null case fails before any
    // permission is evaluated.
    API.checkParameterNotNull(caze, "caze");
    Secure act = new Secure(this) {};
    act.exec(() ->
    {
      getCases().tx().execute(tx ->
      {
        // The state is read inside the delete transaction. A case not yet in an end state raises
        // IllegalStateException, and nothing is deleted.
        CaseState state = caze.getState();
        if (!state.isEndState())
        {
          throw new IllegalStateException("Cannot delete case that is in state " + state);
        }
        deleteCase(tx, caze);
      });
    });
  }
  
  private void deleteCase(IPersistentTransaction tx, ICase caze)
  {
    // A fresh CaseDeleter is bound to the caller's transaction, so bulk deletes all share one
    // transaction.
    new CaseDeleter(workflowManager, tx).delete(caze);
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseRead PERMISSION OR OWNS CaseRead@SYSTEM PERMISSION")
  @SuppressWarnings({"unchecked", "rawtypes"})
  public Case findCase(final long caseId)
  {
    Secure act = new Secure(this) {};
    // Runs the id lookup in a manager transaction under the Secure wrapper and casts the result to
    // the internal Case type.
    return act.exec(() -> workflowManager.tx().executeAndGet(tx -> (Case)new CaseFinder(this).find(tx, caseId)));
  }

  @Override
  public ICase findCase(String uuid)
  {
    // Unlike the id overload, the UUID lookup has no permission wrapper.
    return workflowManager.tx().executeAndGet(tx -> new CaseFinder(this).find(tx, uuid));
  }

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  @PermissionCheck("SESSION OWNS TaskRead PERMISSION OR OWNS TaskRead@SYSTEM PERMISSION")
  public Task findTask(final long taskId)
  {
    Secure act = new Secure(this) {};
    return act.exec(() -> workflowManager.tx().executeAndGet(tx -> (Task)new TaskFinder(this).find(tx, taskId)));
  }

  @Override
  public ISecurityContext getSecurityContext()
  {
    return securityContext;
  }

  @Override
  public WorkflowSession getWorkflowSession(ISession session)
  {
    // Returns null when no WorkflowSession is attached; Sudo lets the attribute be read whatever
    // the caller's rights.
    return Sudo.get(() -> (WorkflowSession)session.getAttribute("ch.veltavan.ivy.workflow.internal.WorkflowSession"));
  }

  public PersistentClientObjectChildren<TaskData, ITask, Task> getTasks()
  {
    return workflowManager.getTasks();
  }

  public PersistentClientObjectChildren<CaseData, ICase, Case> getCases()
  {
    return workflowManager.getCases();
  }

  @Override
  public ITask findTask(String uuid)
  {
    return workflowManager.tx().executeAndGet(tx -> new TaskFinder(this).find(tx, uuid));
  }

  public WorkflowSession findWorkflowSession(Integer workerSessionId)
  {
    // Null here means no session has that id. A found session can still yield null from
    // getWorkflowSession if createSession never ran for it.
    ISession session = securityContext.sessions().find(workerSessionId);
    if (session == null)
    {
      return null;
    }
    return getWorkflowSession(session);
  }

  public long[] currentWorkflowLanguageId()
  {
    // Wraps the single current language id in a one-element array.
    return new long[] {new WorkflowLanguages(this).currentId()};
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public IntermediateEvent fireIntermediateEvent(final IIntermediateEventElement intermediateEventElement,
          final String eventIdentifier, final Object resultObject, final String additionalInformation)
  {
    Secure act = new Secure(this) {};
    // Looks up a pending record for the element's task start and this event identifier. If one
    // exists, it is fired with the result and info. Otherwise a new PENDING record with no case, a
    // NOTHING timeout action and the current time is created and returned unfired, so a later
    // matching record can consume it.
    return act.exec(() -> workflowManager.getIntermediateEvents().tx().executeAndGet(tx ->
    {
      IntermediateEvent intermediateEvent = (IntermediateEvent)workflowManager.getIntermediateEvents().find(tx)
              .withFilter(DbIntermediateEventData.COLUMN_TASK_START_ID, intermediateEventElement.getTaskStart().getId())
              .withFilter(DbIntermediateEventData.COLUMN_EVENT_ID, eventIdentifier)
              .any();
      if (intermediateEvent != null)
      {
        intermediateEvent.fireIntermediateEvent(tx, resultObject, additionalInformation);
      }
      else
      {
        long appId = intermediateEventElement.getProcessModelVersion().getApplication().id();
        IntermediateEventData data = new IntermediateEventData(null,                      // id
                intermediateEventElement.getTaskStart().getId(), // taskStartProcessId
                this.securityContext.getId(),                       // securitySystemId
                appId,                                           // applicationId
                null,                                            // caseId
                eventIdentifier,                                 // eventId
                IntermediateEventState.PENDING.intValue(),                         // state
                new Date(),                                      // createTimestamp
                null,                                            // completeTimestamp
                null,                                            // resultObject
                IntermediateEventTimeoutAction.NOTHING.intValue(), // timeoutActionId
                additionalInformation);                          // additionalInformation
        intermediateEvent = (IntermediateEvent)workflowManager.getIntermediateEvents().createChild(tx, data);
        // The data record is built with a null result object, so the result is stored in a
        // separate step after the child exists.
        intermediateEvent.setResultObject(tx, resultObject);
      }
      return intermediateEvent;
    }));
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public void cleanup()
  {
    Secure act = new Secure(this) {};
    act.exec(() ->
    {
      // The mode check runs inside the Secure body, after the system-session permission has
      // passed.
      checkDevModeOrTesting();
      
      // All deletions share one transaction from the case collection.
      workflowManager.getCases().tx().execute(this::cleanup);
      
      // Workflow elements are reloaded only after the cleanup transaction lambda has returned.
      for (var pmv : pmvs())
      {
        workflowManager.getWorkflowProcessModelVersion(pmv).loadWorkflowElements();
      }
    });
  }
  
  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public void deleteAllCases()
  {
    Secure act = new Secure(this) {};
    act.exec(() ->
    {
      checkDevModeOrTesting();
      
      workflowManager.getCases().tx().execute(this::deleteAllCases);
    });
  }

  private void checkDevModeOrTesting()
  {
    if (!securityContext.isDevMode() && !Advisor.instance().isTesting())
    {
      throw new SecurityException("You must call this method only in Designer or testing mode");
    }
  }
  
  /**
   * Documents go first, while their cases still exist to reach them through caze.documents(). Then
   * cases, then signals, and finally each project's process model version clears its own data, all
   * in the caller's transaction.
   */
  private void cleanup(IPersistentTransaction tx)
  {
    deleteAllCasesDocuments(tx);
    deleteAllCases(tx);
    signals().deleteAllSignals(tx);

    for (Project pmv : pmvs())
    {
      WorkflowProcessModelVersion wfPmv = workflowManager.getWorkflowProcessModelVersion(pmv);
      wfPmv.cleanup(tx);
    }
  }

  private List<Project> pmvs()
  {
    // Uses all applications, not only released ones, so cleanup also covers projects of unreleased
    // applications.
    return apps.all().flatMap(app -> app.projects().all()).toList();
  }

  private void deleteAllCases(IPersistentTransaction tx)
  {
    // Clears the process data cache and every live session's WorkflowSession state before any case
    // row is removed. Sessions without a WorkflowSession are skipped.
    SessionProcessDataCache.cleanup();
    for (ISession session : securityContext.sessions().all())
    {
      WorkflowSession workflowSession = getWorkflowSession(session);
      if (workflowSession != null)
      {
        workflowSession.cleanup();
      }
    }

    // Deletes only this context's cases, one CaseDeleter call each.
    List<ICase> cases = getCasesOfSecurityContext(tx);
    for (ICase caze : cases)
    {
      deleteCase(tx, caze);
    }
  }

  private void deleteAllCasesDocuments(IPersistentTransaction tx)
  {
    List<ICase> cases = getCasesOfSecurityContext(tx);
    for (ICase caze : cases)
    {
      // Every document returned by getAll is deleted one by one through the same case's document
      // service.
      for (IDocument docu : caze.documents().getAll())
      {
        caze.documents().delete(docu);
      }
    }
  }

  private List<ICase> getCasesOfSecurityContext(IPersistentTransaction tx)
  {
    // Restricts to cases whose security system id equals this context's id, so other contexts
    // sharing the manager are untouched.
    return workflowManager.getCases().find(tx)
            .withFilter(DbCaseData.COLUMN_SECURITY_SYSTEM_ID, securityContext.getId())
            .all();
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx)
  {
    // The transaction argument is ignored; the field is returned as is.
    return securityContext;
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public Task getCurrentTask()
  {
    Secure act = new Secure(this) {};
    return act.exec(() ->
    {
      // Returns the manager's current task only when it belongs to this security context, and null
      // otherwise.
      Task currentTask = (Task)workflowManager.getCurrentTask();
      if (securityContext.equals(currentTask.getSecurityContext()))
      {
        return currentTask;
      }
      return null;
    });
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public Case getCurrentCase()
  {
    Secure act = new Secure(this) {};
    return act.exec(() ->
    {
      // Same rule as getCurrentTask: a current case from another security context yields null.
      Case currentCase = (Case)workflowManager.getCurrentCase();
      if (securityContext.equals(currentCase.getSecurityContext()))
      {
        return currentCase;
      }
      return null;
    });
  }

  @Override
  public Set<IProcessStart> findProcessStartsBySignature(String signature)
  {
    // Unlike the startable lookups, this one does not filter on application activity. Null
    // projects are dropped, a start matches when its trigger signature ends with the argument, and
    // the set collapses starts that are equal.
    return apps.allReleased()
            .flatMap(app -> app.projects().all())
            .filter(Objects::nonNull)
            .map(IWorkflowProcessModelVersion::of)
            .flatMap(pmv -> pmv.getStartElements().stream())
            .filter(startElement -> startElement.getTriggerSignature().endsWith(signature))
            .collect(Collectors.toSet());
  }

  @Override
  public List<IProcessStart> getStartableProcessStarts(IUser user)
  {
    // Converts the user to a token and delegates; Sudo lets the lookup see all released projects.
    return Sudo.get(() -> getStartableProcessStarts(user.getUserToken()));
  }

  public List<IProcessStart> getStartableProcessStarts(IUserToken userToken)
  {
    // Keeps only starts that are visible and that the token can access, from active released
    // applications.
    return Sudo.get(() -> allReleasedWorkflowPmvAsStream()
            .flatMap(pmv -> pmv.getStartElements().stream())
            .filter(IStartElement::isVisible)
            .filter(start -> start.canAccess(userToken))
            .collect(Collectors.toList()));
  }

  @Override
  public List<IWebStartable> getStartables(IUser user)
  {
    return Sudo.get(() -> getStartables(user.getUserToken()));
  }

  public List<IWebStartable> getStartables(IUserToken userToken)
  {
    // Each process model version decides which startables the token may see; the results are
    // concatenated in stream order.
    return Sudo.get(() -> allReleasedWorkflowPmvAsStream()
            .flatMap(wfpmv -> wfpmv.getStartables(userToken).stream()).collect(Collectors.toList()));
  }

  @Override
  public Optional<IWebStartable> findStartable(String id)
  {
    return Sudo.get(() ->
    {
      // This overload has no user, so it searches every startable without an access filter.
      Stream<IWebStartable> startables = allReleasedWorkflowPmvAsStream()
              .flatMap(IWorkflowProcessModelVersion::getAllStartables);
      return findStartable(startables, id);
    });
  }

  @Override
  public Optional<IWebStartable> findStartable(IUser user, String id)
  {
    return Sudo.get(() -> findStartable(user.getUserToken(), id));
  }

  public Optional<IWebStartable> findStartable(IUserToken userToken, String id)
  {
    return Sudo.get(() ->
    {
      // Only startables the token can access are searched, so an id the user may not start gives
      // an empty Optional.
      Stream<IWebStartable> startables = getAllStartables(userToken);
      return findStartable(startables, id);
    });
  }

  private static Optional<IWebStartable> findStartable(Stream<IWebStartable> startables, String id)
  {
    // On duplicate ids the first in stream order wins; the ids are compared with equals, so a null
    // id matches nothing.
    return startables.filter(startable -> startable.getId().equals(id)).findFirst();
  }

  public Stream<IWebStartable> getAllStartables(IUserToken userToken)
  {
    // The returned stream is lazy, so the per-version getAllStartables calls run only when the
    // caller consumes it, after Sudo.get has returned.
    return Sudo.get(() -> allReleasedWorkflowPmvAsStream()
            .flatMap(wfpmv -> wfpmv.getAllStartables(userToken)));
  }

  /**
   * @return the {@link IWorkflowProcessModelVersion}s of all released applications that are in an active state. If an
   *         application is inactive, the related projects are filtered out, otherwise all found projects regardless of the activation state of
   *         the project are returned.
   */
  private Stream<IWorkflowProcessModelVersion> allReleasedWorkflowPmvAsStream()
  {
    return apps.allReleased()
            .filter(app -> app.state().active())
            .flatMap(app -> app.projects().all())
            .map(IWorkflowProcessModelVersion::of);
  }

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  @PermissionCheck("SESSION OWNS TaskReadAll PERMISSION OR OWNS TaskReadAll@SYSTEM PERMISSION")
  public TaskQueryExecutor getTaskQueryExecutor()
  {
    Secure act = new Secure(this) {};
    // The executor is bound to this context's id and the language current when this is called; a
    // later language switch needs a new executor.
    return act.exec(() -> TaskQueryExecutor.createContextExecutor(securityContext.getId(),
            workflowManager.getTaskPersistencyService(), Task.factory(workflowManager), new WorkflowLanguages(this).currentId()));
  }

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  @PermissionCheck("SESSION OWNS CaseReadAll PERMISSION OR OWNS CaseReadAll@SYSTEM PERMISSION")
  public CaseQueryExecutor getCaseQueryExecutor()
  {
    Secure act = new Secure(this) {};
    // Case executor with the same binding as the task one: security system id, persistency
    // service, case factory and current language.
    return act.exec(() -> CaseQueryExecutor.createSecuritySystemExecutor(securityContext.getId(),
            workflowManager.getCasePersistencyService(), Case.factory(workflowManager), new WorkflowLanguages(this).currentId()));
  }

  @Override
  public IWorkflowEventQueryExecutor getWorkflowEventQueryExecutor()
  {
    // Unlike the task and case executors, this one has no permission check.
    return WorkflowEventQueryExecutor.createContextExecutor(securityContext.getId(),
            workflowManager.getWorkflowEventPersistencyService(), WorkflowEvent.factory(workflowManager));
  }

  @Override
  public IIntermediateEventQueryExecutor getIntermediateEventQueryExecutor()
  {
    return IntermediateEventQueryExecutor.createContextExecutor(securityContext.getId(),
            workflowManager.getIntermediateEventPersistencyService(), IntermediateEvent.factory(workflowManager));
  }

  @Override
  public IGlobalWorkflowContext getGlobalContext()
  {
    return workflowManager;
  }

  @Override
  public IDocumentService documents()
  {
    // The document service comes from Application.current(), not from this context's repository.
    return DocumentServiceFactory.of(Application.current());
  }

  @Override
  public BpmSignalService signals()
  {
    return signalService;
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder("workflowContext: ");
    // Both fields are null-checked, so toString still works on a partly built instance.
    if (securityContext != null)
    {
      builder.append(" /context=").append(securityContext.getId());
    }
    if (workflowManager != null)
    {
      builder.append(" /wfManager=").append(workflowManager);
    }
    return builder.toString();
  }

  public ApplicationRepository apps()
  {
    return apps;
  }

  public WfCtxFilterFactory filterFactory()
  {
    return filterFactory;
  }
}
