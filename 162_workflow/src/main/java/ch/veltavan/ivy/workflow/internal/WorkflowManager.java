/*
 * Runs the engine's workflow layer as one managed singleton. On start it creates a persistency
 * service in the system database for each workflow data class, and wraps the main ones (cases,
 * tasks, task starts, ends, elements, switch events, workflow events, intermediate events) in
 * client-object children that turn rows into domain objects. It then resets leftover tasks on the
 * master cluster node, gives every security session a workflow session, starts the background jobs
 * and registers the workflow listeners. Workflow contexts are cached per security context and
 * dropped when their security context disappears. Finders, counters and tx() read the fields that
 * doStart fills, so they work only between doStart and doStop.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.java.IJavaConfigurationManager;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentEnumeration;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.ITransactionExecutor;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.ClassPersistencyServiceImplementationFactory;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.internal.context.SecurityContextDeleteEvent;
import ch.veltavan.ivy.security.restricted.event.SecurityMemberDisableEvent;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.IIntermediateEvent;
import ch.veltavan.ivy.workflow.IProcessStartInternal;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.ITaskElement;
import ch.veltavan.ivy.workflow.ITaskEnd;
import ch.veltavan.ivy.workflow.ITaskStart;
import ch.veltavan.ivy.workflow.ITaskSwitchEvent;
import ch.veltavan.ivy.workflow.IWorkflowEvent;
import ch.veltavan.ivy.workflow.IWorkflowListener;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.WorkflowChangeEvent;
import ch.veltavan.ivy.workflow.internal.caze.Case;
import ch.veltavan.ivy.workflow.internal.caze.businesscase.WrongBusinessCaseStateHealer;
import ch.veltavan.ivy.workflow.internal.data.BusinessCaseDataData;
import ch.veltavan.ivy.workflow.internal.data.CaseCustomNumberFieldData;
import ch.veltavan.ivy.workflow.internal.data.CaseCustomStringFieldData;
import ch.veltavan.ivy.workflow.internal.data.CaseCustomTextFieldData;
import ch.veltavan.ivy.workflow.internal.data.CaseCustomTimestampFieldData;
import ch.veltavan.ivy.workflow.internal.data.EventLogCaseHistoryData;
import ch.veltavan.ivy.workflow.internal.eventlog.EventLogCaseHistory;
import ch.veltavan.ivy.workflow.internal.data.CaseData;
import ch.veltavan.ivy.workflow.internal.data.CaseLocalizedData;
import ch.veltavan.ivy.workflow.internal.data.CaseNoteData;
import ch.veltavan.ivy.workflow.internal.data.IntermediateEventData;
import ch.veltavan.ivy.workflow.internal.data.IntermediateEventDataData;
import ch.veltavan.ivy.workflow.internal.data.NoteData;
import ch.veltavan.ivy.workflow.internal.data.SignalEventData;
import ch.veltavan.ivy.workflow.internal.data.SignalEventDataData;
import ch.veltavan.ivy.workflow.internal.data.SignaledTaskData;
import ch.veltavan.ivy.workflow.internal.data.StartTaskDataData;
import ch.veltavan.ivy.workflow.internal.data.TaskBoundarySignalEventReceiverData;
import ch.veltavan.ivy.workflow.internal.data.TaskCustomNumberFieldData;
import ch.veltavan.ivy.workflow.internal.data.TaskCustomStringFieldData;
import ch.veltavan.ivy.workflow.internal.data.TaskCustomTextFieldData;
import ch.veltavan.ivy.workflow.internal.data.TaskCustomTimestampFieldData;
import ch.veltavan.ivy.workflow.internal.data.TaskData;
import ch.veltavan.ivy.workflow.internal.data.TaskDataData;
import ch.veltavan.ivy.workflow.internal.data.TaskElementData;
import ch.veltavan.ivy.workflow.internal.data.TaskEndData;
import ch.veltavan.ivy.workflow.internal.data.TaskLocalizedData;
import ch.veltavan.ivy.workflow.internal.data.TaskLocationData;
import ch.veltavan.ivy.workflow.internal.data.TaskNoteData;
import ch.veltavan.ivy.workflow.internal.data.TaskResponsibleData;
import ch.veltavan.ivy.workflow.internal.data.TaskStartData;
import ch.veltavan.ivy.workflow.internal.data.TaskSwitchEventData;
import ch.veltavan.ivy.workflow.internal.data.WorkflowEventData;
import ch.veltavan.ivy.workflow.internal.db.DbBusinessCaseDataData;
import ch.veltavan.ivy.workflow.internal.db.DbCaseCustomNumberFieldData;
import ch.veltavan.ivy.workflow.internal.db.DbCaseCustomStringFieldData;
import ch.veltavan.ivy.workflow.internal.db.DbCaseCustomTextFieldData;
import ch.veltavan.ivy.workflow.internal.db.DbCaseCustomTimestampFieldData;
import ch.veltavan.ivy.workflow.internal.db.DbCaseData;
import ch.veltavan.ivy.workflow.internal.db.DbCaseLocalizedData;
import ch.veltavan.ivy.workflow.internal.db.DbCaseNoteData;
import ch.veltavan.ivy.workflow.internal.db.DbIntermediateEventData;
import ch.veltavan.ivy.workflow.internal.db.DbIntermediateEventDataData;
import ch.veltavan.ivy.workflow.internal.db.DbNoteData;
import ch.veltavan.ivy.workflow.internal.db.DbSignalEventData;
import ch.veltavan.ivy.workflow.internal.db.DbSignalEventDataData;
import ch.veltavan.ivy.workflow.internal.db.DbSignaledTaskData;
import ch.veltavan.ivy.workflow.internal.db.DbStartTaskDataData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskBoundarySignalEventReceiverData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskCustomNumberFieldData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskCustomStringFieldData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskCustomTextFieldData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskCustomTimestampFieldData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskDataData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskElementData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskEndData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskLocalizedData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskLocationData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskNoteData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskResponsibleData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskStartData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskSwitchEventData;
import ch.veltavan.ivy.workflow.internal.db.DbWorkflowEventData;
import ch.veltavan.ivy.workflow.internal.element.TaskElement;
import ch.veltavan.ivy.workflow.internal.element.TaskEnd;
import ch.veltavan.ivy.workflow.internal.element.TaskStart;
import ch.veltavan.ivy.workflow.internal.localized.WorkflowLanguageListener;
import ch.veltavan.ivy.workflow.internal.notification.NewTaskAssignmentListener;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.internal.process.data.cache.SessionProcessDataCache;
import ch.veltavan.ivy.workflow.internal.process.data.cache.UnusedProcessDataCacheRemover;
import ch.veltavan.ivy.workflow.internal.query.CaseQueryExecutor;
import ch.veltavan.ivy.workflow.internal.query.TaskQueryExecutor;
import ch.veltavan.ivy.workflow.internal.query.filter.TaskFilterFactory;
import ch.veltavan.ivy.workflow.restricted.di.TaskContext;
import ch.veltavan.ivy.workflow.restricted.localized.WorkflowLanguages;
import ch.veltavan.log.Logger;
import ch.veltavan.util.context.ThreadContextClassLoaderContext;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MBean;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.engio.mbassy.listener.Handler;

/**
 * The MBean annotation publishes the MAttribute-marked getter, countWorkingTasks, as a JMX
 * attribute under the given object name; StartAfter names the two configuration managers this one
 * depends on.
 */
@Singleton
@StartAfter({IJavaConfigurationManager.class, IApplicationConfigurationManager.class})
@MBean(value = "ivy Engine:type=Workflow Manager", description = "Provides information about workflow tasks.")
public class WorkflowManager extends AbstractManager implements IWorkflowManager {

  private final IApplicationConfigurationManager applicationConfigurationManager;
  private final IApplicationRepository apps;
  private final ISecurityManager securityManager;
  private final ISystemDatabasePersistencyService persistencyService;
  // Replaced by a fresh instance on every doStart, so it is null until the first start; doStop and
  // executeWorkflowJob both dereference it.
  private TaskExpirerAndTimouter workflowJob;
  @Inject
  private WrongBusinessCaseStateHealer wrongBusinessCaseStateJob;
  // Built once with the manager, so the same job instance is started by each doStart and stopped
  // by each doStop.
  private final UnusedProcessDataCacheRemover removeUnusedProcessDataCacheJob = new UnusedProcessDataCacheRemover();
  // The one extension instance registered with the security manager in doStart; doStop removes
  // this same object.
  private final SessionExtension sessionExtension;
  // Keyed by security context rather than application. A concurrent map lets getWorkflowContext
  // run from many threads; entries are removed by cleanupWorkflowContexts and the map is cleared
  // in doStop.
  private final Map<ISecurityContext, WorkflowContext> workflowContexts = new ConcurrentHashMap<>();

  private IClassPersistencyService<TaskData> taskPersistencyService;
  // The three listeners are kept so that destroyPersistencyServices can unregister the exact
  // instances it registered.
  private ClassPersistencyServiceListener taskPersistencyServiceListener;
  private ClassPersistencyServiceListener casePersistencyServiceListener;
  private ClassPersistencyServiceListener workflowEventPersistencyServiceListener;

  private IClassPersistencyService<CaseData> casePersistencyService;

  // All of these stay null until createServicesWithCorrectContextClassLoader runs, so their
  // getters return null before the first start.
  private IClassPersistencyService<WorkflowEventData> workflowEventPersistencyService;
  private IClassPersistencyService<TaskStartData> taskStartPersistencyService;
  private IClassPersistencyService<TaskEndData> taskEndPersistencyService;
  private IClassPersistencyService<TaskElementData> taskElementPersistencyService;
  private IClassPersistencyService<TaskSwitchEventData> taskSwitchEventPersistencyService;
  private IClassPersistencyService<TaskLocationData> taskLocationPersistencyService;
  private IClassPersistencyService<TaskBoundarySignalEventReceiverData> taskBoundarySignalEventReceiverPersistencyService;
  private IClassPersistencyService<SignalEventData> signalEventPersistencyService;
  private IClassPersistencyService<SignalEventDataData> signalEventDataPersistencyService;
  private IClassPersistencyService<SignaledTaskData> signaledTaskPersistencyService;
  private IClassPersistencyService<StartTaskDataData> startTaskDataPersistencyService;
  private IClassPersistencyService<TaskDataData> taskDataPersistencyService;
  private IClassPersistencyService<TaskResponsibleData> taskResponsibleDataPersistencyService;
  private IClassPersistencyService<CaseNoteData> caseNotePersistencyService;
  private IClassPersistencyService<NoteData> notePersistencyService;
  private IClassPersistencyService<TaskNoteData> taskNotePersistencyService;
  private IClassPersistencyService<IntermediateEventData> intermediateEventPersistencyService;
  private IClassPersistencyService<IntermediateEventDataData> intermediateEventDataPersistencyService;

  // Each children object pairs one class persistency service with a factory that wraps rows as
  // client objects; finders cast results to the concrete types given here, for example Task in
  // resetRunningTasks.
  private PersistentClientObjectChildren<CaseData, ICase, Case> cases;
  private PersistentClientObjectChildren<TaskData, ITask, Task> tasks;
  private PersistentClientObjectChildren<TaskStartData, ITaskStart, TaskStart> taskStarts;
  private PersistentClientObjectChildren<TaskEndData, ITaskEnd, TaskEnd> taskEnds;
  private PersistentClientObjectChildren<TaskElementData, ITaskElement, TaskElement> taskElements;
  private PersistentClientObjectChildren<TaskSwitchEventData, ITaskSwitchEvent, TaskSwitchEvent> taskSwitchEvents;
  private PersistentClientObjectChildren<WorkflowEventData, IWorkflowEvent, WorkflowEvent> workflowEvents;
  private PersistentClientObjectChildren<IntermediateEventData, IIntermediateEvent, IntermediateEvent> intermediateEvents;

  // Null whenever the manager is stopped; the null check in doStart uses this to create and
  // register the dispatcher only once per start.
  private IWorkflowListener systemEventWorkflowListener;
  // Guarded by synchronizing on the list itself; readers always work on a copy taken under that
  // lock.
  private final List<IWorkflowListener> workflowListeners = new ArrayList<>();

  private final IClusterManager clusterManager;

  private final static Logger LOGGER = Logger.getPackageLogger(WorkflowManager.class);

  // Used only by getInstance to hand out injected objects to callers that hold the manager.
  @Inject
  private DiInjector injector;
  @Inject private WorkflowLanguageListener languageListener;
  // Created in the constructor and added as a workflow listener in each doStart, then removed
  // again in doStop.
  private final NewTaskAssignmentListener newTaskAssignmentListener;

  // Only stores collaborators and builds the two helpers; no persistency service exists yet, so
  // finders called before doStart fail on null fields.
  @Inject
  public WorkflowManager(
          IApplicationConfigurationManager applicationConfigurationManager,
          IApplicationRepository apps,
          ISecurityManager securityManager,
          ISystemDatabasePersistencyService systemDatabasePersistencyService,
          IClusterManager clusterManager)
  {
    this.applicationConfigurationManager = applicationConfigurationManager;
    this.apps = apps;
    this.securityManager = securityManager;
    persistencyService = systemDatabasePersistencyService;
    this.clusterManager = clusterManager;
    // Both helpers receive this manager but are only registered with the security manager or
    // listener list later, in doStart.
    sessionExtension = new SessionExtension(this);
    this.newTaskAssignmentListener = new NewTaskAssignmentListener(this);
  }

  // The order matters: services must exist before resetRunningTasks and session extension use
  // tasks and workflow contexts, and the jobs and listeners come last so they see a fully built
  // manager.
  protected void doStart() {
    applicationConfigurationManager.setApplicationConfigurationDelegator(
        new ApplicationConfigurationDelegator(this));

    createServices();
    // Depends on createServices having set the tasks field, otherwise tasks.tx() would fail.
    resetRunningTasks();

    extendSecuritySessionsWithWorkflowSessions();

    // A new job is created on every start, so a restart never reuses a stopped job object.
    workflowJob = new TaskExpirerAndTimouter(this);
    workflowJob.start();
    removeUnusedProcessDataCacheJob.start();
    wrongBusinessCaseStateJob.start();
    languageListener.start();

    // The dispatcher is created and added only if none is registered; doStop nulls the field, so
    // the next start adds a fresh one.
    if (systemEventWorkflowListener == null) {
      systemEventWorkflowListener = new WorkflowSystemEventDispatcher(this);
      addWorkflowListener(systemEventWorkflowListener);
    }
    // Added on every start; doStop removes it first, which keeps one registration per start/stop
    // pair.
    addWorkflowListener(newTaskAssignmentListener);
  }

  /**
   * Will create workflow sessions for all existing security sessions. Will also register a session
   * extension to automatically create workflow sessions for new sessions.
   */
  private void extendSecuritySessionsWithWorkflowSessions() {
    // The extension is registered before the loop so that sessions opened from now on get their
    // workflow session through it; the attribute check below skips any existing session that
    // already carries one.
    securityManager.addSessionExtension(sessionExtension);
    for (ISecurityContext context : securityManager.securityContexts().allWithSystem()) {
      for (ISession session : context.sessions().all()) {
        if (session.getAttribute("ch.veltavan.ivy.workflow.internal.WorkflowSession") == null) {
          // getWorkflowContext builds the context lazily, so this loop also fills the context
          // cache for every security context that has sessions.
          getWorkflowContext(context).createSession(session);
        }
      }
    }
    // Signalled only after every existing session has a workflow session attached.
    securityManager.sessionManagementReadyForClusterRequests();
  }

  // Only the master cluster node performs the reset, so in a cluster the same rows are not reset
  // by several nodes at once; other nodes do nothing here.
  private void resetRunningTasks() {
    if (isMasterClusterNode()) {
        // Both passes run in one transaction through the overload below.
        tasks.tx().execute(this::resetRunningTasks);
    }
  }

  // Handles two states in sequence. A task found RESUMED is first sent back to its original state
  // and then reset; a task found CREATED is only reset. The second query runs after the first loop
  // inside the same transaction. The casts hold because tasks was built with Task.factory.
  void resetRunningTasks(IPersistentTransaction tx) {
    List<ITask> runningTasks = tasks.find(tx)
        .withFilter(DbTaskData.COLUMN_STATE, TaskState.RESUMED.intValue())
        .all();
    for (ITask task : runningTasks) {
      new TaskResetter(tx, (Task)task).backToOriginalState().reset();
    }
    runningTasks = tasks.find(tx)
        .withFilter(DbTaskData.COLUMN_STATE, TaskState.CREATED.intValue())
        .all();
    for (ITask task : runningTasks) {
      new TaskResetter(tx, (Task)task).reset();
    }
  }

  // Runs all service creation with the context class loader taken from this class, so persistency
  // code that loads classes through the thread context loader finds the workflow data classes.
  private void createServices() {
    new ThreadContextClassLoaderContext(WorkflowManager.class).runInContext(
            this::createServicesWithCorrectContextClassLoader);
  }

  // Each step starts one or more class persistency services for its Db data classes; subscribing
  // to the event bus comes last, so the security handlers cannot run before tasks exists.
  private void createServicesWithCorrectContextClassLoader() {
    createCaseServices();
    createTaskSwitchEventServices();
    createTaskServices();
    createTaskDataServices();
    createWorkflowEventServices();
    createTaskElementServices();
    createTaskStartServices();
    createTaskEndServices();
    createTaskLocationServices();
    createSignalEventPersistencyService();
    createSignalEventDataPersistencyService();
    createSignaledTaskPersistencyService();
    createTaskBoundarySignalEventPersistencyService();
    createStartTaskDataServices();
    createNoteServices();
    createTaskResponsibleServices();
    createIntermediateEventServices();
    createIntermediateEventDataServices();
    createBusinessCaseDataServices();
    createTaskCustomFieldServices();
    createCaseCustomFieldServices();
    createLocalizedServices();
    subscribeToSecurityMemberEvents();
  }

  private void createTaskStartServices() {
    taskStartPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(
        persistencyService,
            DbTaskStartData.class);
    // Task starts get both a service field and children, so findTaskStart and findProcessStart can
    // return TaskStart objects.
    taskStarts = createClientObjectChildren(taskStartPersistencyService, TaskStart.factory(this));
  }

  private <D extends IPersistentObject, I, C extends I>
  PersistentClientObjectChildren<D, I, C> createClientObjectChildren(
          IClassPersistencyService<D> classPersistencyService,
          IPersistentClientObjectProvider<D, C> provider) {
    return new PersistentClientObjectChildren<>(provider, classPersistencyService, null);
  }

  private void createTaskEndServices() {
    taskEndPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(
        persistencyService,
            DbTaskEndData.class);
    taskEnds = createClientObjectChildren(taskEndPersistencyService, TaskEnd.factory(this));
  }

  // Only a service is kept for task locations, with no children; callers reach it through
  // getTaskLocationPersistencyService.
  private void createTaskLocationServices() {
    taskLocationPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(
        persistencyService,
            DbTaskLocationData.class);
  }

  private void createTaskBoundarySignalEventPersistencyService() {
    taskBoundarySignalEventReceiverPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(
        persistencyService,
            DbTaskBoundarySignalEventReceiverData.class);
  }

  private void createSignaledTaskPersistencyService() {
    signaledTaskPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(
        persistencyService,
            DbSignaledTaskData.class);
  }

  private void createSignalEventPersistencyService() {
    signalEventPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(
        persistencyService,
            DbSignalEventData.class);
  }

  private void createSignalEventDataPersistencyService() {
    signalEventDataPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(
        persistencyService,
            DbSignalEventDataData.class);
  }

  private void createTaskElementServices() {
    taskElementPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(
        persistencyService,
            DbTaskElementData.class);
    taskElements = createClientObjectChildren(taskElementPersistencyService,
        TaskElement.factory(this));
  }

  // No field keeps this service; it is found later by class through the system persistency service
  // and removed in destroyPersistencyServices.
  private void createBusinessCaseDataServices() {
    ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService,
        DbBusinessCaseDataData.class);
  }

  private void createTaskSwitchEventServices() {
    taskSwitchEventPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(
        persistencyService,
            DbTaskSwitchEventData.class);
    taskSwitchEvents = createClientObjectChildren(taskSwitchEventPersistencyService,
        TaskSwitchEvent.factory(this));
  }

  private void createWorkflowEventServices() {
    workflowEventPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(
        persistencyService,
            DbWorkflowEventData.class);
    // Workflow events, cases and tasks are the only three classes with a
    // ClassPersistencyServiceListener, each tagged with the interface type it reports.
    workflowEventPersistencyServiceListener = new ClassPersistencyServiceListener(this,
        IWorkflowEvent.class);
    workflowEventPersistencyService.addClassPeristencyServiceListener(
        workflowEventPersistencyServiceListener);
    workflowEvents = createClientObjectChildren(workflowEventPersistencyService,
        WorkflowEvent.factory(this));
  }

  private void createCaseServices() {
    casePersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(
        persistencyService,
            DbCaseData.class);
    casePersistencyServiceListener = new ClassPersistencyServiceListener(this, ICase.class);
    casePersistencyService.addClassPeristencyServiceListener(casePersistencyServiceListener);
    // Case.factory(this) is also passed again to the case query executor, so both paths build Case
    // objects from the same manager.
    cases = createClientObjectChildren(casePersistencyService, Case.factory(this));
  }

  private void createTaskServices() {
    taskPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(
        persistencyService,
            DbTaskData.class);
    taskPersistencyServiceListener = new ClassPersistencyServiceListener(this, ITask.class);
    taskPersistencyService.addClassPeristencyServiceListener(taskPersistencyServiceListener);
    // The task service doubles as the source of transactions for the whole manager through tx().
    tasks = createClientObjectChildren(taskPersistencyService, Task.factory(this));
  }

  private void createIntermediateEventServices() {
    intermediateEventPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(
        persistencyService,
            DbIntermediateEventData.class);
    intermediateEvents = createClientObjectChildren(intermediateEventPersistencyService,
        IntermediateEvent.factory(this));
  }

  private void createIntermediateEventDataServices() {
    intermediateEventDataPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(
        persistencyService,
            DbIntermediateEventDataData.class);
  }

  // Three separate services: case notes, task notes and the notes themselves.
  private void createNoteServices() {
    caseNotePersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(
        persistencyService,
            DbCaseNoteData.class);
    taskNotePersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(
        persistencyService,
            DbTaskNoteData.class);
    notePersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(
        persistencyService,
            DbNoteData.class);
  }

  private void createTaskDataServices() {
    taskDataPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(
        persistencyService,
            DbTaskDataData.class);
  }

  private void createTaskResponsibleServices() {
    taskResponsibleDataPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(
        persistencyService,
            DbTaskResponsibleData.class);
  }

  private void createStartTaskDataServices() {
    startTaskDataPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(
        persistencyService,
            DbStartTaskDataData.class);
  }

  // One service for each custom field value kind of a task (string, text, number, timestamp);
  // getNumberOfWorkflowObjects looks them up by class when counting.
  private void createTaskCustomFieldServices() {
    ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService,
        DbTaskCustomStringFieldData.class);
    ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService,
        DbTaskCustomTextFieldData.class);
    ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService,
        DbTaskCustomNumberFieldData.class);
    ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService,
        DbTaskCustomTimestampFieldData.class);
  }

  private void createCaseCustomFieldServices() {
    ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService,
        DbCaseCustomStringFieldData.class);
    ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService,
        DbCaseCustomTextFieldData.class);
    ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService,
        DbCaseCustomNumberFieldData.class);
    ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService,
        DbCaseCustomTimestampFieldData.class);
  }

  // Localized data services for tasks and cases; they are not included in the object count below.
  private void createLocalizedServices() {
    ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService,
        DbTaskLocalizedData.class);
    ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService,
        DbCaseLocalizedData.class);
  }

  // Subscribes this object to the global bus, which routes SecurityMemberDisableEvent and
  // SecurityContextDeleteEvent to the two Handler methods; doStop unsubscribes it.
  private void subscribeToSecurityMemberEvents() {
    IEventBus.getInstance().subscribe(this);
  }

  // When a security member is disabled, every task it has PARKED is suspended. The lookup runs
  // outside a transaction and the suspensions then share one transaction. Example: member 42 with
  // two PARKED tasks and one RESUMED task ends with the two parked ones suspended and the resumed
  // one untouched.
  @Handler
  public void onSecurityMemberDisable(SecurityMemberDisableEvent event) {
    var securityMemberId = event.getSecurityMember().getId();

    List<ITask> parkedTasks = tasks.find()
        .withFilter(DbTaskData.COLUMN_STATE, TaskState.PARKED.intValue())
        .withFilter(DbTaskData.COLUMN_WORKER_ID, securityMemberId).all();
    tx().execute(tx -> parkedTasks.forEach(task -> ((Task)task).suspend(tx)));
  }

  // Undoes doStart roughly in reverse: listeners and jobs stop first, then the session extension
  // and event bus, then the persistency services, and finally the cached contexts and process data
  // cache.
  protected void doStop() {
    removeWorkflowListener(newTaskAssignmentListener);
    workflowJob.stop();
    removeUnusedProcessDataCacheJob.stop();
    wrongBusinessCaseStateJob.stop();
    languageListener.stop();

    // Clearing the field lets the next doStart create and add a new dispatcher.
    if (systemEventWorkflowListener != null) {
      removeWorkflowListener(systemEventWorkflowListener);
      systemEventWorkflowListener = null;
    }
    securityManager.removeSessionExtension(sessionExtension);
    // Unsubscribing before the services are destroyed stops the Handler methods from querying
    // services that are about to be removed.
    IEventBus.getInstance().unsubscribe(this);
    destroyPersistencyServices();
    // Cleared so that a restart builds contexts afresh instead of returning ones tied to the
    // stopped services.
    workflowContexts.clear();
    SessionProcessDataCache.cleanup();
  }

  // Listeners are detached before the service references are nulled, since the removal needs the
  // live service. The services are then removed by data interface class, which covers the unnamed
  // business case, custom field and localized services too.
  private void destroyPersistencyServices() {
    taskPersistencyService.removeClassPeristencyServiceListener(taskPersistencyServiceListener);
    taskPersistencyService = null;
    casePersistencyService.removeClassPeristencyServiceListener(casePersistencyServiceListener);
    casePersistencyService = null;
    workflowEventPersistencyService.removeClassPeristencyServiceListener(
        workflowEventPersistencyServiceListener);
    workflowEventPersistencyService = null;
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, TaskData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, CaseData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(
            persistencyService,
            WorkflowEventData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService,
        TaskStartData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService,
        TaskEndData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService,
        TaskElementData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService,
        TaskSwitchEventData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService,
        StartTaskDataData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService,
        TaskDataData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService,
        TaskLocationData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService,
        SignalEventData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService,
        SignalEventDataData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService,
        SignaledTaskData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService,
        TaskBoundarySignalEventReceiverData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService,
        CaseNoteData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService,
        TaskNoteData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService,
        NoteData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService,
        TaskResponsibleData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService,
        IntermediateEventData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService,
        IntermediateEventDataData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService,
        BusinessCaseDataData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService,
        TaskCustomStringFieldData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService,
        TaskCustomTextFieldData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService,
        TaskCustomNumberFieldData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService,
        TaskCustomTimestampFieldData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService,
        CaseCustomStringFieldData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService,
        CaseCustomTextFieldData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService,
        CaseCustomNumberFieldData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService,
        CaseCustomTimestampFieldData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService,
        CaseLocalizedData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService,
        TaskLocalizedData.class);
  }

  @Override
  public WorkflowContext getWorkflowContext(IApplication application) {
    return getWorkflowContext(application.getSecurityContext());
  }

  // A lookup miss builds a candidate and inserts it only if the key is still absent. Example: two
  // threads miss at the same time and both build one; putIfAbsent keeps the first and hands it
  // back to the second, so both callers get the same context.
  @Override
  public WorkflowContext getWorkflowContext(ISecurityContext securityContext) {
    WorkflowContext workflowContext = workflowContexts.get(securityContext);
    if (workflowContext == null) {
      // create a new WorkflowContext for the given security context
      workflowContext = new WorkflowContext(this, securityContext);
      WorkflowContext oldWorkflowContext = workflowContexts.putIfAbsent(securityContext,
          workflowContext);
      if (oldWorkflowContext != null) {
        return oldWorkflowContext;
      }
    }
    return workflowContext;
  }

  // Returns null when no application has the given id, because the tx overload below maps an empty
  // lookup to null.
  @Override
  public WorkflowContext findWorkflowContext(long applicationId) {
    return tx().executeAndGet(tx -> getWorkflowContext(tx, applicationId));
  }

  // Fired on the event bus when a security context is deleted; the cache is rebuilt against the
  // list of current security contexts.
  @Handler
  public void handleCleanupWorkflowContexts(SecurityContextDeleteEvent event){
    cleanupWorkflowContexts();
  }

  // Keys are collected first and removed afterwards. Example: contexts cached for security
  // contexts A, B and the system one, with B deleted, leaves A and the system one, since
  // allWithSystem still lists them.
  void cleanupWorkflowContexts() {
    List<ISecurityContext> activeSecurityContexts = securityManager.securityContexts().allWithSystem();
    List<ISecurityContext> securityContextsToRemove = workflowContexts.keySet().stream()
        .filter(s -> !activeSecurityContexts.contains(s))
        .collect(Collectors.toList());

    for (ISecurityContext securityContext : securityContextsToRemove) {
      workflowContexts.remove(securityContext);
    }
  }

  // Contexts are kept per security context, not per application: a deleted application drops those that are gone.
  void removeWorkflowContext(@SuppressWarnings("unused") Object applicationKey) {
    cleanupWorkflowContexts();
  }

  public ISystemDatabasePersistencyService getPersistencyService() {
    return persistencyService;
  }

  // Reads the case history row by case id in its own transaction and returns null when none
  // exists; the service is looked up by class at call time, not kept in a field.
  public EventLogCaseHistory findEventLogCaseHistory(long caseId) {
    return tx().executeAndGet(tx -> {
      var handle = persistencyService.getClassPersistencyService(EventLogCaseHistoryData.class).read(tx, caseId);
      return handle == null ? null : EventLogCaseHistory.factory(this).getClientObject(handle);
    });
  }

  public IApplicationConfigurationManager getApplicationConfigurationManager() {
    return applicationConfigurationManager;
  }

  public IApplicationRepository apps() {
    return apps;
  }

  public String getName() {
    return "Workflow Manager";
  }

  public PersistentClientObjectChildren<TaskData, ITask, Task> getTasks() {
    return tasks;
  }

  public PersistentClientObjectChildren<CaseData, ICase, Case> getCases() {
    return cases;
  }

  public ISecurityManager getSecurityManager() {
    return securityManager;
  }

  PersistentClientObjectChildren<WorkflowEventData, IWorkflowEvent, WorkflowEvent> getWorkflowEvents() {
    return workflowEvents;
  }

  public IClassPersistencyService<WorkflowEventData> getWorkflowEventPersistencyService() {
    return workflowEventPersistencyService;
  }

  public IClassPersistencyService<IntermediateEventData> getIntermediateEventPersistencyService() {
    return intermediateEventPersistencyService;
  }

  public IClassPersistencyService<TaskData> getTaskPersistencyService() {
    return taskPersistencyService;
  }

  // Returns the case by id with no permission check, unlike findTask(long).
  @Override
  public Case findCase(long caseId) {
    return cases.find().byId(caseId);
  }

  // Looks up by the UUID column; any() yields one match, and no read permission is checked here.
  @Override
  public ICase findCase(String caseId) {
    return cases.find().withFilter(DbCaseData.COLUMN_UUID, caseId).any();
  }

  // The read permission check runs only for a found task; an unknown id returns null without any
  // check.
  @Override
  public Task findTask(long taskId) {
    Task task = tasks.find().byId(taskId);
    if (task != null) {
      task.checkReadPermission();
    }
    return task;
  }

  @Override
  public ITask findTask(String taskId) {
    return tasks.find().withFilter(DbTaskData.COLUMN_UUID, taskId).any();
  }

  // Returns null for an unknown key; otherwise each call wraps the task start in a new
  // ProcessStartInternal.
  public IProcessStartInternal findProcessStart(Object key) {
    TaskStart taskStart = taskStarts.find().byId(key);
    if (taskStart == null) {
      return null;
    }
    return getProcessStart(taskStart);
  }

  @Override
  public WorkflowProcessModelVersion findWorkflowProcessModelVersion(long processModelVersionId) {
    return tx().executeAndGet(tx -> findWorkflowProcessModelVersion(tx, processModelVersionId));
  }

  // Joins the caller's transaction; null when the configuration manager knows no process model
  // version for the key.
  public WorkflowProcessModelVersion findWorkflowProcessModelVersion(IPersistentTransaction tx,
      Object key) {
    IProcessModelVersion pmv = applicationConfigurationManager.getProcessModelVersion(tx, key);
    if (pmv == null) {
      return null;
    }
    return getWorkflowProcessModelVersion(pmv);
  }

  @Override
  public WorkflowProcessModelVersion getWorkflowProcessModelVersion(
          IProcessModelVersion processModelVersion) {
    return WorkflowProcessModelVersion.of(this, processModelVersion);
  }

  public TaskElement findTaskElement(Object key) {
    return taskElements.find().byId(key);
  }

  public PersistentClientObjectChildren<TaskStartData, ITaskStart, TaskStart> getTaskStarts() {
    return taskStarts;
  }

  public ProcessStartInternal getProcessStart(ITaskStart taskStart) {
    return new ProcessStartInternal(taskStart);
  }

  // Uses the caller's transaction for the application lookup; an empty result becomes null instead
  // of a context.
  public WorkflowContext getWorkflowContext(IPersistentTransaction tx, long applicationId) {
    IApplication app = apps.findById(applicationId, tx).orElse(null);
    if (app == null) {
      return null;
    }
    return getWorkflowContext(app);
  }

  public IClassPersistencyService<TaskSwitchEventData> getTaskSwitchEventPersistencyService() {
    return taskSwitchEventPersistencyService;
  }

  public IClassPersistencyService<TaskLocationData> getTaskLocationPersistencyService() {
    return taskLocationPersistencyService;
  }

  public IClassPersistencyService<TaskBoundarySignalEventReceiverData> getTaskBoundarySignalEventReceiverPersistencyService() {
    return taskBoundarySignalEventReceiverPersistencyService;
  }

  public IClassPersistencyService<SignalEventData> getSignalEventPersistencyService() {
    return signalEventPersistencyService;
  }

  public IClassPersistencyService<SignalEventDataData> getSignalEventDataPersistencyService() {
    return signalEventDataPersistencyService;
  }

  public IClassPersistencyService<SignaledTaskData> getSignaledTaskPersistencyService() {
    return signaledTaskPersistencyService;
  }

  // Every manager-level transaction comes from the task service's executor, so this is usable only
  // while taskPersistencyService is set, between doStart and doStop.
  public ITransactionExecutor tx() {
    return taskPersistencyService.tx();
  }

  // The finders that take a transaction join the caller's transaction; those without one let the
  // children open their own.
  public TaskEnd findTaskEnd(IPersistentTransaction tx, Long taskEndId) {
    return taskEnds.find(tx).byId(taskEndId);
  }

  public TaskElement findTaskElement(IPersistentTransaction tx, Object key) {
    return taskElements.find(tx).byId(key);
  }

  public TaskStart findTaskStart(long taskStartId) {
    return taskStarts.find().byId(taskStartId);
  }

  TaskEnd findTaskEnd(Long taskEndId) {
    return taskEnds.find().byId(taskEndId);
  }

  TaskSwitchEvent findTaskSwitchEvent(Long taskSwitchEventId) {
    return taskSwitchEvents.find().byId(taskSwitchEventId);
  }

  public TaskStart findTaskStart(IPersistentTransaction tx, Long taskStartId) {
    return taskStarts.find(tx).byId(taskStartId);
  }

  TaskSwitchEvent findTaskSwitchEvent(IPersistentTransaction tx, Long startTaskSwitchEventId) {
    return taskSwitchEvents.find(tx).byId(startTaskSwitchEventId);
  }

  public IClassPersistencyService<StartTaskDataData> getStartTaskDataPersistencyService() {
    return startTaskDataPersistencyService;
  }

  public IClassPersistencyService<TaskDataData> getTaskDataPersistencyService() {
    return taskDataPersistencyService;
  }

  // Resolves the class loader of the Java configuration belonging to the version's project.
  public ClassLoader getClassLoader(IProcessModelVersion pmv) {
    return IJavaConfiguration.of(pmv.project()).getClassLoader();
  }

  // Delegates to the job created by the latest doStart; before the first start workflowJob is
  // still null.
  public void executeWorkflowJob() {
    workflowJob.execute();
  }

  public void removeUnusedProcessDataFromCache() throws PersistencyException {
    SessionProcessDataCache.removeUnusedProcessDataFromCache();
  }

  public IClassPersistencyService<CaseNoteData> getCaseNotePersistencyService() {
    return caseNotePersistencyService;
  }

  public IClassPersistencyService<TaskResponsibleData> taskResponsibleDataPersistencyService() {
    return taskResponsibleDataPersistencyService;
  }

  public IClassPersistencyService<NoteData> getNotePersistencyService() {
    return notePersistencyService;
  }

  public IClassPersistencyService<TaskNoteData> getTaskNotePersistencyService() {
    return taskNotePersistencyService;
  }

  // Adding and removing lock the list, so they never interleave with the copy taken by
  // workflowListeners().
  @Override
  public void addWorkflowListener(IWorkflowListener listener) {
    synchronized (workflowListeners) {
      workflowListeners.add(listener);
    }
  }

  @Override
  public void removeWorkflowListener(IWorkflowListener listener) {
    synchronized (workflowListeners) {
      workflowListeners.remove(listener);
    }
  }

  // Dispatches over a snapshot, so a listener may add or remove listeners while being called. An
  // exception from one listener is logged with its class name and the remaining listeners still
  // receive the event.
  public void fireWorkflowChangeEvent(WorkflowChangeEvent event) {
    for (IWorkflowListener listener : workflowListeners()) {
      try {
        listener.workflowChanged(event);
      }
      catch (Exception ex) {
        LOGGER.error("Error in workflow listener ''{0}''", ex, listener.getClass().getName());
      }
    }
  }

  // Copy made under the list lock; getWorkflowListeners also returns such a copy, so callers
  // cannot change the registered list.
  private List<IWorkflowListener> workflowListeners() {
    synchronized (workflowListeners) {
      return new ArrayList<>(workflowListeners);
    }
  }

  public PersistentClientObjectChildren<IntermediateEventData, IIntermediateEvent, IntermediateEvent> getIntermediateEvents() {
    return intermediateEvents;
  }

  IClassPersistencyService<IntermediateEventDataData> getIntermediateEventDataPersistencyService() {
    return intermediateEventDataPersistencyService;
  }

  // Sums the row counts of 21 services in one transaction, using a query built with no conditions.
  // The counted set is only these classes; signal, location, responsible, plain note, localized
  // and business case data rows are left out. Example: 10 tasks, 4 cases and 6 other listed rows
  // give 20.
  public long getNumberOfWorkflowObjects() {
    PersistentQuery query = PersistentQuery.newBuilder().toQuery();
    List<IClassPersistencyService<?>> services = Arrays.asList(
        taskPersistencyService,
        casePersistencyService,
        taskElementPersistencyService,
        intermediateEventPersistencyService,
        intermediateEventDataPersistencyService,
        taskEndPersistencyService,
        taskStartPersistencyService,
        taskSwitchEventPersistencyService,
        workflowEventPersistencyService,
        startTaskDataPersistencyService,
        taskDataPersistencyService,
        caseNotePersistencyService,
        taskNotePersistencyService,
        persistencyService.getClassPersistencyService(CaseCustomNumberFieldData.class),
        persistencyService.getClassPersistencyService(CaseCustomStringFieldData.class),
        persistencyService.getClassPersistencyService(CaseCustomTextFieldData.class),
        persistencyService.getClassPersistencyService(CaseCustomTimestampFieldData.class),
        persistencyService.getClassPersistencyService(TaskCustomNumberFieldData.class),
        persistencyService.getClassPersistencyService(TaskCustomStringFieldData.class),
        persistencyService.getClassPersistencyService(TaskCustomTextFieldData.class),
        persistencyService.getClassPersistencyService(TaskCustomTimestampFieldData.class)
    );
    return tasks.tx().executeAndGet(tx -> services.stream()
        .mapToLong(s -> s.count(tx, query))
        .sum());
  }

  // Both current-object getters read thread-bound state, not the database.
  @Override
  public ITask getCurrentTask() {
    return TaskContext.current();
  }

  @Override
  public ICase getCurrentCase() {
    return ICase.current();
  }

  // Pushes onto the task context stack; each push should be paired with popCurrentTask.
  @Override
  public void pushCurrentTask(final ITask task) {
    TaskContext.push(task);
  }

  @Override
  public void popCurrentTask() {
    TaskContext.pop();
  }

  // Clears the thread's task context as a whole, unlike popCurrentTask, which removes one entry.
  public void removeCurrentTask() {
    TaskContext.remove();
  }

  @Override
  public WorkflowEvent findWorkflowEvent(long identifier) {
    return workflowEvents.find().byId(identifier);
  }

  public List<IWorkflowListener> getWorkflowListeners() {
    return workflowListeners();
  }

  // Counts cases in the CREATED or RUNNING states inside a transaction from the case service.
  @Override
  public long countRunningCases() {
    return casePersistencyService.tx().executeAndGet(this::countRunningCases);
  }

  private Long countRunningCases(IPersistentTransaction tx) {
    PersistentQuery.Builder stateFilter = PersistentQuery.newBuilder()
        .in(DbCaseData.COLUMN_STATE, new IPersistentEnumeration[]{CaseState.CREATED, CaseState.RUNNING});
    return casePersistencyService.count(tx, stateFilter.toQuery());
  }

  // Sums working tasks over all security sessions; a session without a workflow session adds
  // nothing. Example: sessions with 2, 0 and 1 working tasks plus one bare session give 3.
  @Override
  @MAttribute(name = "workingTasks", description ="Number of working Tasks over all applications")
  public int countWorkingTasks() {
    int runningTaskCount = 0;
    List<ISession> sessions = securityManager.getSessions();
    for(ISession session: sessions) {
      IWorkflowSession workflowSession = IWorkflowSession.of(session);
      if (workflowSession != null) {
        runningTaskCount += workflowSession.getWorkingTaskCount();
      }
    }
    return runningTaskCount;
  }

  @Override
  public long countRunningTasks() {
    return tx().executeAndGet(this::countRunningTasks);
  }

  // Counts every task whose state is neither DONE nor DESTROYED, so CREATED, RESUMED and PARKED
  // tasks all count.
  private Long countRunningTasks(IPersistentTransaction tx) {
    PersistentQuery.Builder stateFilter = PersistentQuery.newBuilder()
        .not(TaskFilterFactory.stateFilter(TaskState.DONE, TaskState.DESTROYED));
    return taskPersistencyService.count(tx, stateFilter.toQuery());
  }

  // Read anew on every call from the cluster manager's local node, so a change of master is seen
  // at once.
  public boolean isMasterClusterNode() {
    return clusterManager.getLocalClusterNode().isMaster();
  }

  public IClassPersistencyService<CaseData> getCasePersistencyService() {
    return casePersistencyService;
  }

  // Built fresh on each call with the language ids current at that moment; the case executor below
  // does the same.
  @Override
  public TaskQueryExecutor getTaskQueryExecutor() {
    long[] ids = WorkflowLanguages.currentIds(this);
    return TaskQueryExecutor.createGlobalExecutor(taskPersistencyService, Task.factory(this), ids);
  }

  @Override
  public CaseQueryExecutor getCaseQueryExecutor() {
    long[] ids = WorkflowLanguages.currentIds(this);
    return CaseQueryExecutor.createGlobalExecutor(casePersistencyService, Case.factory(this), ids);
  }

  public <T> T getInstance(Class<T> clazz) {
    return injector.getInstance(clazz);
  }

  // Scans only the cached contexts and never creates one, so it returns null for a security
  // context that has no cached workflow context yet.
  public WorkflowContext findWorkflowContextBySecuritySystemId(long securitySystemId) {
    for (Map.Entry<ISecurityContext, WorkflowContext> entry : workflowContexts.entrySet()) {
      ISecurityContext securityContext = entry.getKey();
      WorkflowContext workflowContext = entry.getValue();
      if (securityContext.getId() == securitySystemId) {
        return workflowContext;
      }
    }
    return null;
  }

}
