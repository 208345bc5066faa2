/*
 * Holds, for one project, the workflow view of its process model: in-memory registries, keyed by
 * PID, for start elements, start event elements, signal start elements, intermediate event
 * elements and web service processes. These registries sit on top of persisted task elements and
 * task starts that carry this project's id. Each create method checks for a duplicate, finds or
 * creates the persisted task element and task start for the request path, wraps them in an
 * in-memory element and registers it. Lookups by request path first query the database for the
 * task start and then map its process element id back into the maps. Instances are fetched or
 * computed under the class key in the project's dependency-injected objects; ensureLoaded runs all
 * workflow element loaders once, provided the project files exist, and cleanup empties every map
 * and deletes every task element found through the task element collection.
 */
package ch.veltavan.ivy.workflow.internal.pmv;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.application.project.impl.ProjectImpl;
import ch.veltavan.ivy.persistence.IGroup;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.workflow.IIntermediateEvent;
import ch.veltavan.ivy.workflow.IIntermediateEventElement;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.IProcessStartInternal;
import ch.veltavan.ivy.workflow.IStartElement;
import ch.veltavan.ivy.workflow.IStartEventElement;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.ITaskElement;
import ch.veltavan.ivy.workflow.ITaskStart;
import ch.veltavan.ivy.workflow.IWebServiceProcess;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.IntermediateEventState;
import ch.veltavan.ivy.workflow.StartElementDefinition;
import ch.veltavan.ivy.workflow.TaskElementKind;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.WorkflowProcessElement;
import ch.veltavan.ivy.workflow.internal.CallableSubProcessStart;
import ch.veltavan.ivy.workflow.internal.ProcessStartInternal;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.TaskElementData;
import ch.veltavan.ivy.workflow.internal.data.TaskStartData;
import ch.veltavan.ivy.workflow.internal.db.DbIntermediateEventData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskElementData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskStartData;
import ch.veltavan.ivy.workflow.internal.element.IntermediateEventElement;
import ch.veltavan.ivy.workflow.internal.element.ProcessStartWithoutProcess;
import ch.veltavan.ivy.workflow.internal.element.StartElement;
import ch.veltavan.ivy.workflow.internal.element.StartEventElement;
import ch.veltavan.ivy.workflow.internal.element.TaskElement;
import ch.veltavan.ivy.workflow.internal.element.TaskStart;
import ch.veltavan.ivy.workflow.internal.query.filter.TaskFilterFactory;
import ch.veltavan.ivy.workflow.internal.start.StartCustomFields;
import ch.veltavan.ivy.workflow.internal.start.WebStartablesProviderExtension;
import ch.veltavan.ivy.workflow.internal.ws.WebServiceProcess;
import ch.veltavan.ivy.workflow.restricted.start.WfProcessCallSignatureConverter;
import ch.veltavan.ivy.workflow.signal.IStartSignalEventElement;
import ch.veltavan.ivy.workflow.signal.impl.StartSignalEventElement;
import ch.veltavan.ivy.workflow.start.IWebStartable;
import ch.veltavan.log.Logger;

import com.google.inject.Key;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class WorkflowProcessModelVersion implements IWorkflowProcessModelVersion
{
  /**
   * Uses the package logger of WorkflowManager, so messages from here are logged under that
   * package.
   */
  private static final Logger LOGGER = Logger.getPackageLogger(WorkflowManager.class);
  /**
   * Persisted task element collection, built with this project's id; find, createChild and
   * deleteChild go through it, and its tx() supplies the transactions used by the create and
   * lookup methods.
   */
  private final PersistentClientObjectChildren<TaskElementData, ITaskElement, TaskElement> taskElements;
  /**
   * Concurrent maps let lookups read while loaders add or clear entries, without external locking.
   */
  private final Map<PID, StartElement> startElements = new ConcurrentHashMap<>();
  /**
   * Secondary index filled only for non-blank trigger signatures; create, clearStartElements and
   * cleanup keep it in step with startElements.
   */
  private final Map<String, StartElement> startElementsByTriggerSignature = new ConcurrentHashMap<>();
  /**
   * Secondary index filled only for non-blank user friendly paths, kept in step with startElements
   * like the signature index.
   */
  private final Map<String, StartElement> startElementsByUserFriendlyRequestPath = new ConcurrentHashMap<>();
  private final Map<PID, StartEventElement> startEventElements = new ConcurrentHashMap<>();
  private final Map<PID, StartSignalEventElement> startSignalEventElements = new ConcurrentHashMap<>();
  private final Map<PID, IntermediateEventElement> intermediateEventElements = new ConcurrentHashMap<>();
  private final Map<PID, WebServiceProcess> webServiceProcesses = new ConcurrentHashMap<>();
  private final WorkflowManager manager;
  private final Project project;
  /**
   * Read and written only inside synchronized methods; unloadWorkflowElements resets it so the
   * next ensureLoaded runs the loaders again.
   */
  private boolean loaded = false;

  /**
   * Package-private; getOrCreate builds instances. The task element collection is built with the
   * task element factory, its persistence service and project.id().
   */
  WorkflowProcessModelVersion(WorkflowManager manager, Project project)
  {
    this.taskElements = new PersistentClientObjectChildren<>(
            TaskElement.factory(manager),
            manager.getPersistencyService().getClassPersistencyService(TaskElementData.class),
            project.id());
    this.project = project;
    this.manager = manager;
  }

  /**
   * Returns null for a null project; otherwise casts the result of
   * IWorkflowProcessModelVersion.of, which fails with ClassCastException if another implementation
   * comes back.
   */
  public static WorkflowProcessModelVersion of(Project project)
  {
    if (project == null)
    {
      return null;
    }
    return (WorkflowProcessModelVersion) IWorkflowProcessModelVersion.of(project);
  }

  @Override
  @SuppressWarnings("unchecked")
  public IProcessStart findProcessStart(String requestPath)
  {
    // Linear scan over every in-memory start kind; the first start with an equal request path
    // wins, and null is returned when none matches.
    return getProcessStarts().stream()
            .filter(start -> start.getRequestPath().equals(requestPath))
            .findFirst()
            .orElse(null);
  }

  /**
   * Same scan as above, but it never returns null: when no in-memory start matches, the persisted
   * start is wrapped in a ProcessStartWithoutProcess.
   */
  public IProcessStart findProcessStart(IProcessStartInternal startInternal)
  {
    return getProcessStarts().stream()
            .filter(start -> start.getRequestPath().equals(startInternal.getRequestPath()))
            .findFirst()
            .orElseGet(() -> new ProcessStartWithoutProcess(this, startInternal));
  }

  @Override
  @SuppressWarnings("unchecked")
  public IProcessStart findProcessStartByUserFriendlyRequestPath(String userFriendlyRequestPath)
  {
    // Searches start, signal, event and web service starts alike, whereas
    // findStartElementByUserFriendlyRequestPath only reads the start element index.
    return getProcessStarts().stream()
            .filter(start -> start.getUserFriendlyRequestPath().equals(userFriendlyRequestPath))
            .findFirst()
            .orElse(null);
  }

  /**
   * Runs the database lookup in its own transaction; the result is null when no PROCESS_START of
   * this project has the path.
   */
  public IProcessStartInternal findProcessStartInternal(final String requestPath)
  {
    return taskElements.tx().executeAndGet(tx -> {
      return findProcessStart(tx, requestPath);
    });
  }

  /**
   * Converts the signature to the same string form that create stores under; the result is null
   * when nothing was registered with it.
   */
  public StartElement findStartElementByTriggerSignature(ProcessCallSignature callTargetSignature)
  {
    return startElementsByTriggerSignature.get(WfProcessCallSignatureConverter.toSignature(callTargetSignature));
  }

  /**
   * The query filters only by request path, so it can return task starts of other projects. The
   * loop keeps the first one whose task element has this project's id and kind PROCESS_START.
   * Example: if two projects both deploy the path "x/start.ivp", two rows come back, and only the
   * row whose process model version id equals project.id() is used.
   */
  private ProcessStartInternal findProcessStart(IPersistentTransaction tx, String requestPath)
  {
    List<ITaskStart> taskStarts = manager.getTaskStarts().find(tx)
            .withFilter(DbTaskStartData.COLUMN_START_REQUEST_PATH, requestPath)
            .all();
    for (ITaskStart taskStart : taskStarts)
    {
      var taskElement = (TaskElement) taskStart.getTaskElement();
      if (project.id() == taskElement.getProcessModelVersionId())
      {
        if (taskElement.getKind() == TaskElementKind.PROCESS_START)
        {
          return manager.getProcessStart(taskStart);
        }
      }
    }
    return null;
  }

  public StartElement create(NewStartElement newStartElement)
  {
    // The duplicate check, persistence and map registration all run inside one retrying
    // transaction.
    return taskElements.tx().executeAndGetWithRetry(tx -> {
      // findStartElement also needs the element in memory. A path that is persisted but not
      // registered is not rejected, and findOrCreateProcessStart then reuses its row.
      if (findStartElement(newStartElement.requestPath()) != null)
      {
        throw new IllegalStateException(
                "There is already a process start with the request path " + newStartElement.requestPath());
      }
      var processElement = WorkflowProcessElement.create()
              .pid(newStartElement.processElementId())
              .name(newStartElement.name())
              .description(newStartElement.description())
              .toElement();
      // Reuses the persisted start for this path when there is one, so redeploying the same path
      // adds no second row.
      var processStart = findOrCreateProcessStart(tx, newStartElement.requestPath(), processElement);
      var startDefinition = StartElementDefinition.create()
              .element(processElement)
              .requestPath(newStartElement.requestPath())
              .userFriendlyRequestPath(newStartElement.userFriendlyRequestPath())
              .toDefinition();
      var startElement = new StartElement(this, processStart, startDefinition, newStartElement,
              new StartCustomFields(project, newStartElement.customFields()));
      // Registration is by PID; a later element with the same PID replaces the earlier one here.
      startElements.put(startElement.pid(), startElement);
      // Blank signatures are skipped so the index never holds an empty key.
      if (StringUtils.isNotBlank(startElement.getTriggerSignature()))
      {
        startElementsByTriggerSignature.put(startElement.getTriggerSignature(), startElement);
      }
      if (StringUtils.isNotBlank(startElement.getUserFriendlyRequestPath()))
      {
        startElementsByUserFriendlyRequestPath.put(startElement.getUserFriendlyRequestPath(), startElement);
      }
      return startElement;
    });
  }

  /**
   * Three cases, in order. If the path is already persisted, the stored process element id is
   * updated. Otherwise, if a PROCESS_START task element with this PID exists, its single task
   * start is moved to the new path. Otherwise a task element with joinPathes 0 and one task start
   * is created.
   */
  public ProcessStartInternal findOrCreateProcessStart(IPersistentTransaction tx, String requestPath, WorkflowProcessElement processElement)
  {
    var processStart = findProcessStart(tx, requestPath);
    if (processStart != null)
    {
      // Records the current raw PID on the existing start so it points at this process element.
      processStart.setChangedData(tx, processElement.pid().getRawPid());
      return processStart;
    }
    ITaskStart taskStart;
    TaskElement taskElement = findTaskElement(tx, processElement.pid().getRawPid(), TaskElementKind.PROCESS_START);
    if (taskElement != null)
    {
      // A process start task element is expected to own exactly one task start; zero or several
      // fails the transaction instead of guessing which start to use.
      if (taskElement.getTaskStarts().size() != 1)
      {
        throw new PersistencyException("The task element of a process start must have exactly one task start");
      }
      taskStart = taskElement.getTaskStarts().get(0);
      ((TaskStart)taskStart).setStartRequestPath(tx, requestPath);
    }
    else
    {
      taskElement = createTaskElement(tx, project.id(), processElement.pid().getRawPid(), 0, TaskElementKind.PROCESS_START);
      taskStart = createTaskStart(tx, taskElement, requestPath);
    }
    return manager.getProcessStart(taskStart);
  }

  /**
   * Filters by raw PID and kind; any() yields one match or null.
   */
  private TaskElement findTaskElement(IPersistentTransaction tx, String processElementId, TaskElementKind kind)
  {
    return taskElements.find(tx)
            .withFilter(DbTaskElementData.COLUMN_PROCESS_ELEMENT_ID, processElementId)
            .withFilter(DbTaskElementData.COLUMN_KIND, kind.intValue())
            .any();
  }

  /**
   * Clears the three start element maps together so the indexes never point at removed elements;
   * persisted rows stay untouched.
   */
  public void clearStartElements()
  {
    this.startElements.clear();
    this.startElementsByTriggerSignature.clear();
    this.startElementsByUserFriendlyRequestPath.clear();
  }

  @Override
  public List<IStartElement> getStartElements()
  {
    // Returns a snapshot copy: later registrations do not show up in it, and the list cannot be
    // modified.
    return Collections.unmodifiableList(new ArrayList<>(startElements.values()));
  }

  /**
   * Reads the database, not the maps: every PROCESS_START task element with this project's id,
   * each mapped through its first task start. get(0) throws if a task element has no start.
   */
  public List<IProcessStartInternal> getProcessStartsInternal()
  {
    List<ITaskElement> myTaskElements = taskElements.find()
            .withFilter(DbTaskElementData.COLUMN_PROJECT_ID, project.id())
            .withFilter(DbTaskElementData.COLUMN_KIND, TaskElementKind.PROCESS_START.intValue())
            .all();
    return myTaskElements.stream()
            .map(taskElement -> manager.getProcessStart(taskElement.getTaskStarts().get(0)))
            .collect(Collectors.toList());
  }

  @Override
  public List<IProcessStart> getProcessStarts()
  {
    // Rebuilt on each call in a fixed order: start elements, signal starts, event starts, then
    // each web service process's start elements. The find methods take the first match, so this
    // order decides which start wins when request paths repeat.
    List<IProcessStart> processStarts = new ArrayList<>();
    processStarts.addAll(startElements.values());
    processStarts.addAll(startSignalEventElements.values());
    processStarts.addAll(startEventElements.values());
    processStarts.addAll(webServiceProcesses.values().stream()
            .flatMap(proc -> proc.getWebServiceProcessStartElements().stream())
            .collect(Collectors.toList()));
    return processStarts;
  }

  @Override
  @SuppressWarnings("unchecked")
  public StartElement findStartElement(String requestPath)
  {
    // Two steps: the database gives the process element id for the path, then the element is
    // looked up in memory by PID. The result is null if either step finds nothing.
    IProcessStartInternal processStart = findProcessStartInternal(requestPath);
    return processStart == null ? null : findStartElement(PID.of(processStart.getProcessElementId()));
  }

  @Override
  public StartElement findStartElementByUserFriendlyRequestPath(String userFriendlyRequestPath)
  {
    // Pure index lookup; elements created with a blank user friendly path are never found here.
    return startElementsByUserFriendlyRequestPath.get(userFriendlyRequestPath);
  }

  public StartEventElement create(NewStartEventElement newElement)
  {
    return taskElements.tx().executeAndGetWithRetry(tx -> {
      if (findStartEventElement(newElement.requestPath()) != null)
      {
        throw new IllegalStateException(
                "There is already a process start with the request path " + newElement.requestPath());
      }
      // Role names are resolved against the application's security context.
      ISecurityContext securityContext = getApplication().securityContext();
      // users are rejected; unknown names are let through
      for (String roleName : newElement.roles())
      {
        ISecurityMember role = securityContext.members().find(roleName);
        if (role != null && role.isUser())
        {
          throw new IllegalArgumentException("Only roles are can be configured for starts (wrong parameter roles)");
        }
      }
      var processElement = WorkflowProcessElement.create()
              .pid(newElement.pid())
              .name(newElement.name())
              .description(newElement.description())
              .toElement();
      // Same find-or-create step as for start elements, so an existing row for the path is reused.
      var processStart = findOrCreateProcessStart(tx, newElement.requestPath(), processElement);
      var startDefinition = StartElementDefinition.create()
              .element(processElement)
              .requestPath(newElement.requestPath())
              .userFriendlyRequestPath(newElement.userFriendlyRequestPath())
              .toDefinition();
      StartEventElement startEventElement = new StartEventElement(this, processStart, startDefinition,
              newElement.clazz(), newElement.config(), true, newElement.roles());
      // Registered by PID only; event starts get no signature or user friendly path index.
      startEventElements.put(startEventElement.pid(), startEventElement);
      return startEventElement;
    });
  }

  public StartSignalEventElement create(NewStartSignalEventElement newElement)
  {
    // Unlike the other create methods, the duplicate check runs before and outside the
    // transaction.
    if (findStartSignalEventElement(newElement.startDefinition().requestPath()) != null)
    {
      throw new IllegalStateException(
              "There is already a process start with the request path " + newElement.startDefinition().requestPath());
    }
    return taskElements.tx().executeAndGetWithRetry(tx -> {
      // The definition's own process element is passed on, so its PID is stored on the persisted
      // start.
      var processStart = findOrCreateProcessStart(tx,
              newElement.startDefinition().requestPath(), newElement.startDefinition().element());
      StartSignalEventElement startSignalEventElement = new StartSignalEventElement(this, processStart,
              newElement.startDefinition(), newElement.signalCodePattern().getRawCode(),
              newElement.attachToBusinessCase());
      startSignalEventElements.put(startSignalEventElement.pid(), startSignalEventElement);
      return startSignalEventElement;
    });
  }

  /**
   * Same two-step lookup as findStartElement, but resolved against the signal map by the start's
   * PID.
   */
  private StartSignalEventElement findStartSignalEventElement(String requestPath)
  {
    IProcessStartInternal processStart = findProcessStartInternal(requestPath);
    return processStart != null ? startSignalEventElements.get(processStart.pid()) : null;
  }

  public void clearStartSignalEventElements()
  {
    this.startSignalEventElements.clear();
  }

  /**
   * A persisted start is created only when the lookup finds none. The wrapper is built anew on
   * each call and put in no map, so getProcessStarts never lists it.
   */
  public IProcessStart findOrCreateCallableSubProcessStart(StartElementDefinition startDefinition)
  {
    IProcessStartInternal processStart = findProcessStartInternal(startDefinition.requestPath());
    if (processStart == null)
    {
      processStart = taskElements.tx().executeAndGetWithRetry(tx -> {
        return findOrCreateProcessStart(tx, startDefinition.requestPath(), startDefinition.element());
      });
    }
    return new CallableSubProcessStart(this, processStart, startDefinition);
  }

  public List<IStartSignalEventElement> getStartSignalEventElements()
  {
    return Collections.unmodifiableList(new ArrayList<>(startSignalEventElements.values()));
  }

  /**
   * Delegates to the boundary signal receiver service of the workflow context, inside a manager
   * transaction.
   */
  public List<PID> getUsedTaskSignalBoundaryEventElementPids()
  {
    return manager.tx().executeAndGet(tx -> {
      return getWorkflowContext().signals()
              .getTaskBoundarySignalEventReceiverService()
              .getUsedBoundaryEventElementPids(tx, this);
    });
  }

  /**
   * Builds task start data with a null id, the task element's id and the request path, and
   * persists it as a child of the manager's task starts.
   */
  private TaskStart createTaskStart(IPersistentTransaction tx, ITaskElement taskElement, String requestPath)
  {
    var taskStartData = new TaskStartData(null, taskElement.getId(), requestPath);
    return (TaskStart) manager.getTaskStarts().createChild(tx, taskStartData);
  }

  /**
   * Any failure is rethrown as a PersistencyException naming the PID, the project and its id, with
   * the cause attached.
   */
  private TaskElement createTaskElement(IPersistentTransaction tx, long pmvId, String processElementId,
          int joinPathes, TaskElementKind taskElementKind)
  {
    try
    {
      TaskElementData taskElementData = new TaskElementData(null, pmvId, processElementId, joinPathes,
              taskElementKind.intValue());
      return taskElements.createChild(tx, taskElementData);
    }
    catch (Exception ex)
    {
      throw new PersistencyException(
              "Could not create task element with PID '" + processElementId + "' in PMV '" + project + "' with id '"
                      + pmvId + "'", ex);
    }
  }

  /**
   * Clears only the event start map; persisted task elements remain.
   */
  public void clearStartEventElements()
  {
    this.startEventElements.clear();
  }

  public List<IStartEventElement> getStartEventElements()
  {
    return Collections.unmodifiableList(new ArrayList<>(startEventElements.values()));
  }

  /**
   * Two-step lookup: database by request path, then the in-memory event start map by PID.
   */
  @SuppressWarnings("unchecked")
  public StartEventElement findStartEventElement(String requestPath)
  {
    IProcessStartInternal processStart = findProcessStartInternal(requestPath);
    return processStart != null ? startEventElements.get(processStart.pid()) : null;
  }

  @Override
  public Application getApplication()
  {
    return this.project.app();
  }

  @Override
  public ProjectModel projectModel()
  {
    return project.model();
  }

  /**
   * Equality delegates to the project. Another instance is equal when it wraps an equal project,
   * and a Project object is compared through project.equals; hashCode uses the same project, so
   * equal instances hash alike.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj instanceof WorkflowProcessModelVersion)
    {
      var wpmv = (WorkflowProcessModelVersion) obj;
      return project.equals(wpmv.project);
    }
    if (obj instanceof Project)
    {
      return project.equals(obj);
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return project.hashCode();
  }

  @Override
  public String toString()
  {
    return project.toString();
  }

  /**
   * Looks up the task element by the switch's raw PID and kind. An existing one gets its join
   * count refreshed; otherwise a new element with numberOfTasksToJoin is created. Example: if a
   * redeploy changes a join from 2 to 3 incoming paths, the stored value becomes 3.
   */
  public TaskElement updateOrCreateTaskElement(IPersistentTransaction transaction,
          WorkflowProcessElement joinTaskSwitch, TaskElementKind kind, int numberOfTasksToJoin)
  {
    TaskElement taskElement = taskElements.find(transaction)
            .withFilter(DbTaskElementData.COLUMN_PROCESS_ELEMENT_ID, joinTaskSwitch.pid().getRawPid())
            .withFilter(DbTaskElementData.COLUMN_KIND, kind.intValue())
            .any();
    if (taskElement != null)
    {
      updateTaskElement(transaction, kind, numberOfTasksToJoin, taskElement);
      return taskElement;
    }
    TaskElementData data = new TaskElementData(null, project.id(), joinTaskSwitch.pid().getRawPid(),
            numberOfTasksToJoin, kind.intValue());
    return taskElements.createChild(transaction, data);
  }

  /**
   * Passes the stored and the expected kind to API.checkValue before the join count is written.
   */
  private void updateTaskElement(IPersistentTransaction tx, TaskElementKind kind,
          int numberOfTasksToJoin, TaskElement taskElement)
  {
    API.checkValue(taskElement.getKind(), "taskElement.kind", kind);
    updateRedundantInfoJoinPathesWhichCanDifferWhenRedeployed(tx, numberOfTasksToJoin, taskElement);
  }

  private void updateRedundantInfoJoinPathesWhichCanDifferWhenRedeployed(IPersistentTransaction transaction,
          int numberOfTasksToJoin, TaskElement taskElement)
  {
    // Writes only when the stored count differs, so an unchanged redeploy causes no update.
    if (taskElement.getJoinPathes() != numberOfTasksToJoin)
    {
      taskElement.setJoinPathes(transaction, numberOfTasksToJoin);
    }
  }

  @Override
  public WorkflowContext getWorkflowContext()
  {
    // Fetches the workflow context for this project's application inside Sudo.get.
    return Sudo.get(() -> manager.getWorkflowContext(getApplication()));
  }

  @Override
  public List<IWebStartable> getStartables(IUserToken user)
  {
    // Gathers startables for this project and user from every registered provider into one list;
    // the getAllStartables variants return lazy streams instead.
    return WebStartablesProviderExtension.getImplementations().stream()
        .flatMap(provider -> provider.get(this.project, user))
        .collect(Collectors.toList());
  }

  @Override
  public Stream<IWebStartable> getAllStartables(IUserToken user)
  {
    return WebStartablesProviderExtension.getImplementations().stream()
        .flatMap(provider -> provider.all(this.project, user));
  }

  @Override
  public Stream<IWebStartable> getAllStartables()
  {
    return WebStartablesProviderExtension.getImplementations().stream()
        .flatMap(provider -> provider.all(this.project));
  }

  /**
   * The duplicate check is by PID against the in-memory map only, before the task start is found
   * or created.
   */
  public IntermediateEventElement create(NewIntermediateEventElement newElement)
  {
    return taskElements.tx().executeAndGetWithRetry(tx -> {
      if (findIntermediateEventElement(newElement.pid()) != null)
      {
        throw new PersistencyException(
                "There is already an intermediate event element with the given process element id");
      }
      ITaskStart taskStart = findOrCreateIntermediateEventElementStart(tx, newElement.requestPath(), newElement.pid());
      IntermediateEventElement intermediateEventElement = new IntermediateEventElement(manager, taskStart,
              newElement);
      intermediateEventElements.put(intermediateEventElement.pid(), intermediateEventElement);
      return intermediateEventElement;
    });
  }

  /**
   * When no INTERMEDIATE_EVENT task element has the PID, one is created with joinPathes 1 plus a
   * task start for the path. Otherwise the element must already have a start with exactly this
   * request path.
   */
  private ITaskStart findOrCreateIntermediateEventElementStart(IPersistentTransaction tx, String requestPath,
          String processElementId)
  {
    TaskElement taskElement = findTaskElement(tx, processElementId, TaskElementKind.INTERMEDIATE_EVENT);
    if (taskElement == null)
    {
      taskElement = createTaskElement(tx, project().id(), processElementId, 1, TaskElementKind.INTERMEDIATE_EVENT);
      return createTaskStart(tx, taskElement, requestPath);
    }
    if (taskElement.getKind() != TaskElementKind.INTERMEDIATE_EVENT)
    {
      throw new PersistencyException(
              "There is already a task element with the given process element id");
    }
    if (taskElement.getTaskStarts().isEmpty())
    {
      throw new PersistencyException(
              "There is already a task element with the given process element id. But the task element has no task starts");
    }
    ITaskStart taskStart = null;
    // When several task starts share the path, the last one iterated is kept.
    for (var myTaskStart : taskElement.getTaskStarts(tx))
    {
      if (myTaskStart.getStartRequestPath().equals(requestPath))
      {
        taskStart = myTaskStart;
      }
    }
    if (taskStart == null)
    {
      throw new PersistencyException(
              "There is already a task element with the given process element id. But there is not task start with the given request path");
    }
    return taskStart;
  }

  public void clearIntermediateEventElements()
  {
    this.intermediateEventElements.clear();
  }

  /**
   * PID.of turns the raw id into the map key; the lookup touches only memory.
   */
  public IntermediateEventElement findIntermediateEventElement(String processElementId)
  {
    return this.intermediateEventElements.get(PID.of(processElementId));
  }

  @Override
  public List<IIntermediateEventElement> getIntermediateEventElements()
  {
    return Collections.unmodifiableList(new ArrayList<>(intermediateEventElements.values()));
  }

  /**
   * Clears every in-memory registry first, then deletes each task element found by find(tx) in the
   * caller's transaction. The in-memory state is emptied even if that transaction later fails.
   */
  public void cleanup(IPersistentTransaction tx)
  {
    this.intermediateEventElements.clear();
    this.startElements.clear();
    this.startElementsByTriggerSignature.clear();
    this.startElementsByUserFriendlyRequestPath.clear();
    this.startEventElements.clear();
    this.startSignalEventElements.clear();
    this.webServiceProcesses.clear();
    for (ITaskElement element : taskElements.find(tx).all())
    {
      this.taskElements.deleteChild(tx, element.getId());
    }
  }

  /**
   * No kind filter, so when several kinds share a PID, any() returns just one of them.
   */
  public TaskElement findTaskElement(String processElementId)
  {
    return this.taskElements.find().withFilter(DbTaskElementData.COLUMN_PROCESS_ELEMENT_ID, processElementId).any();
  }

  /**
   * An empty set returns an empty list without a query, a single kind uses a plain filter, and
   * several kinds build an IN query. Example: {PROCESS_START, INTERMEDIATE_EVENT} produces one IN
   * over two kinds.
   */
  public List<ITaskElement> findTaskElements(EnumSet<TaskElementKind> taskElementKinds)
  {
    if (taskElementKinds.isEmpty())
    {
      return Collections.emptyList();
    }

    if (taskElementKinds.size() == 1)
    {
      return taskElements.find().withFilter(DbTaskElementData.COLUMN_KIND, taskElementKinds.iterator().next().intValue())
              .all();
    }

    PersistentQuery.Builder queryBuilder = PersistentQuery.newBuilder()
            .in(DbTaskElementData.COLUMN_KIND,
                    taskElementKinds.toArray(new TaskElementKind[taskElementKinds.size()]));

    return taskElements.find()
            .withQuery(queryBuilder.toQuery())
            .execute()
            .getResultList();
  }

  /**
   * Loads all matching elements, then casts each one to TaskElement so it can be filtered in
   * memory by isUsedByRunningTask.
   */
  public List<ITaskElement> findUsedTaskElements(EnumSet<TaskElementKind> taskElementKinds)
  {
    return findTaskElements(taskElementKinds).stream().map(taskElement -> (TaskElement) taskElement).filter(TaskElement::isUsedByRunningTask)
            .collect(Collectors.toList());
  }

  public List<ITaskElement> getTaskElements()
  {
    return taskElements.find().all();
  }

  /**
   * Collects expiry start PIDs still referenced by this project. The first query covers tasks not
   * in an end state; the second covers intermediate events that are WAITING or PENDING. Both lists
   * are concatenated, so a PID referenced by both appears twice.
   */
  public List<String> getUsedExpiryTaskStartElementPids()
  {
    var pids = new ArrayList<String>();
    var expiryTaskStartPidsOfTasks = PersistentQuery.newBuilder()
            .innerJoin(DbTaskData.COLUMN_TASK_START_ID, DbTaskStartData.COLUMN_TASK_START_ID)
            .innerJoin(DbTaskStartData.COLUMN_TASK_ELEMENT_ID, DbTaskElementData.COLUMN_TASK_ELEMENT_ID)
            .equal(DbTaskElementData.COLUMN_PROJECT_ID, project().id())
            .isNotNull(DbTaskData.COLUMN_EXPIRY_TASK_START_ELEMENT_PID)
            .not(TaskFilterFactory.stateFilter(TaskState.END_STATES))
            .groupBy(DbTaskData.COLUMN_EXPIRY_TASK_START_ELEMENT_PID)
            .toQuery();

    // Each group holds tasks sharing one expiry PID, so the first task's value stands for the
    // whole group.
    for (IGroup<ITask> group : manager.getTasks().group(expiryTaskStartPidsOfTasks, 0, -1, true).getResultList())
    {
      pids.add(group.getFirstObjectInGroup().getExpiryTaskStartElementPid());
    }

    var expiryTaskStartElementPidsOfIntermediateEvents = PersistentQuery.newBuilder()
            .innerJoin(DbIntermediateEventData.COLUMN_TASK_START_ID, DbTaskStartData.COLUMN_TASK_START_ID)
            .innerJoin(DbTaskStartData.COLUMN_TASK_ELEMENT_ID, DbTaskElementData.COLUMN_TASK_ELEMENT_ID)
            .equal(DbTaskElementData.COLUMN_PROJECT_ID, project().id())
            .isNotNull(DbIntermediateEventData.COLUMN_TIMEOUT_TASK_START_ELEMENT_ID)
            .and(PersistentFilter.newBuilder()
                    .in(DbIntermediateEventData.COLUMN_STATE, IntermediateEventState.WAITING, IntermediateEventState.PENDING)
                    .toFilter())
            .groupBy(DbIntermediateEventData.COLUMN_TIMEOUT_TASK_START_ELEMENT_ID)
            .toQuery();

    for (IGroup<IIntermediateEvent> group : manager.getIntermediateEvents()
            .group(expiryTaskStartElementPidsOfIntermediateEvents, 0, -1, true).getResultList())
    {
      // Each group shares one timeout id, so the first event's value stands for the group.
      pids.add(group.getFirstObjectInGroup().getTimeoutTaskStartElementId());
    }

    return pids;
  }

  /**
   * Casts the project to IAuthorisable; a project that does not implement it causes a
   * ClassCastException.
   */
  public ISecurityContext getSecurityContext(IPersistentTransaction tx)
  {
    return ((IAuthorisable) project).getSecurityContext(tx);
  }

  private StartElement findStartElement(PID pid)
  {
    return this.startElements.get(pid);
  }

  /**
   * Nothing is persisted here: the process is only registered in memory, replacing any process
   * with the same PID.
   */
  public WebServiceProcess create(NewWebServiceProcess newProcess)
  {
    WebServiceProcess webServiceProcess = new WebServiceProcess(this, newProcess);
    this.webServiceProcesses.put(webServiceProcess.pid(), webServiceProcess);
    return webServiceProcess;
  }

  public void clearWebServiceProcesses()
  {
    this.webServiceProcesses.clear();
  }

  @Override
  public Set<IWebServiceProcess> getWebServiceProcesses()
  {
    // The LinkedHashSet keeps the map's iteration order in the returned snapshot.
    return Collections.unmodifiableSet(new LinkedHashSet<>(webServiceProcesses.values()));
  }

  public Optional<IWebServiceProcess> findWebServiceProcess(String processIdentifier)
  {
    return Optional.ofNullable(this.webServiceProcesses.get(PID.of(processIdentifier)));
  }

  /**
   * Gets or computes the project's instance, then loads its workflow elements on first use.
   */
  public static WorkflowProcessModelVersion of(WorkflowManager manager, Project project)
  {
    WorkflowProcessModelVersion wfPmv = getOrCreate(manager, project);
    wfPmv.ensureLoaded();
    return wfPmv;
  }

  private static WorkflowProcessModelVersion getOrCreate(WorkflowManager manager, Project project)
  {
    Key<WorkflowProcessModelVersion> key = Key.get(WorkflowProcessModelVersion.class);
    return ((ProjectImpl) project).dependencyInjectedObjects().getOrComputeObject(key, () -> {
      return new WorkflowProcessModelVersion(manager, project);
    });
  }

  /**
   * Synchronized so concurrent callers run the loaders only once. If the project root does not
   * exist, loaded stays false and a later call tries again.
   */
  private synchronized void ensureLoaded()
  {
    if (loaded)
    {
      return;
    }

    if (!projectModel().fs().root().exists())
    {
      LOGGER.info("Skip loading of workflow elements because projects files do not exist " + project.key());
      return;
    }
    // The flag is set before loading. A loader failure, which is only logged, therefore does not
    // trigger retries, and a re-entrant call from the same thread during loading returns at once.
    loaded = true;
    loadWorkflowElements();
  }

  /**
   * Public and does not consult loaded. The first loader that throws stops the remaining loaders,
   * and the exception is only logged.
   */
  public void loadWorkflowElements()
  {
    try
    {
      for (WorkflowElementsLoader loader : WorkflowElementsLoader.all())
      {
        loader.load(project);
      }
    }
    catch (Exception ex)
    {
      LOGGER.error("Failed to load workflow elements " + this, ex);
    }
  }

  /**
   * Resets only the flag: the registries keep their contents until the clear methods or cleanup
   * run.
   */
  public synchronized void unloadWorkflowElements()
  {
    this.loaded = false;
  }

  @Override
  public Project project()
  {
    return this.project;
  }
}
