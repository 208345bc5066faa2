/*
 * Engine-wide singleton that owns the persisted workflow data: cases, tasks, task starts and ends,
 * events, notes, custom fields and localized texts. On start it creates and starts one class
 * persistence service per data class and wraps the main ones in typed client-object collections.
 * On the master cluster node it then resets tasks left RESUMED or CREATED, gives every security
 * session a workflow session, starts its background jobs and registers its workflow listeners;
 * doStop undoes these steps. The finders and counters read through those collections and services,
 * so they only work between doStart and doStop. A concurrent map holds one lazily built
 * WorkflowContext per security context, and a guarded list of listeners receives each fired
 * WorkflowChangeEvent.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.bus.EventBus;
import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.ivy.application.ApplicationManager;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.ApplicationRepository;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.application.project.ProjectRepository;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.java.JavaRuntime;
import ch.veltavan.ivy.java.JavaRuntimeManager;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.ITransactionExecutor;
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
import ch.veltavan.ivy.workflow.internal.data.CaseData;
import ch.veltavan.ivy.workflow.internal.data.CaseLocalizedData;
import ch.veltavan.ivy.workflow.internal.data.CaseNoteData;
import ch.veltavan.ivy.workflow.internal.data.IntermediateEventData;
import ch.veltavan.ivy.workflow.internal.data.IntermediateEventDataData;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.engio.mbassy.listener.Handler;

/**
 * The WorkflowManager provides access to the active workflow data like cases and tasks.
 *
 * @see WorkflowContext
 */
@Singleton
@StartAfter({JavaRuntimeManager.class, ApplicationManager.class})
@MBean(value = "ivy Engine:type=Workflow Manager", description = "Provides information about workflow tasks.")
public class WorkflowManager extends AbstractManager implements IWorkflowManager
{
  private final ApplicationManager applicationManager;
  private final ApplicationRepository apps;
  private final ISecurityManager securityManager;
  // Source of every class persistence service below: each one is created from it in doStart and
  // stopped and removed from it by class in doStop.
  private final ISystemDatabasePersistencyService persistencyService;

  // Built anew and started on each doStart, so it is null before the first start;
  // executeWorkflowJob depends on that.
  private TaskExpirerAndTimouter workflowJob;
  @Inject private WrongBusinessCaseStateHealer wrongBusinessCaseStateJob;
  // Built once with the manager; started in doStart and stopped in doStop, so the same instance is
  // reused across restarts.
  private final UnusedProcessDataCacheRemover removeUnusedProcessDataCacheJob = new UnusedProcessDataCacheRemover();
  // The same instance is registered with the security manager on start and removed on stop, which
  // needs the identical object.
  private final SessionExtension sessionExtension;
  // Keyed by security context and filled lazily by getWorkflowContext. Being concurrent lets
  // session threads, lookups and cleanup touch it at once. Emptied in doStop.
  private final Map<ISecurityContext, WorkflowContext> workflowContexts = new ConcurrentHashMap<>();

  // These services stay null until createServices runs in doStart. The task, case and
  // workflow-event fields are set back to null in destroyPersistencyServices.
  private IClassPersistencyService<TaskData> taskPersistencyService;
  // Kept so the exact listener instances can be detached from their services before those services
  // are stopped.
  private ClassPersistencyServiceListener taskPersistencyServiceListener;
  private ClassPersistencyServiceListener casePersistencyServiceListener;
  private ClassPersistencyServiceListener workflowEventPersistencyServiceListener;
  private IClassPersistencyService<CaseData> casePersistencyService;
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
  private IClassPersistencyService<TaskNoteData> taskNotePersistencyService;
  private IClassPersistencyService<IntermediateEventData> intermediateEventPersistencyService;
  private IClassPersistencyService<IntermediateEventDataData> intermediateEventDataPersistencyService;

  // Typed collections that turn persisted rows into client objects through each class's factory.
  // They back the find and get methods and are built in doStart.
  private PersistentClientObjectChildren<CaseData, ICase, Case> cases;
  private PersistentClientObjectChildren<TaskData, ITask, Task> tasks;
  private PersistentClientObjectChildren<TaskStartData, ITaskStart, TaskStart> taskStarts;
  private PersistentClientObjectChildren<TaskEndData, ITaskEnd, TaskEnd> taskEnds;
  private PersistentClientObjectChildren<TaskElementData, ITaskElement, TaskElement> taskElements;
  private PersistentClientObjectChildren<TaskSwitchEventData, ITaskSwitchEvent, TaskSwitchEvent> taskSwitchEvents;
  private PersistentClientObjectChildren<WorkflowEventData, IWorkflowEvent, WorkflowEvent> workflowEvents;
  private PersistentClientObjectChildren<IntermediateEventData, IIntermediateEvent, IntermediateEvent> intermediateEvents;
  
  // Created only on the first doStart after construction or after a stop; doStop removes it and
  // resets it to null, so a restart registers exactly one dispatcher.
  private IWorkflowListener systemEventWorkflowListener;
  // Guarded by synchronizing on the list itself. Readers work on a copy taken under the lock.
  private final List<IWorkflowListener> workflowListeners = new ArrayList<>();
  private final IClusterManager clusterManager;

  private static final Logger LOGGER = Logger.getPackageLogger(WorkflowManager.class);
  @Inject private DiInjector injector;
  @Inject private WorkflowLanguageListener languageListener;
  // Built once in the constructor so that the instance added in doStart is the one removed in
  // doStop.
  private final NewTaskAssignmentListener newTaskAssignmentListener;

  // Only stores collaborators and builds the two helpers that need this manager. No database or
  // service is touched until doStart.
  @Inject
  public WorkflowManager(ApplicationManager applicationManager,
          ApplicationRepository apps,
          ISecurityManager securityManager,
          ISystemDatabasePersistencyService systemDatabasePersistencyService,
          IClusterManager clusterManager)
  {
    this.applicationManager = applicationManager;
    this.apps = apps;
    this.securityManager = securityManager;
    this.persistencyService = systemDatabasePersistencyService;
    this.clusterManager = clusterManager;
    this.sessionExtension = new SessionExtension(this);
    newTaskAssignmentListener = new NewTaskAssignmentListener(this);
  }

  @Override
  protected void doStart()
  {
    // Registers the case counter with the application manager before any service exists; it holds
    // only a reference to this manager.
    applicationManager.register(new WorkflowCasesCounter(this));
    // Must come first among the workflow steps: resetRunningTasks, the session extension and the
    // jobs all use the services and collections created here.
    createServices();
    // Resetting before the jobs start means the expirer never sees tasks that were left RESUMED or
    // CREATED by a previous run.
    resetRunningTasks();
    extendSecuritySessionsWithWorkflowSessions();
    // Created only now, because its constructor receives a manager whose services are already in
    // place.
    workflowJob = new TaskExpirerAndTimouter(this);
    workflowJob.start();
    removeUnusedProcessDataCacheJob.start();
    wrongBusinessCaseStateJob.start();
    languageListener.start();

    // The null check keeps a second dispatcher from being added if doStart runs while one is still
    // registered.
    if (systemEventWorkflowListener == null)
    {
      systemEventWorkflowListener = new WorkflowSystemEventDispatcher(this);
      addWorkflowListener(systemEventWorkflowListener);
    }
    addWorkflowListener(newTaskAssignmentListener);
  }

  // Registers the extension first so new sessions get a workflow session automatically. It then
  // covers the sessions that already exist in every security context, including the system one.
  private void extendSecuritySessionsWithWorkflowSessions()
  {
    securityManager.addSessionExtension(sessionExtension);
    for(ISecurityContext context : securityManager.securityContexts().allWithSystem())
    {
      for(ISession session : context.sessions().all())
      {
        // A session that already carries this attribute has a workflow session. Skipping it avoids
        // creating a second one, for example when a session was opened between the registration
        // above and this loop.
        if (session.getAttribute("ch.veltavan.ivy.workflow.internal.WorkflowSession") == null)
        {
          getWorkflowContext(context).createSession(session);
        }
      }
    }
    // Called last, so cluster requests for sessions only arrive once every existing session has
    // its workflow session.
    securityManager.sessionManagementReadyForClusterRequests();
  }

  // Only the master node resets tasks, so several cluster nodes don't reset the same rows. All
  // resets run in one transaction.
  private void resetRunningTasks()
  {
    if (isMasterClusterNode())
    {
      tasks.tx().execute(this::resetRunningTasks);
    }
  }

  // Makes two passes in the given transaction. Tasks in RESUMED are first moved back to their
  // original state and then reset. Tasks in CREATED are only reset. For example, a task that was
  // being worked on when the engine stopped is found in the first pass. The list variable is
  // reused for the second query.
  void resetRunningTasks(IPersistentTransaction tx)
  {
    List<ITask> runningTasks = tasks.find(tx).withFilter(DbTaskData.COLUMN_STATE, TaskState.RESUMED.intValue()).all();
    for (ITask task : runningTasks)
    {
      new TaskResetter(tx, (Task) task).backToOriginalState().reset();
    }

    runningTasks = tasks.find(tx).withFilter(DbTaskData.COLUMN_STATE, TaskState.CREATED.intValue()).all();
    for (ITask task : runningTasks)
    {
      new TaskResetter(tx, (Task) task).reset();
    }
  }

  // Runs the whole creation sequence with the context class loader taken from
  // WorkflowManager.class, as the target method's name says it needs.
  private void createServices()
  {
    new ThreadContextClassLoaderContext(WorkflowManager.class).runInContext(this::createServicesWithCorrectContextClassLoader);
  }

  // Creates and starts one persistence service per Db data class. The event-bus subscription comes
  // last because onSecurityMemberDisable queries the task collection, which must exist by then.
  private void createServicesWithCorrectContextClassLoader()
  {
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

  private void createTaskStartServices()
  {
    taskStartPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService,
            DbTaskStartData.class);
    // The task start collection backs findProcessStart, findTaskStart and getTaskStarts.
    taskStarts = createClientObjectChildren(taskStartPersistencyService, TaskStart.factory(this));
  }

  // Builds a typed collection from a class service and a factory; the third constructor argument
  // is passed as null. C must extend I, so objects the factory creates are exposed through the
  // interface type.
  private <D extends IPersistentObject, I, C extends I> PersistentClientObjectChildren<D, I, C>
          createClientObjectChildren(IClassPersistencyService<D> classPersistencyService,
                  IPersistentClientObjectProvider<D, C> provider)
  {
    return new PersistentClientObjectChildren<>(provider, classPersistencyService, null);
  }

  private void createTaskEndServices()
  {
    taskEndPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService,
            DbTaskEndData.class);
    taskEnds = createClientObjectChildren(taskEndPersistencyService, TaskEnd.factory(this));
  }

  // No client collection is built for task locations; callers get only the raw service through its
  // getter.
  private void createTaskLocationServices()
  {
    taskLocationPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService,
            DbTaskLocationData.class);
  }

  private void createTaskBoundarySignalEventPersistencyService()
  {
    taskBoundarySignalEventReceiverPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService,
            DbTaskBoundarySignalEventReceiverData.class);
  }

  private void createSignaledTaskPersistencyService()
  {
    signaledTaskPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService,
            DbSignaledTaskData.class);
  }

  private void createSignalEventPersistencyService()
  {
    signalEventPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService,
            DbSignalEventData.class);
  }

  private void createSignalEventDataPersistencyService()
  {
    signalEventDataPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService,
            DbSignalEventDataData.class);
  }

  private void createTaskElementServices()
  {
    taskElementPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService,
            DbTaskElementData.class);
    taskElements = createClientObjectChildren(taskElementPersistencyService, TaskElement.factory(this));
  }

  // No reference is kept for this service. It is removed by class in destroyPersistencyServices.
  private void createBusinessCaseDataServices()
  {
    ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService, DbBusinessCaseDataData.class);
  }

  private void createTaskSwitchEventServices()
  {
    taskSwitchEventPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService,
            DbTaskSwitchEventData.class);

    // Backs both findTaskSwitchEvent variants.
    taskSwitchEvents = createClientObjectChildren(taskSwitchEventPersistencyService, TaskSwitchEvent.factory(this));
  }

  private void createWorkflowEventServices()
  {
    workflowEventPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService,
            DbWorkflowEventData.class);
    // Only the workflow-event, case and task services get a ClassPersistencyServiceListener, each
    // tagged with the interface type its objects are exposed as.
    workflowEventPersistencyServiceListener = new ClassPersistencyServiceListener(this, IWorkflowEvent.class);
    workflowEventPersistencyService.addClassPeristencyServiceListener(workflowEventPersistencyServiceListener);
    workflowEvents = createClientObjectChildren(workflowEventPersistencyService, WorkflowEvent.factory(this));
  }

  private void createCaseServices()
  {
    // Case services are created first in createServicesWithCorrectContextClassLoader.
    casePersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService, DbCaseData.class);
    casePersistencyServiceListener = new ClassPersistencyServiceListener(this, ICase.class);
    casePersistencyService.addClassPeristencyServiceListener(casePersistencyServiceListener);
    cases = createClientObjectChildren(casePersistencyService, Case.factory(this));
  }

  private void createTaskServices()
  {
    // This service also supplies the transaction executor returned by tx(), so it must exist
    // before any tx() call.
    taskPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService, DbTaskData.class);
    taskPersistencyServiceListener = new ClassPersistencyServiceListener(this, ITask.class);
    taskPersistencyService.addClassPeristencyServiceListener(taskPersistencyServiceListener);
    tasks = createClientObjectChildren(taskPersistencyService, Task.factory(this));
  }

  private void createIntermediateEventServices()
  {
    intermediateEventPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService,
            DbIntermediateEventData.class);
    // Intermediate events get a typed collection; their attached data below has only a raw
    // service.
    intermediateEvents = createClientObjectChildren(intermediateEventPersistencyService, IntermediateEvent.factory(this));
  }

  private void createIntermediateEventDataServices()
  {
    intermediateEventDataPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService,
            DbIntermediateEventDataData.class);
  }

  private void createNoteServices()
  {
    caseNotePersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService,
            DbCaseNoteData.class);
    taskNotePersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService,
            DbTaskNoteData.class);
  }

  private void createTaskDataServices()
  {
    taskDataPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService,
            DbTaskDataData.class);
  }

  private void createTaskResponsibleServices()
  {
    taskResponsibleDataPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService,
            DbTaskResponsibleData.class);
  }

  private void createStartTaskDataServices()
  {
    startTaskDataPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService,
            DbStartTaskDataData.class);
  }

  // As with business case data, no references are kept. getNumberOfWorkflowObjects looks these
  // services up again by class through persistencyService.
  private void createTaskCustomFieldServices()
  {
    ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService, DbTaskCustomStringFieldData.class);
    ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService, DbTaskCustomTextFieldData.class);
    ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService, DbTaskCustomNumberFieldData.class);
    ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService, DbTaskCustomTimestampFieldData.class);
  }

  private void createCaseCustomFieldServices()
  {
    ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService, DbCaseCustomStringFieldData.class);
    ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService, DbCaseCustomTextFieldData.class);
    ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService, DbCaseCustomNumberFieldData.class);
    ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService, DbCaseCustomTimestampFieldData.class);
  }

  private void createLocalizedServices()
  {
    ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService, DbTaskLocalizedData.class);
    ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService, DbCaseLocalizedData.class);
  }

  // Makes the @Handler methods of this manager receive security events from the global bus until
  // doStop unsubscribes it.
  private void subscribeToSecurityMemberEvents()
  {
    EventBus.instance().subscribe(this);
  }

  // Looks up the tasks in PARKED state whose worker id is the disabled member's id, outside any
  // transaction. It then suspends each of them in one transaction. If none match, the transaction
  // runs over an empty list and changes nothing.
  @Handler
  public void onSecurityMemberDisable(SecurityMemberDisableEvent event)
  {
    String securityMemberId = event.getSecurityMember().getId();
    List<ITask> parkedTasks = tasks.find()
            .withFilter(DbTaskData.COLUMN_STATE, TaskState.PARKED)
            .withFilter(DbTaskData.COLUMN_WORKER_ID, securityMemberId)
            .all();
    tx().execute((t) -> parkedTasks
            .forEach(task -> ((Task)task).suspend(t)));
  }

  // Reverses doStart. The assignment listener goes first so no assignment notifications fire while
  // jobs shut down. The event bus is unsubscribed before the services are destroyed, so a late
  // security event no longer reaches handlers that query them. The context map and the session
  // process data cache are emptied last.
  @Override
  protected void doStop()
  {
    removeWorkflowListener(newTaskAssignmentListener);

    // Assumes doStart ran; workflowJob is only assigned there.
    workflowJob.stop();
    removeUnusedProcessDataCacheJob.stop();
    wrongBusinessCaseStateJob.stop();
    languageListener.stop();

    // After this the field is null, so the next doStart creates and registers a fresh dispatcher.
    if (systemEventWorkflowListener != null)
    {
      removeWorkflowListener(systemEventWorkflowListener);
      systemEventWorkflowListener = null;
    }

    securityManager.removeSessionExtension(sessionExtension);

    EventBus.instance().unsubscribe(this);
    destroyPersistencyServices();
    workflowContexts.clear();
    SessionProcessDataCache.cleanup();
  }

  // Detaches the three listeners while their services are still reachable, then drops those
  // references. Afterwards each data class is stopped and removed from the system database service
  // by its data class.
  private void destroyPersistencyServices()
  {
    taskPersistencyService.removeClassPeristencyServiceListener(taskPersistencyServiceListener);
    taskPersistencyService = null;

    casePersistencyService.removeClassPeristencyServiceListener(casePersistencyServiceListener);
    casePersistencyService = null;

    workflowEventPersistencyService.removeClassPeristencyServiceListener(workflowEventPersistencyServiceListener);
    workflowEventPersistencyService = null;

    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, TaskData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, CaseData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, WorkflowEventData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, TaskStartData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, TaskEndData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, TaskElementData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, TaskSwitchEventData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, StartTaskDataData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, TaskDataData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, TaskLocationData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, SignalEventData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, SignalEventDataData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, SignaledTaskData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, TaskBoundarySignalEventReceiverData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, CaseNoteData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, TaskNoteData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, TaskResponsibleData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, IntermediateEventData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, IntermediateEventDataData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, BusinessCaseDataData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, TaskCustomStringFieldData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, TaskCustomTextFieldData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, TaskCustomNumberFieldData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, TaskCustomTimestampFieldData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, CaseCustomStringFieldData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, CaseCustomTextFieldData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, CaseCustomNumberFieldData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, CaseCustomTimestampFieldData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, CaseLocalizedData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, TaskLocalizedData.class);
  }

  /**
   * Returns the workflow context to this application.
   *
   * @return a workflow context
   */
  @Override
  public WorkflowContext getWorkflowContext(Application application)
  {
    return getWorkflowContext(application.securityContext());
  }

  /**
   * Gets the workflow context to the given security context.
   *
   * @param securityContext the security system
   * @return a workflow context
   */
  @Override
  public WorkflowContext getWorkflowContext(ISecurityContext securityContext)
  {
    WorkflowContext workflowContext = workflowContexts.get(securityContext);
    if (null == workflowContext)
    {
      workflowContext = new WorkflowContext(this, securityContext);
      WorkflowContext oldWorkflowContext = workflowContexts.putIfAbsent(securityContext, workflowContext);
      if (null != oldWorkflowContext)
      {
        return oldWorkflowContext;
      }
    }
    return workflowContext;
  }

  // Resolves the id as an application id; returns null when no application has that id.
  @Override
  public WorkflowContext findWorkflowContext(long appId)
  {
    return getWorkflowContext(appId);
  }

  /**
   * Cleanup all WorkflowContext that's security context was deleted.
   */
  @Handler
  public void handleCleanupWorkflowContexts(SecurityContextDeleteEvent event)
  {
    cleanupWorkflowContexts();
  }

  // Collects the stale keys first and then removes them, so the map is not changed while its key
  // stream is being read. A key counts as active when the list of all contexts, including the
  // system one, contains it.
  void cleanupWorkflowContexts()
  {
    List<ISecurityContext> activeSecurityContexts = securityManager.securityContexts().allWithSystem();
    List<ISecurityContext> securityContextsToRemove = workflowContexts.keySet().stream().filter(s -> !activeSecurityContexts.contains(s)).collect(Collectors.toList());

    for (ISecurityContext securityContext : securityContextsToRemove)
    {
      workflowContexts.remove(securityContext);
    }
  }

  public ISystemDatabasePersistencyService getPersistencyService()
  {
    return persistencyService;
  }

  @Override
  public String getName()
  {
    return "Workflow Manager";
  }

  public PersistentClientObjectChildren<TaskData, ITask, Task> getTasks()
  {
    return tasks;
  }

  public PersistentClientObjectChildren<CaseData, ICase, Case> getCases()
  {
    return cases;
  }

  public ISecurityManager getSecurityManager()
  {
    return securityManager;
  }

  PersistentClientObjectChildren<WorkflowEventData, IWorkflowEvent, WorkflowEvent> getWorkflowEvents()
  {
    return workflowEvents;
  }

  public IClassPersistencyService<WorkflowEventData> getWorkflowEventPersistencyService()
  {
    return workflowEventPersistencyService;
  }

  public IClassPersistencyService<IntermediateEventData> getIntermediateEventPersistencyService()
  {
    return intermediateEventPersistencyService;
  }

  public IClassPersistencyService<TaskData> getTaskPersistencyService()
  {
    return taskPersistencyService;
  }

  // Unlike findTask(long), no read permission check is made here.
  @Override
  public Case findCase(long caseId)
  {
    return cases.find().byId(caseId);
  }

  // Looks the case up by its UUID column rather than by its numeric id.
  @Override
  public ICase findCase(String caseId)
  {
    return cases.find().withFilter(DbCaseData.COLUMN_UUID, caseId).any();
  }

  // The permission check runs only when a task was found; a missing id returns null without any
  // check.
  @Override
  public Task findTask(long taskId)
  {
    Task task = tasks.find().byId(taskId);
    if (task != null)
    {
      task.checkReadPermission();
    }
    return task;
  }

  @Override
  public ITask findTask(String taskId)
  {
    // Looks the task up by its UUID column. No permission check is made, unlike the numeric
    // overload.
    return tasks.find().withFilter(DbTaskData.COLUMN_UUID, taskId).any();
  }

  // Returns null when no task start has the key. Otherwise each call wraps the task start in a new
  // ProcessStartInternal.
  public IProcessStartInternal findProcessStart(Object key)
  {
    TaskStart taskStart = taskStarts.find().byId(key);
    if (taskStart == null)
    {
      return null;
    }
    return getProcessStart(taskStart);
  }

  /**
   * Find the workflow process model version for a process model version.
   *
   * @param projectId the process model version id
   * @return the workflow process model version
   */
  @Override
  public WorkflowProcessModelVersion findWorkflowProcessModelVersion(long projectId)
  {
    Project project = ProjectRepository.instance().findById(projectId);
    if (project == null)
    {
      return null;
    }
    return getWorkflowProcessModelVersion(project);
  }

  /**
   * Get the workflow process model version for a process model version.
   *
   * @param project the process model version
   * @return the workflow process model version
   */
  @Override
  public WorkflowProcessModelVersion getWorkflowProcessModelVersion(Project project)
  {
    return WorkflowProcessModelVersion.of(this, project);
  }

  public TaskElement findTaskElement(Object key)
  {
    return taskElements.find().byId(key);
  }

  public PersistentClientObjectChildren<TaskStartData, ITaskStart, TaskStart> getTaskStarts()
  {
    return taskStarts;
  }

  // Creates a new wrapper on every call; no instance is cached.
  public ProcessStartInternal getProcessStart(ITaskStart taskStart)
  {
    return new ProcessStartInternal(taskStart);
  }

  // Returns null when the repository has no application with the id.
  public WorkflowContext getWorkflowContext(long appId)
  {
    return apps.findById(appId).map(this::getWorkflowContext).orElse(null);
  }

  public IClassPersistencyService<TaskSwitchEventData> getTaskSwitchEventPersistencyService()
  {
    return taskSwitchEventPersistencyService;
  }

  public IClassPersistencyService<TaskLocationData> getTaskLocationPersistencyService()
  {
    return taskLocationPersistencyService;
  }

  public IClassPersistencyService<TaskBoundarySignalEventReceiverData> getTaskBoundarySignalEventReceiverPersistencyService()
  {
    return taskBoundarySignalEventReceiverPersistencyService;
  }

  public IClassPersistencyService<SignalEventData> getSignalEventPersistencyService()
  {
    return signalEventPersistencyService;
  }

  public IClassPersistencyService<SignalEventDataData> getSignalEventDataPersistencyService()
  {
    return signalEventDataPersistencyService;
  }

  public IClassPersistencyService<SignaledTaskData> getSignaledTaskPersistencyService()
  {
    return signaledTaskPersistencyService;
  }

  // All workflow transactions opened through this manager share the task service's executor, so
  // this works only while that service is set.
  public ITransactionExecutor tx()
  {
    return taskPersistencyService.tx();
  }

  // The overloads taking a transaction read inside the caller's transaction. Those without one
  // read through the collection's own lookup.
  public TaskEnd findTaskEnd(IPersistentTransaction tx, Long taskEndId)
  {
    return taskEnds.find(tx).byId(taskEndId);
  }

  public TaskElement findTaskElement(IPersistentTransaction tx, Object key)
  {
    return taskElements.find(tx).byId(key);
  }

  public TaskStart findTaskStart(long taskStartId)
  {
    return taskStarts.find().byId(taskStartId);
  }

  TaskEnd findTaskEnd(Long taskEndId)
  {
    return taskEnds.find().byId(taskEndId);
  }

  TaskSwitchEvent findTaskSwitchEvent(Long taskSwitchEventId)
  {
    return taskSwitchEvents.find().byId(taskSwitchEventId);
  }

  public TaskStart findTaskStart(IPersistentTransaction tx, Long taskStartId)
  {
    return taskStarts.find(tx).byId(taskStartId);
  }

  TaskSwitchEvent findTaskSwitchEvent(IPersistentTransaction tx, Long startTaskSwitchEventId)
  {
    return taskSwitchEvents.find(tx).byId(startTaskSwitchEventId);
  }

  public IClassPersistencyService<StartTaskDataData> getStartTaskDataPersistencyService()
  {
    return startTaskDataPersistencyService;
  }

  public IClassPersistencyService<TaskDataData> getTaskDataPersistencyService()
  {
    return taskDataPersistencyService;
  }

  // The class loader comes from the project's Java runtime, so classes of that project's model
  // resolve through it.
  public ClassLoader getClassLoader(Project pmv)
  {
    return JavaRuntime.of(pmv.model()).getClassLoader();
  }

  // Runs one pass of the expiry and timeout job on the caller's thread. This requires a prior
  // doStart.
  public void executeWorkflowJob()
  {
    workflowJob.execute();
  }

  public IClassPersistencyService<CaseNoteData> getCaseNotePersistencyService()
  {
    return caseNotePersistencyService;
  }

  public IClassPersistencyService<TaskResponsibleData> taskResponsibleDataPersistencyService()
  {
    return this.taskResponsibleDataPersistencyService;
  }

  public IClassPersistencyService<TaskNoteData> getTaskNotePersistencyService()
  {
    return taskNotePersistencyService;
  }

  // Synchronizes on the list, the same lock used by remove and by the copy in workflowListeners.
  @Override
  public void addWorkflowListener(IWorkflowListener listener)
  {
    synchronized (workflowListeners)
    {
      workflowListeners.add(listener);
    }
  }

  @Override
  public void removeWorkflowListener(IWorkflowListener listener)
  {
    synchronized (workflowListeners)
    {
      workflowListeners.remove(listener);
    }
  }

  // Iterates a copy, so a listener may add or remove listeners during dispatch without breaking
  // the loop, and no lock is held while listeners run. A listener that throws is logged, and the
  // remaining ones are still called. For example, with three listeners where the second fails, the
  // first and third still get the event.
  public void fireWorkflowChangeEvent(WorkflowChangeEvent event)
  {
    for (IWorkflowListener listener : workflowListeners())
    {
      try
      {
        listener.workflowChanged(event);
      }
      catch (Exception ex)
      {
        LOGGER.error("Error in workflow listener ''{0}''", ex, listener.getClass().getName());
      }
    }
  }

  // Copies under the lock so callers get a snapshot that later adds or removes do not change.
  private List<IWorkflowListener> workflowListeners()
  {
    synchronized (workflowListeners)
    {
      return new ArrayList<>(workflowListeners);
    }
  }

  public PersistentClientObjectChildren<IntermediateEventData , IIntermediateEvent , IntermediateEvent> getIntermediateEvents()
  {
    return intermediateEvents;
  }

  IClassPersistencyService<IntermediateEventDataData> getIntermediateEventDataPersistencyService()
  {
    return intermediateEventDataPersistencyService;
  }

  // Counts every row of 21 workflow data classes in one transaction, using an empty query with no
  // filter, and returns the sum. That is 13 held services plus 8 custom field services looked up
  // by class. For example, 10 tasks, 2 cases and no other rows give 12.
  public long getNumberOfWorkflowObjects()
  {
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
      persistencyService.getClassPersistencyService(TaskCustomTimestampFieldData.class));

    // The cast is needed because the executor hands back the lambda's result untyped.
    return (Long)tasks.tx().executeAndGet(tx -> services.stream().mapToLong(s -> s.count(tx, query)).sum());
  }

  // The current task and case come from thread-bound context, not from the database.
  @Override
  public ITask getCurrentTask()
  {
    return TaskContext.current();
  }

  @Override
  public ICase getCurrentCase()
  {
    return ICase.current();
  }

  // Pushes onto the thread's task context. Each push must be matched by popCurrentTask on the same
  // thread, or later getCurrentTask calls return the wrong task.
  @Override
  public void pushCurrentTask(final ITask task)
  {
    TaskContext.push(task);
  }

  @Override
  public void popCurrentTask()
  {
    TaskContext.pop();
  }

  // Clears the thread's task context entirely, as opposed to popCurrentTask, which only removes
  // the last pushed task.
  public void removeCurrentTask()
  {
    TaskContext.remove();
  }

  @Override
  public WorkflowEvent findWorkflowEvent(long identifier)
  {
    return workflowEvents.find().byId(identifier);
  }

  // Returns a snapshot, so changing the returned list does not register or remove listeners.
  public List<IWorkflowListener> getWorkflowListeners()
  {
    return workflowListeners();
  }

  // Counts cases whose state is CREATED or RUNNING, in a transaction of the case service.
  @Override
  public long countRunningCases()
  {
    return (Long)casePersistencyService.tx().executeAndGet(this::countRunningCases);
  }

  private Long countRunningCases(IPersistentTransaction tx)
  {
    PersistentQuery.Builder stateFilter = PersistentQuery.newBuilder().in(DbCaseData.COLUMN_STATE, CaseState.CREATED, CaseState.RUNNING);
    return casePersistencyService.count(tx, stateFilter.toQuery());
  }

  @Override
  @MAttribute(name = "workingTasks",
          description = "Number of working Tasks over all applications")
  public int countWorkingTasks()
  {
    // Sums the working task count of every session that has a workflow session. Sessions without
    // one are skipped. Nothing is read from the database.
    int runningTaskCount = 0;
    List<ISession> sessions = securityManager.getSessions();
    for (ISession session : sessions)
    {
      IWorkflowSession workflowSession = IWorkflowSession.of(session);
      if (workflowSession != null)
      {
        runningTaskCount += workflowSession.getWorkingTaskCount();
      }
    }
    return runningTaskCount;
  }

  // A task counts as running when its state is anything other than DONE or DESTROYED, so CREATED,
  // PARKED and similar states are included.
  @Override
  public long countRunningTasks()
  {
    return (Long)tx().executeAndGet(this::countRunningTasks);
  }

  private Long countRunningTasks(IPersistentTransaction tx)
  {
    PersistentQuery.Builder stateFilter = PersistentQuery.newBuilder().not(TaskFilterFactory.stateFilter(TaskState.DONE, TaskState.DESTROYED));
    return taskPersistencyService.count(tx, stateFilter.toQuery());
  }

  // Used at start to let only the master node reset running tasks.
  public boolean isMasterClusterNode()
  {
    return clusterManager.getLocalClusterNode().isMaster();
  }

  public IClassPersistencyService<CaseData> getCasePersistencyService()
  {
    return casePersistencyService;
  }

  // The language ids are read anew on each call, so each executor carries the ids current at
  // creation time.
  @Override
  public TaskQueryExecutor getTaskQueryExecutor()
  {
    long[] ids = WorkflowLanguages.currentIds(this);
    return TaskQueryExecutor.createGlobalExecutor(taskPersistencyService, Task.factory(this), ids);
  }

  // Built the same way as the task executor, over the case service and case factory.
  @Override
  public CaseQueryExecutor getCaseQueryExecutor()
  {
    long[] ids = WorkflowLanguages.currentIds(this);
    return CaseQueryExecutor.createGlobalExecutor(casePersistencyService, Case.factory(this), ids);
  }

  // Delegates to the injected DiInjector; it only works after field injection has happened.
  public <T> T getInstance(Class<T> clazz)
  {
    return injector.getInstance(clazz);
  }

  // Scans the map linearly and returns the first context whose security context has the given id.
  // Because contexts are created lazily, this returns null for a security system whose context has
  // not yet been requested, even if the system exists.
  public WorkflowContext findWorkflowContextBySecuritySystemId(long securitySystemId)
  {
    for (Iterator<Map.Entry<ISecurityContext, WorkflowContext>> iterator = workflowContexts.entrySet().iterator(); iterator.hasNext();)
    {
      Map.Entry<ISecurityContext, WorkflowContext> entry = iterator.next();

      ISecurityContext securityContext = entry.getKey();
      WorkflowContext workflowContext = entry.getValue();
      if (securityContext.getId() == securitySystemId)
      {
        return workflowContext;
      }
    }

    return null;

  }
}
