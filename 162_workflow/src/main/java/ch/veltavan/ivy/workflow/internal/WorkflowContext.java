/*
 * Implements the workflow API for one security context. Case, task and intermediate-event lookups
 * and counts build persistent queries and run them in transactions taken from the shared
 * WorkflowManager. Process starts and web startables are gathered from the released, active
 * process model versions of the context's applications. Per-session workflow state lives as a
 * WorkflowSession attribute on each ISession: createSession stores it, and the logout, destroy and
 * lookup methods read it through the same key. Methods annotated with a permission check wrap
 * their body in Secure(this), while counts and start lookups run under Sudo; the wipe operations
 * are limited to designer, dev or testing mode.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.internal.db.DbProcessModelVersionData;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.IQueryResult;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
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
import ch.veltavan.ivy.workflow.internal.query.filter.TaskFilterFactory;
import ch.veltavan.ivy.workflow.internal.task.TaskFinder;
import ch.veltavan.ivy.workflow.query.IIntermediateEventQueryExecutor;
import ch.veltavan.ivy.workflow.query.IWorkflowEventQueryExecutor;
import ch.veltavan.ivy.workflow.restricted.WorkflowContextInternal;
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

/**
 * <code>IWorkflowContext</code> implementation.
 *
 * @see IWorkflowContext
 */
public class WorkflowContext implements WorkflowContextInternal, IAuthorisable
{
  /**
   * Attribute key under which createSession stores the WorkflowSession on an ISession; wfSession
   * and getWorkflowSession read it back, so all of them must use this one key.
   */
  private static final String ATTRIBUTE_WORKFLOW_SESSION = "ch.veltavan.ivy.workflow.internal.WorkflowSession";

  /**
   * Shared manager that supplies transactions, the case, task and intermediate-event collections,
   * persistency services and the current task and case.
   */
  private final WorkflowManager workflowManager;

  /**
   * Application repository derived from the security context at construction; pmvs, the
   * getApplication fallback and every start lookup enumerate applications through it.
   */
  private final IApplicationRepository apps;
  /**
   * Created once per context and returned by signals(); cleanup uses it to delete all signals
   * inside its transaction.
   */
  private final BpmSignalService signalService;

  private final ISecurityContext securityContext;
  /**
   * Flyweight like factory for query filters
   */
  private final WfCtxFilterFactory filterFactory = new WfCtxFilterFactory(this);

  /**
   * Derives the application repository from the given security context and binds a new signal
   * service to this context; the filter factory field initialiser has already run with this by the
   * time the body executes.
   */
  public WorkflowContext(WorkflowManager workflowManager, ISecurityContext securityContext)
  {
    this.workflowManager = workflowManager;
    this.apps = IApplicationRepository.of(securityContext);
    this.securityContext = securityContext;
    this.signalService = new BpmSignalService(this);
  }

  /**
   * Prefers the current application when its security context maps to this same workflow context;
   * otherwise falls back to the first application of this context's repository, and fails only if
   * the repository is empty.
   */
  @Override
  public IApplication getApplication()
  {
    var app = IApplication.current();

    IWorkflowContext wfContextOfApp = IWorkflowContext.of(app.getSecurityContext());
    if (equals(wfContextOfApp))
    {
      return app;
    }
    else
    {
      // The fallback takes index 0 in whatever order apps.all() returns, so with several
      // applications the choice depends on that order.
      List<IApplication> allApps = apps.all();
      if (!allApps.isEmpty())
      {
        return allApps.get(0);
      }
      // otherwise fail as the context has no app associated
      throw new IllegalStateException(
              "No application found that belongs to workflow context '" + securityContext.getName() + "'");
    }
  }

  /**
   * Does nothing for a session that never went through createSession, because the attribute lookup
   * then yields an empty Optional.
   */
  void destroySession(ISession session, IPersistentTransaction tx)
  {
    wfSession(session).ifPresent(wfSession -> wfSession.destroy(tx));
  }

  /**
   * Passes the id of the task current at logout on to the workflow session; sessions without a
   * workflow session are skipped.
   */
  void logoutSession(ISession session, IPersistentTransaction tx, long currentTaskId)
  {
    wfSession(session).ifPresent(wfSession -> wfSession.logout(tx, currentTaskId));
  }

  private Optional<WorkflowSession> wfSession(ISession session)
  {
    // A missing attribute becomes an empty Optional; a present one is cast to WorkflowSession,
    // matching what createSession stores.
    return Optional.ofNullable((WorkflowSession) session.getAttribute(ATTRIBUTE_WORKFLOW_SESSION));
  }

  /**
   * Has to run before getWorkflowSession, logoutSession or destroySession can find anything for
   * this session.
   */
  void createSession(ISession session)
  {
    // The cast requires the session to be an ISessionInternal; any other ISession throws
    // ClassCastException here.
    var workflowSession = new WorkflowSession(this, (ISessionInternal) session);
    session.setAttribute(ATTRIBUTE_WORKFLOW_SESSION, workflowSession);
  }

  /**
   * True when the version has at least one case in state RUNNING or CREATED; the full count is
   * computed even though only a positive result matters.
   */
  boolean hasRunningCases(IPersistentTransaction tx, IProcessModelVersion processModelVersion)
  {
    if (getRunningCasesCount(tx, processModelVersion) > 0)
    {
      return true;
    }
    return false;
  }

  boolean hasRunningCases(IPersistentTransaction tx, IProcessModel processModel)
  {
    if (getRunningCasesCount(tx, processModel) > 0)
    {
      return true;
    }
    return false;
  }

  /**
   * The process model id is a column of the case row itself, so no join is needed; only RUNNING or
   * CREATED cases count, and the long count is narrowed to int.
   */
  private int getRunningCasesCount(IPersistentTransaction tx, IProcessModel pm)
  {
    API.checkParameterNotNull(tx, "tx");
    API.checkParameterNotNull(pm, "pm");
    PersistentQuery.Builder queryBuilder = PersistentQuery.newBuilder()
            .equal(DbCaseData.COLUMN_PROCESS_MODEL_ID, pm.getId())
            .and(
                    PersistentFilter.newBuilder().in(DbCaseData.COLUMN_STATE, CaseState.RUNNING, CaseState.CREATED)
                            .toFilter());
    return (int) getCases().count(tx, queryBuilder.toQuery());
  }

  private int getRunningCasesCount(IPersistentTransaction tx, IProcessModelVersion pmv)
  {
    API.checkParameterNotNull(tx, "tx");
    API.checkParameterNotNull(pmv, "pmv");
    var columnPmvId = DbProcessModelVersionData.COLUMN_PROCESS_MODEL_VERSION_ID;
    // Case rows carry no version id, so the query walks case to task start to task element to
    // process model version. Example: a case with task start 7, whose element 3 belongs to version
    // 12, is counted when pmv 12 is passed.
    PersistentQuery.Builder queryBuilder = PersistentQuery.newBuilder()
            .innerJoin(DbCaseData.COLUMN_TASK_START_ID, DbTaskStartData.PRIMARY_KEY_COLUMN)
            .innerJoin(DbTaskStartData.PARENT_FOREIGN_KEY_COLUMN, DbTaskElementData.PRIMARY_KEY_COLUMN)
            .innerJoin(DbTaskElementData.PARENT_FOREIGN_KEY_COLUMN, columnPmvId)
            .equal(columnPmvId, pmv.getId())
            .and(
                    PersistentFilter.newBuilder().in(DbCaseData.COLUMN_STATE, CaseState.RUNNING, CaseState.CREATED)
                            .toFilter());

    return (int) getCases().count(tx, queryBuilder.toQuery());
  }

  private int getRunningCasesCount(IPersistentTransaction tx, IApplication app)
  {
    API.checkParameterNotNull(tx, "tx");
    API.checkParameterNotNull(app, "app");
    // Identity comparison with this rejects applications that belong to another security context,
    // keeping the count inside this context.
    API.checkTrue(IWorkflowContext.of(app.getSecurityContext()) == this, "app");

    PersistentQuery.Builder queryBuilder = PersistentQuery.newBuilder()
            .equal(DbCaseData.COLUMN_APPLICATION_ID, app.getId())
            .and(
                    PersistentFilter.newBuilder().in(DbCaseData.COLUMN_STATE, CaseState.RUNNING, CaseState.CREATED)
                            .toFilter());

    return (int) getCases().count(tx, queryBuilder.toQuery());
  }

  /**
   * Runs under Sudo, so the count does not depend on the caller's case read rights; each call
   * opens its own transaction from the workflow manager.
   */
  @Override
  public int getRunningCasesCount(IProcessModelVersion processModelVersion)
  {
    return Sudo.get(() -> workflowManager.tx()
            .executeAndGet(tx -> getRunningCasesCount(tx, processModelVersion))
    );
  }

  @Override
  public int getRunningCasesCount(IProcessModel processModel)
  {
    return Sudo.get(() -> workflowManager.tx()
            .executeAndGet(tx -> getRunningCasesCount(tx, processModel))
    );
  }

  @Override
  public int getRunningCasesCount(IApplication app)
  {
    return Sudo.get(() -> workflowManager.tx()
            .executeAndGet(tx -> getRunningCasesCount(tx, app))
    );
  }

  /**
   * Counts finished cases, state DONE or DESTROYED. The application check runs with the caller's
   * rights, and only the counting query is executed under Sudo.
   */
  public int getDoneCasesCount(IApplication app)
  {
    API.checkTrue(IWorkflowContext.of(app.getSecurityContext()) == this, "app");
    PersistentQuery.Builder queryBuilder = PersistentQuery.newBuilder()
            .equal(DbCaseData.COLUMN_APPLICATION_ID, app.getId())
            .and(PersistentFilter.newBuilder().in(DbCaseData.COLUMN_STATE, CaseState.DONE, CaseState.DESTROYED).toFilter());
    return Sudo.get(() -> workflowManager.tx().executeAndGet(tx -> (int) getCases().count(tx, queryBuilder.toQuery())));
  }

  public WorkflowManager getWorkflowManager()
  {
    return workflowManager;
  }

  /**
   * The state is read inside the case transaction. Only an end state leads to deletion; any other
   * state throws IllegalStateException, so nothing is deleted.
   */
  @Override
  @PermissionCheck("SESSION OWNS CaseDelete PERMISSION OR OWNS CaseDelete@SYSTEM PERMISSION")
  public void deleteCompletedCase(ICase caze)
  {
    API.checkParameterNotNull(caze, "caze");
    new Secure(this) {}.exec(() ->
    {
      getCases().tx().execute(tx1 ->
      {
        var state = caze.getState();
        if (state.isEndState())
        {
          deleteCase(tx1, caze);
        }
        else
        {
          throw new IllegalStateException("Cannot delete case that is in state " + state);
        }
      });
    });
  }

  private void deleteCase(IPersistentTransaction tx, ICase caze)
  {
    // The deleter is bound to the given transaction, so the deletion becomes part of the caller's
    // transaction instead of opening its own.
    new CaseDeleter(workflowManager, tx).delete(caze);
  }

  /**
   * Secure(this) enforces the CaseRead permission check before the finder runs in a new
   * transaction.
   */
  @Override
  @PermissionCheck("SESSION OWNS CaseRead PERMISSION OR OWNS CaseRead@SYSTEM PERMISSION")
  public Case findCase(long caseId)
  {
    return new Secure(this) {}.exec(() ->
            workflowManager.tx().executeAndGet(tx -> new CaseFinder(this).find(tx, caseId))
    );
  }

  @Override
  public ICase findCase(String uuid)
  {
    // UUID lookup through the same CaseFinder as the id variant, in its own transaction.
    return workflowManager.tx().executeAndGet(tx -> new CaseFinder(this).find(tx, uuid));
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskRead PERMISSION OR OWNS TaskRead@SYSTEM PERMISSION")
  public Task findTask(long taskId)
  {
    return new Secure(this) {}.exec(() ->
            workflowManager.tx().executeAndGet(tx -> new TaskFinder(this).find(tx, taskId))
    );
  }

  @Override
  public ISecurityContext getSecurityContext()
  {
    return securityContext;
  }

  @Override
  public WorkflowSession getWorkflowSession(ISession session)
  {
    // Reads the session attribute under Sudo; returns null when no workflow session was created
    // for this session.
    return Sudo.get(() ->
    {
      var wfSession = session.getAttribute(ATTRIBUTE_WORKFLOW_SESSION);
      return (WorkflowSession) wfSession;
    });
  }

  /**
   * Task collection shared by every context of the workflow manager; query methods here narrow it
   * by filters.
   */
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

  /**
   * The filter comes from the user's token; startIndex and count page the result through
   * withLimit.
   */
  @Override
  public IQueryResult<ITask> findWorkTasks(IUser user, int startIndex, int count)
  {
    // Open tasks that the user or one of the user's roles can work on.
    PersistentQuery.Builder queryBuilder = PersistentQuery.newBuilder()
            .filter(TaskFilterFactory.createForTask().canWorkOnFilter(user.getUserToken()));
    return getTasks().find().withQuery(queryBuilder.toQuery()).withLimit(startIndex, count).execute();
  }

  /**
   * Finds the workflow session for specified worker session id.
   *
   * @param workerSessionId the worker session id.
   * @return the workflow session, maybe <code>null</code>
   */
  public WorkflowSession findWorkflowSession(Integer workerSessionId)
  {
    // Returns null both for an unknown worker session id and for a session that has no workflow
    // session attribute.
    ISession session = securityContext.sessions().find(workerSessionId);
    if (session == null)
    {
      return null;
    }
    return getWorkflowSession(session);
  }

  public long[] currentWorkflowLanguageId()
  {
    // Single-element array holding the id of the current workflow language.
    return new long[]{new WorkflowLanguages(this).currentId()};
  }

  /**
   * Looks for an event with this element's task start id and event identifier. An existing one is
   * fired with the result object. Otherwise a new PENDING event is created with timeout action
   * NOTHING and the current time, and the result is attached, so firing before a matching event
   * exists still leaves an event row.
   */
  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public IntermediateEvent fireIntermediateEvent(IIntermediateEventElement intermediateEventElement,
          String eventIdentifier, Object resultObject, String additionalInformation)
  {
    return new Secure(this) {}.exec(() ->
    {
      IntermediateEvent intermediateEvent = workflowManager.getIntermediateEvents().tx().executeAndGet(tx ->
      {
        IntermediateEvent event = workflowManager.getIntermediateEvents().find(tx)
                .withFilter(DbIntermediateEventData.COLUMN_TASK_START_ID, intermediateEventElement.getTaskStart().getId())
                .withFilter(DbIntermediateEventData.COLUMN_EVENT_ID, eventIdentifier)
                .any();

        if (event != null)
        {
          event.fireIntermediateEvent(tx, resultObject, additionalInformation);
        }
        else
        {
          // The application id comes from the element's process model version, and the security
          // context id of this context is stored in the new event data.
          long appId = intermediateEventElement.getProcessModelVersion().getApplication().getId();
          IntermediateEventData data = new IntermediateEventData(null, intermediateEventElement.getTaskStart().getId(), securityContext.getId(),
                  appId, null, eventIdentifier, IntermediateEventState.PENDING.intValue(), new Date(), null, null,
                  IntermediateEventTimeoutAction.NOTHING.intValue(), additionalInformation);
          event = workflowManager.getIntermediateEvents().createChild(tx, data);
          event.setResultObject(tx, resultObject);
        }

        return event;
      });
      return intermediateEvent;
    });
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public void cleanup()
  {
    // The mode check runs first, so outside designer, dev or testing mode nothing is touched. Once
    // the transactional wipe returns, the workflow elements of every version are reloaded.
    new Secure(this) {}.exec(() ->
    {
      checkDesignerOrTesting();
      workflowManager.getCases().tx().execute(this::cleanup);

      for (IProcessModelVersion pmv : pmvs())
      {
        workflowManager.getWorkflowProcessModelVersion(pmv)
                .loadWorkflowElements();
      }
    }
    );
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public void deleteAllCases()
  {
    new Secure(this) {}.exec(() ->
    {
      checkDesignerOrTesting();
      workflowManager.getCases().tx().execute(this::deleteAllCases);
    });
  }

  private void checkDesignerOrTesting()
  {
    // Passes only in designer or dev mode of this security context, or when the Advisor reports a
    // testing run; anything else raises SecurityException.
    if (!ISecurityContextInternal.isDesignerOrDevMode(securityContext)
            && !Advisor.instance().isTesting())
    {
      throw new SecurityException("You must call this method only in Designer or testing mode");
    }
  }

  private void cleanup(IPersistentTransaction tx)
  {
    // Documents go first, because deleteAllCasesDocuments finds them through the cases, which
    // deleteAllCases removes next; signals and per-version workflow state follow, all in one
    // transaction.
    deleteAllCasesDocuments(tx);
    deleteAllCases(tx);
    signals().deleteAllSignals(tx);

    for (IProcessModelVersion pmv : pmvs())
    {
      WorkflowProcessModelVersion wfPmv = workflowManager.getWorkflowProcessModelVersion(pmv);
      wfPmv.cleanup(tx);
    }
  }

  private List<IProcessModelVersion> pmvs()
  {
    // Flattens every version of every process model of every application, released or not, unlike
    // the start lookups below.
    return apps.all().stream()
            .flatMap(app -> app.getProcessModels().stream())
            .flatMap(pm -> pm.getProcessModelVersions().stream())
            .toList();
  }

  private void deleteAllCases(IPersistentTransaction tx)
  {
    // Clears the session process data cache and the state of every workflow session before the
    // cases of this context are deleted one by one through CaseDeleter.
    SessionProcessDataCache.cleanup();
    for (ISession session : securityContext.sessions().all())
    {
      WorkflowSession wfSession = getWorkflowSession(session);
      if (wfSession != null)
      {
        wfSession.cleanup();
      }
    }

    List<ICase> cases = getCasesOfSecurityContext(tx);
    for (ICase caze : cases)
    {
      deleteCase(tx, caze);
    }
  }

  private void deleteAllCasesDocuments(IPersistentTransaction tx)
  {
    // Deletes every document of every case of this security context through the case's own
    // document service.
    List<ICase> cases = getCasesOfSecurityContext(tx);
    for (ICase caze : cases)
    {
      for (IDocument docu : caze.documents().getAll())
      {
        caze.documents().delete(docu);
      }
    }
  }

  private List<ICase> getCasesOfSecurityContext(IPersistentTransaction tx)
  {
    // Selects cases whose security system id equals this context's id, whatever their state.
    return workflowManager.getCases().find(tx)
            .withFilter(DbCaseData.COLUMN_SECURITY_SYSTEM_ID, securityContext.getId())
            .all();
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx)
  {
    // The transaction is not used; the context is fixed at construction.
    return securityContext;
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public Task getCurrentTask()
  {
    // Returns the manager's current task only when it belongs to this security context, otherwise
    // null.
    return new Secure(this) {}.exec(() ->
    {
      Task currentTask = (Task) workflowManager.getCurrentTask();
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
    // Same rule as getCurrentTask: the manager's current case is returned only when its security
    // context is this one.
    return new Secure(this) {}.exec(() ->
    {
      Case currentCase = (Case) workflowManager.getCurrentCase();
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
    // Uses the released version of each process model without checking activity state. Matching is
    // a suffix test: a signature 'start()' matches any trigger signature ending in 'start()'.
    // Collecting into a Set removes duplicate start elements.
    return apps.all().stream()
            .flatMap(app -> app.getProcessModels().stream())
            .map(IProcessModel::getReleasedProcessModelVersion)
            .filter(Objects::nonNull)
            .map(IWorkflowProcessModelVersion::of)
            .flatMap(pmv -> pmv.getStartElements().stream())
            .filter(startElement -> startElement.getTriggerSignature().endsWith(signature))
            .collect(Collectors.toSet());
  }

  @Override
  public List<IProcessStart> getStartableProcessStarts(IUser user)
  {
    return Sudo.get(() -> getStartableProcessStarts(user.getUserToken()));
  }

  public List<IProcessStart> getStartableProcessStarts(IUserToken userToken)
  {
    // Keeps only start elements that are visible and that the token can access, taken from
    // released, active versions.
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
    return Sudo.get(() -> allReleasedWorkflowPmvAsStream()
            .flatMap(wfpmv -> wfpmv.getStartables(userToken).stream())
            .collect(Collectors.toList())
    );
  }

  @Override
  public Optional<IWebStartable> findStartable(String id)
  {
    // Searches every startable of released, active versions without filtering by user, and returns
    // the first whose id equals the argument exactly.
    return Sudo.get(() -> {
      var startables = allReleasedWorkflowPmvAsStream()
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
    // Same exact-id search, limited to the startables the given user token can reach.
    return Sudo.get(() -> {
      var startables = getAllStartables(userToken);
      return findStartable(startables, id);
    });
  }

  private static Optional<IWebStartable> findStartable(Stream<IWebStartable> startables, String id)
  {
    // The stream is consumed lazily, so findFirst stops at the first match; no match gives an
    // empty Optional.
    return startables
            .filter(startable -> startable.getId().equals(id))
            .findFirst();
  }

  public Stream<IWebStartable> getAllStartables(IUserToken userToken)
  {
    // The pipeline is lazy: apps.all() runs here, but the flatMap over versions runs only when the
    // caller consumes the stream, which may be after Sudo.get has returned.
    return Sudo.get(() -> allReleasedWorkflowPmvAsStream()
            .flatMap(wfpmv -> wfpmv.getAllStartables(userToken))
    );
  }

  private Stream<IWorkflowProcessModelVersion> allReleasedWorkflowPmvAsStream()
  {
    // Skips process models without a released version and released versions whose inherited
    // activity state is not ACTIVE.
    return apps.all().stream()
            .flatMap(app -> app.getProcessModels().stream())
            .map(IProcessModel::getReleasedProcessModelVersion)
            .filter(Objects::nonNull)
            .filter(pmv -> pmv.getInheritedActivityState() == ActivityState.ACTIVE)
            .map(IWorkflowProcessModelVersion::of);
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskReadAll PERMISSION OR OWNS TaskReadAll@SYSTEM PERMISSION")
  public TaskQueryExecutor getTaskQueryExecutor()
  {
    // The executor is scoped to this context's id and the current workflow language; Secure(this)
    // enforces the TaskReadAll check.
    return new Secure(this) {}.exec(() ->
            TaskQueryExecutor.createContextExecutor(securityContext.getId(), workflowManager.getTaskPersistencyService(),
                    Task.factory(workflowManager), new WorkflowLanguages(this).currentId()));
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseReadAll PERMISSION OR OWNS CaseReadAll@SYSTEM PERMISSION")
  public CaseQueryExecutor getCaseQueryExecutor()
  {
    // Same construction as the task executor, for cases, behind the CaseReadAll check.
    return new Secure(this) {}.exec(() ->
            CaseQueryExecutor.createSecuritySystemExecutor(securityContext.getId(), workflowManager.getCasePersistencyService(),
                    Case.factory(workflowManager), new WorkflowLanguages(this).currentId()));
  }

  @Override
  public IWorkflowEventQueryExecutor getWorkflowEventQueryExecutor()
  {
    // Scoped to this context's id, like the other query executors.
    return WorkflowEventQueryExecutor.createContextExecutor(securityContext.getId(), workflowManager.getWorkflowEventPersistencyService(),
            WorkflowEvent.factory(workflowManager));
  }

  @Override
  public IIntermediateEventQueryExecutor getIntermediateEventQueryExecutor()
  {
    return IntermediateEventQueryExecutor.createContextExecutor(securityContext.getId(), workflowManager.getIntermediateEventPersistencyService(),
            IntermediateEvent.factory(workflowManager));
  }

  @Override
  public IGlobalWorkflowContext getGlobalContext()
  {
    return workflowManager;
  }

  @Override
  public IDocumentService documents()
  {
    // Resolves documents for the current application, not through this context's repository.
    return DocumentServiceFactory.of(IApplication.current());
  }

  @Override
  public BpmSignalService signals()
  {
    return signalService;
  }

  @Override
  public String toString()
  {
    // Both fields are null-checked, so the text stays valid even if a field is null.
    StringBuilder builder = new StringBuilder();
    builder.append("workflowContext: ");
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

  public IApplicationRepository apps()
  {
    return this.apps;
  }

  public WfCtxFilterFactory filterFactory()
  {
    // The single filter factory created with this context at construction.
    return this.filterFactory;
  }
}
