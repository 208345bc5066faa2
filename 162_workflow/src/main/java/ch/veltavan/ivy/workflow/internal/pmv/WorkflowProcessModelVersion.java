/*
 * Wraps a process model version so that it can also serve as the workflow view of that version.
 * Most lifecycle and project methods pass straight through to the wrapped object. On top of that
 * it keeps in-memory registries, keyed by PID, of start elements, start event elements, signal
 * start elements, intermediate event elements and web service processes, together with persisted
 * task elements and task starts. The create methods find or create the persisted task element and
 * task start for a request path inside a retrying transaction, then build the in-memory element
 * and register it. Lookups by request path query the database for the persisted start first and
 * then read the registry under that start's PID. Instances are obtained through of(manager, pmv),
 * which caches one wrapper per version in its dependency-injected object store and loads workflow
 * elements through ensureLoaded.
 */
package ch.veltavan.ivy.workflow.internal.pmv;

import ch.veltavan.api.API;
import ch.veltavan.di.restricted.DiScopeObjectStore;
import ch.veltavan.ivy.application.ActivityOperationState;
import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.application.ReleaseState;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.application.internal.data.ProcessModelVersionData;
import ch.veltavan.ivy.application.restricted.IApplicationInternal;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.application.value.QualifiedVersion;
import ch.veltavan.ivy.configuration.restricted.ConfigSource;
import ch.veltavan.ivy.persistence.IGroup;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.service.restricted.IService;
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

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;

public class WorkflowProcessModelVersion implements IWorkflowProcessModelVersion, IProcessModelVersionInternal
{
  /**
   * Logs under the package of WorkflowManager, not under this class's own package.
   */
  private static final Logger LOGGER = Logger.getPackageLogger(WorkflowManager.class);
  
  /**
   * Persisted task elements of this version, built with the wrapped version's id as parent id.
   * find, createChild and deleteChild go through this collection, and its tx() supplies the
   * transactions used by the create methods.
   */
  private final PersistentClientObjectChildren<TaskElementData, ITaskElement, TaskElement> taskElements;

  /**
   * In-memory start elements keyed by PID. create(NewStartElement) fills it, and
   * clearStartElements and cleanup empty it; findStartElement(requestPath) reaches it through the
   * PID of the persisted start.
   */
  private final Map<PID, StartElement> startElements = new ConcurrentHashMap<>();
  /**
   * Secondary index over the same start elements, keyed by the trigger signature string. Only
   * elements with a non-blank signature are entered, so a lookup for any other element returns
   * null.
   */
  private final Map<String, StartElement> startElementsByTriggerSignature = new ConcurrentHashMap<>();
  /**
   * Secondary index keyed by user-friendly request path, holding only non-blank paths. It must be
   * cleared together with startElements so that it never points at an element that is gone from
   * that map.
   */
  private final Map<String, StartElement> startElementsByUserFriendlyRequestPath = new ConcurrentHashMap<>();
  
  /**
   * Each of these registries is keyed by PID and filled only by its matching create method. A
   * second create with the same PID replaces the earlier entry.
   */
  private final Map<PID, StartEventElement> startEventElements = new ConcurrentHashMap<>();
  private final Map<PID, StartSignalEventElement> startSignalEventElements = new ConcurrentHashMap<>();
  private final Map<PID, IntermediateEventElement> intermediateEventElements = new ConcurrentHashMap<>();
  private final Map<PID, WebServiceProcess> webServiceProcesses = new ConcurrentHashMap<>();
  
  /**
   * Supplies the persistency service, the task start, task and intermediate event stores, process
   * start objects and the workflow context.
   */
  private final WorkflowManager manager;
  /**
   * The wrapped version. Identity (equals, hashCode, toString) and every pass-through method use
   * it.
   */
  private final IProcessModelVersionInternal pmv;
  /**
   * Guarded by the synchronized ensureLoaded and unloadWorkflowElements. It is set before the
   * loaders run, so a load that fails is not tried again until unloadWorkflowElements resets the
   * flag.
   */
  private boolean loaded = false;

  /**
   * Reached only through getOrCreate, which keeps one instance per version. Task elements are
   * scoped by the version's id when construction happens.
   */
  WorkflowProcessModelVersion(WorkflowManager manager, IProcessModelVersionInternal processModelVersion)
  {
    this.taskElements = new PersistentClientObjectChildren<>(TaskElement.factory(manager),
            manager.getPersistencyService().getClassPersistencyService(TaskElementData.class), processModelVersion.getId());
    this.pmv = processModelVersion;
    this.manager = manager;
  }

  /**
   * Returns null for null input. Otherwise it casts whatever IWorkflowProcessModelVersion.of
   * returns, so any other implementation would throw a ClassCastException here.
   */
  public static WorkflowProcessModelVersion of(IProcessModelVersion pmv)
  {
    if (pmv == null)
    {
      return null;
    }
    return (WorkflowProcessModelVersion) IWorkflowProcessModelVersion.of(pmv);
  }

  /**
   * Scans the merged list from getProcessStarts and returns the first start whose request path
   * equals the argument, or null if none matches.
   */
  @Override
  public IProcessStart findProcessStart(String requestPath)
  {
    return getProcessStarts().stream()
      .filter(start -> start.getRequestPath().equals(requestPath))
      .findFirst()
      .orElse(null);
  }
  
  /**
   * Matches like the method above but never returns null. When no registered start has the path,
   * it wraps the given internal start in a ProcessStartWithoutProcess.
   */
  public IProcessStart findProcessStart(IProcessStartInternal startInternal)
  {
    return getProcessStarts().stream()
      .filter(start -> start.getRequestPath().equals(startInternal.getRequestPath()))
      .findFirst()
      .orElseGet(() -> new ProcessStartWithoutProcess(this, startInternal));
  }

  /**
   * Scans every kind of registered start, whereas findStartElementByUserFriendlyRequestPath only
   * reads the start element index.
   */
  @Override
  public IProcessStart findProcessStartByUserFriendlyRequestPath(String userFriendlyRequestPath)
  {
    return getProcessStarts().stream()
      .filter(start -> start.getUserFriendlyRequestPath().equals(userFriendlyRequestPath))
      .findFirst()
      .orElse(null);
  }
  
  /**
   * Runs the database lookup below in its own transaction and returns this version's persisted
   * process start for the path, or null.
   */
  public IProcessStartInternal findProcessStartInternal(String requestPath)
  {
    return taskElements.tx().executeAndGet(tx -> findProcessStart(tx, requestPath));
  }
  
  @Override
  public String getProjectHash()
  {
    return pmv.getProjectHash();
  }
  
  /**
   * Turns the call signature into the string form used as the key of
   * startElementsByTriggerSignature. It returns null when no start element registered that
   * signature.
   */
  public StartElement findStartElementByTriggerSignature(ProcessCallSignature callTargetSignature)
  {
    return startElementsByTriggerSignature.get(WfProcessCallSignatureConverter.toSignature(callTargetSignature));
  }

  /**
   * The query filters by request path only, so it can return starts from other versions of the
   * same project. For example, if versions 3 and 4 both store "Main/start.ivp", both rows come
   * back, and the loop keeps the one whose task element carries this version's id and has kind
   * PROCESS_START.
   */
  private ProcessStartInternal findProcessStart(IPersistentTransaction tx, String requestPath)
  {
    List<ITaskStart> starts = manager.getTaskStarts().find(tx)
            .withFilter(DbTaskStartData.COLUMN_START_REQUEST_PATH, requestPath).all();
    for (ITaskStart start : starts)
    {
      TaskElement element = (TaskElement) start.getTaskElement();
      if (getId() == element.getProcessModelVersionId())
      {
        if (element.getKind() == TaskElementKind.PROCESS_START)
        {
          return manager.getProcessStart(start);
        }
      }
    }
    return null;
  }

  /**
   * The duplicate check counts a path only when it has both a persisted start in this version and
   * an in-memory start element under that start's PID. A persisted start left from an earlier
   * load, with no element registered, is therefore reused by findOrCreateProcessStart rather than
   * rejected.
   */
  public StartElement create(NewStartElement newStartElement)
  {
    return taskElements.tx().executeAndGetWithRetry(tx ->
    {
      if (findStartElement(newStartElement.requestPath()) != null)
      {
        throw new IllegalStateException("There is already a process start with the request path " + newStartElement.requestPath());
      }
      // This definition serves two uses: findOrCreateProcessStart takes its raw PID to locate or
      // create the task element, and it is also stored in the start definition of the new element.
      WorkflowProcessElement elementDefinition = WorkflowProcessElement.create()
              .pid(newStartElement.processElementId())
              .name(newStartElement.name())
              .description(newStartElement.description())
              .toElement();
      ProcessStartInternal processStart = findOrCreateProcessStart(tx, newStartElement.requestPath(), elementDefinition);
      StartElementDefinition startDefinition = StartElementDefinition.create()
              .element(elementDefinition)
              .requestPath(newStartElement.requestPath())
              .userFriendlyRequestPath(newStartElement.userFriendlyRequestPath())
              .toDefinition();
      StartElement startElement = new StartElement(this,
              processStart,
              startDefinition,
              newStartElement,
              new StartCustomFields(this, newStartElement.customFields()));
      // Registers the element under its PID first. The secondary indexes are only filled for
      // non-blank values, so blank keys never collide.
      startElements.put(startElement.pid(), startElement);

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
   * Handles three cases. First, a persisted start for this path in this version: its changed data
   * is updated with the element's raw PID and it is returned. Second, a PROCESS_START task element
   * with this raw PID but a different path: its single task start gets the new request path, so
   * renaming "a/start.ivp" to "a/go.ivp" on the same PID keeps one element instead of creating
   * two. Third, neither exists: a task element with zero join paths and one task start are
   * created.
   */
  public ProcessStartInternal findOrCreateProcessStart(IPersistentTransaction tx, String requestPath, WorkflowProcessElement processElement)
  {
    ProcessStartInternal processStart = findProcessStart(tx, requestPath);
    if (processStart != null)
    {
      processStart.setChangedData(tx, processElement.pid().getRawPid());
      return processStart;
    }
    TaskElement taskElement = findTaskElement(tx, processElement.pid().getRawPid(), TaskElementKind.PROCESS_START);
    ITaskStart taskStart = null;
    if (taskElement != null)
    {
      // A process start task element must own exactly one task start. Both zero and several starts
      // fail, because the request path is rewritten on that single start.
      if (taskElement.getTaskStarts().size() != 1)
      {
        throw new PersistencyException("The task element of a process start must have exactly one task start");
      }
      taskStart = taskElement.getTaskStarts().get(0);
      TaskStart taskStartInternal = (TaskStart) taskStart;
      taskStartInternal.setStartRequestPath(tx, requestPath);
    }
    else
    {
      taskElement = createTaskElement(tx, getId(), processElement.pid().getRawPid(), 0, TaskElementKind.PROCESS_START);
      taskStart = createTaskStart(tx, taskElement, requestPath);
    }
    // The manager turns the task start into the process start object that callers receive.
    return manager.getProcessStart(taskStart);
  }
  
  /**
   * Returns one element matching both PID and kind, or null when none exists, which the callers
   * check for.
   */
  private TaskElement findTaskElement(IPersistentTransaction tx, String processElementId, TaskElementKind kind)
  {
    return taskElements.find(tx)
            .withFilter(DbTaskElementData.COLUMN_PROCESS_ELEMENT_ID, processElementId)
            .withFilter(DbTaskElementData.COLUMN_KIND, kind.intValue())
            .any();
  }

  /**
   * Empties the three start element maps together. Persisted task elements and task starts are
   * left untouched.
   */
  public void clearStartElements()
  {
    startElements.clear();
    startElementsByTriggerSignature.clear();
    startElementsByUserFriendlyRequestPath.clear();
  }

  /**
   * Returns an unmodifiable snapshot, so elements registered later do not show up in it.
   */
  @Override
  public List<IStartElement> getStartElements()
  {
    return Collections.unmodifiableList(new ArrayList<>(startElements.values()));
  }

  /**
   * Reads from the database rather than the registries. Each PROCESS_START element is mapped
   * through its first task start, relying on the one-start rule enforced in
   * findOrCreateProcessStart; an element with no starts would make get(0) throw.
   */
  public List<IProcessStartInternal> getProcessStartsInternal()
  {
    List<ITaskElement> myTaskElements = taskElements.find()
            .withFilter(DbTaskElementData.COLUMN_PROCESS_MODEL_VERSION_ID, getId())
            .withFilter(DbTaskElementData.COLUMN_KIND, TaskElementKind.PROCESS_START.intValue())
            .all();
    return myTaskElements.stream()
            .map(taskElement -> manager.getProcessStart(taskElement.getTaskStarts().get(0)))
            .collect(Collectors.toList());
  }


  /**
   * Builds a new mutable list in a fixed order: start elements, signal starts, start event
   * elements, then the start elements of each web service process. Intermediate event elements are
   * left out. The find methods above take the first match, so on equal paths an earlier group
   * wins.
   */
  @Override
  public List<IProcessStart> getProcessStarts()
  {
    List<IProcessStart> processStarts = new ArrayList<>();
    processStarts.addAll(startElements.values());
    processStarts.addAll(startSignalEventElements.values());
    processStarts.addAll(startEventElements.values());
    processStarts.addAll(webServiceProcesses.values().stream()
            .flatMap(proc -> proc.getWebServiceProcessStartElements().stream())
            .collect(Collectors.toList()));
    return processStarts;
  }

  /**
   * Works in two steps: the database gives the persisted start for the path, and its process
   * element id becomes the PID for the in-memory map. A miss at either step gives null.
   */
  @Override
  public StartElement findStartElement(String requestPath)
  {
    IProcessStartInternal processStart = findProcessStartInternal(requestPath);
    return processStart == null ? null : findStartElement(PID.of(processStart.getProcessElementId()));
  }

  /**
   * Reads only the index, which holds elements with a non-blank user-friendly path that were
   * registered through create.
   */
  @Override
  public StartElement findStartElementByUserFriendlyRequestPath(String userFriendlyRequestPath)
  {
    return startElementsByUserFriendlyRequestPath.get(userFriendlyRequestPath);
  }
  
  /**
   * Role names are looked up in the application's security context. A name that resolves to a user
   * is rejected, while unknown names (a null lookup) and roles pass. The element is registered
   * only in startEventElements, not in the start element indexes.
   */
  public StartEventElement create(NewStartEventElement newElement)
  {
    return taskElements.tx().executeAndGetWithRetry(tx ->
    {
      if (findStartEventElement(newElement.requestPath()) != null)
      {
        throw new IllegalStateException("There is already a process start with the request path " + newElement.requestPath());
      }
      ISecurityContextInternal securityContext = getApplication().getSecurityContext();
      for (String roleName : newElement.roles())
      {
        ISecurityMember role = securityContext.members().find(roleName);
        if (role != null && role.isUser())
        {
          throw new IllegalArgumentException("Only roles are can be configured for starts (wrong parameter roles)");
        }
      }
      WorkflowProcessElement processElement = WorkflowProcessElement.create()
              .pid(newElement.pid())
              .name(newElement.name())
              .description(newElement.description())
              .toElement();
      ProcessStartInternal processStart = findOrCreateProcessStart(tx, newElement.requestPath(), processElement);
      StartElementDefinition startDefinition = StartElementDefinition.create()
              .element(processElement)
              .requestPath(newElement.requestPath())
              .userFriendlyRequestPath(newElement.userFriendlyRequestPath())
              .toDefinition();
      StartEventElement startEventElement = new StartEventElement(
              this,
              processStart,
              startDefinition,
              newElement.clazz(),
              newElement.config(),
              true,
              newElement.roles());
      startEventElements.put(startEventElement.pid(), startEventElement);
      return startEventElement;
    });
  }

  /**
   * Unlike the other create methods, the duplicate check runs before the transaction opens. The
   * start definition comes prebuilt from the caller, and the signal pattern is passed on as its
   * raw code.
   */
  public StartSignalEventElement create(NewStartSignalEventElement newElement)
  {
    if (findStartSignalEventElement(newElement.startDefinition().requestPath()) != null)
    {
      throw new IllegalStateException("There is already a process start with the request path " + newElement.startDefinition().requestPath());
    }
    return taskElements.tx().executeAndGetWithRetry(tx ->
    {
      ProcessStartInternal processStart = findOrCreateProcessStart(tx, newElement.startDefinition().requestPath(), newElement.startDefinition().element());
      StartSignalEventElement startSignalEventElement = new StartSignalEventElement(
              this,
              processStart,
              newElement.startDefinition(),
              newElement.signalCodePattern().getRawCode(),
              newElement.attachToBusinessCase());
      startSignalEventElements.put(startSignalEventElement.pid(), startSignalEventElement);
      return startSignalEventElement;
    });
  }

  /**
   * Two-step lookup as in findStartElement. It uses the persisted start's own PID as the registry
   * key.
   */
  private StartSignalEventElement findStartSignalEventElement(String requestPath)
  {
    IProcessStartInternal processStart = findProcessStartInternal(requestPath);
    return processStart != null ? this.startSignalEventElements.get(processStart.pid()) : null;
  }

  public void clearStartSignalEventElements()
  {
    startSignalEventElements.clear();
  }
  
  /**
   * A persisted start found by the read-only lookup is reused, and only a miss opens the retrying
   * transaction that may create one. Each call returns a new CallableSubProcessStart that is not
   * registered, so getProcessStarts never lists it.
   */
  public IProcessStart findOrCreateCallableSubProcessStart(StartElementDefinition startDefinition)
  {
    IProcessStartInternal processStart = findProcessStartInternal(startDefinition.requestPath());
    if (processStart == null)
    {
      processStart = taskElements.tx().executeAndGetWithRetry(tx ->
      {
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
   * Asks the workflow context's boundary signal receiver service, inside a manager transaction,
   * which boundary event PIDs of this version are in use.
   */
  public List<PID> getUsedTaskSignalBoundaryEventElementPids()
  {
    return manager.tx().executeAndGet(tx -> 
    {
      return getWorkflowContext().signals().getTaskBoundarySignalEventReceiverService().getUsedBoundaryEventElementPids(tx, this);
    });
  }

  /**
   * Creates the task start through the manager's task start store, linked to its element by the
   * element's id.
   */
  private TaskStart createTaskStart(IPersistentTransaction tx, ITaskElement taskElement, String requestPath)
  {
    TaskStartData taskStartData = new TaskStartData(null, taskElement.getId(), requestPath);
    return manager.getTaskStarts().createChild(tx, taskStartData);
  }

  /**
   * Stores the join path count as given: callers pass 0 for process starts and 1 for intermediate
   * events. Any failure is rethrown as a PersistencyException that names the PID, the version and
   * its id.
   */
  private TaskElement createTaskElement(IPersistentTransaction tx, long pmvId, String processElementId, int joinPathes, TaskElementKind taskElementKind)
  {
    try
    {
      TaskElementData taskElementData = new TaskElementData(null, pmvId, processElementId, joinPathes, taskElementKind.intValue());
      return taskElements.createChild(tx, taskElementData);
    }
    catch (Exception ex)
    {
      throw new PersistencyException(
              "Could not create task element with PID '" + processElementId + "' in PMV '" + pmv + "' with id '" + pmvId + "'", ex);
    }
  }
  
  /**
   * Empties only the start event registry; persisted data stays.
   */
  public void clearStartEventElements()
  {
    startEventElements.clear();
  }

  /**
   * Returns an unmodifiable snapshot of the registered start event elements.
   */
  public List<IStartEventElement> getStartEventElements()
  {
    return Collections.unmodifiableList(new ArrayList<>(startEventElements.values()));
  }

  /**
   * Two-step lookup: the persisted start's PID is the key into startEventElements, and null is
   * returned if either step misses.
   */
  public StartEventElement findStartEventElement(String requestPath)
  {
    IProcessStartInternal processStart = findProcessStartInternal(requestPath);
    return processStart != null ? startEventElements.get(processStart.pid()) : null;
  }
  
  /**
   * From here through setProjectDirectory, each method forwards to the wrapped version unchanged.
   */
  @Override
  public long getId()
  {
    return pmv.getId();
  }

  @Override
  public ILibrary createLibrary(String id, QualifiedVersion version)
  {
    return pmv.createLibrary(id, version);
  }

  @Override
  public void delete()
  {
    pmv.delete();
  }

  @Override
  public boolean isRequired()
  {
    return pmv.isRequired();
  }

  @Override
  public void deleteLibrary()
  {
    pmv.deleteLibrary();
  }

  @Override
  public boolean canBeConverted()
  {
    return pmv.canBeConverted();
  }

  @Override
  public void convertProject(Consumer<String> log)
  {
    pmv.convertProject(log);
  }

  @Override
  public void convertProject(Runnable conversion)
  {
    pmv.convertProject(conversion);
  }

  @Override
  public IApplicationInternal getApplication()
  {
    return pmv.getApplication();
  }

  @Override
  public ActivityState getInheritedActivityState()
  {
    return pmv.getInheritedActivityState();
  }

  @Override
  public Date getLastChangeDate()
  {
    return pmv.getLastChangeDate();
  }

  @Override
  public ILibrary getLibrary()
  {
    return pmv.getLibrary();
  }

  @Override
  public String getLibraryId()
  {
    return pmv.getLibraryId();
  }

  @Override
  public String getLibraryVersion()
  {
    return pmv.getLibraryVersion();
  }

  @Override
  public IProcessModel getProcessModel()
  {
    return pmv.getProcessModel();
  }

  @Override
  public IProject getEclipseProject()
  {
    return pmv.getEclipseProject();
  }

  @Override
  public Project project()
  {
    return pmv.project();
  }

  @Override
  public String getProjectDirectory()
  {
    return pmv.getProjectDirectory();
  }

  @Override
  public int projectVersion()
  {
    return pmv.projectVersion();
  }

  @Override
  public String getProjectName()
  {
    return pmv.getProjectName();
  }

  @Override
  public ReleaseState getReleaseState()
  {
    return pmv.getReleaseState();
  }

  @Override
  public Date getReleaseTimestamp()
  {
    return pmv.getReleaseTimestamp();
  }

  @Override
  public Logger getRuntimeLog(RuntimeLogCategory category)
  {
    return pmv.getRuntimeLog(category);
  }

  @Override
  public String getName()
  {
    return pmv.getName();
  }

  @Override
  public String getVersionName()
  {
    return pmv.getVersionName();
  }

  @Override
  public int getVersionNumber()
  {
    return pmv.getVersionNumber();
  }

  @Override
  public boolean isSystem()
  {
    return pmv.isSystem();
  }

  @Override
  public void release()
  {
    pmv.release();
  }

  @Override
  public void prepare()
  {
    pmv.prepare();
  }

  @Override
  public void activate()
  {
    pmv.activate();
  }

  @Override
  public void deactivate()
  {
    pmv.deactivate();
  }

  @Override
  public ActivityOperationState getActivityOperationState()
  {
    return pmv.getActivityOperationState();
  }

  @Override
  public ActivityState getActivityState()
  {
    return pmv.getActivityState();
  }

  @Override
  public void lock()
  {
    pmv.lock();
  }

  @Override
  public void setProjectDirectory(String directory)
  {
    pmv.setProjectDirectory(directory);
  }

  /**
   * Equal to another wrapper when the wrapped versions are equal, and to a plain
   * IProcessModelVersion when the wrapped one equals it. Whether the raw version also equals the
   * wrapper depends on its own equals. hashCode is taken from the wrapped version so that both
   * hash alike.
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
      WorkflowProcessModelVersion wpmv = (WorkflowProcessModelVersion)obj;
      return pmv.equals(wpmv.pmv);
    }
    if (obj instanceof IProcessModelVersion)
    {
      return pmv.equals(obj);
    }  
    return false;
  }
  
  @Override
  public int hashCode()
  {
    return pmv.hashCode();
  }
  
  @Override
  public String toString()
  {
    return pmv.toString();
  }

  /**
   * Looks up the element by PID and kind. A found element has its join count updated, and
   * otherwise a new one is created with that count. For example, a join switch redeployed with 3
   * incoming paths instead of 2 has its existing element changed from 2 to 3 rather than
   * duplicated.
   */
  public TaskElement updateOrCreateTaskElement(IPersistentTransaction tx, WorkflowProcessElement joinTaskSwitch,
          TaskElementKind kind, int numberOfTasksToJoin)
  {
    TaskElement taskElement = taskElements.find(tx)
            .withFilter(DbTaskElementData.COLUMN_PROCESS_ELEMENT_ID, joinTaskSwitch.pid().getRawPid())
            .withFilter(DbTaskElementData.COLUMN_KIND, kind.intValue())
            .any();
    if (taskElement != null)
    {
      updateTaskElement(tx, kind, numberOfTasksToJoin, taskElement);
      return taskElement;
    }
    else
    {
      TaskElementData data = new TaskElementData(null,
              getId(),
              joinTaskSwitch.pid().getRawPid(),
              numberOfTasksToJoin,
              kind.intValue());
      return taskElements.createChild(tx, data);
    }
  }

  private void updateTaskElement(IPersistentTransaction tx, TaskElementKind kind, int numberOfTasksToJoin,
          TaskElement taskElement)
  {
    // The lookup already filtered by kind, and API.checkValue checks the element's kind against
    // the requested kind once more before any write.
    API.checkValue(taskElement.getKind(), "taskElement.kind", kind);
    updateRedundantInfoJoinPathesWhichCanDifferWhenRedeployed(tx, numberOfTasksToJoin, taskElement);
  }

  private void updateRedundantInfoJoinPathesWhichCanDifferWhenRedeployed(IPersistentTransaction tx,
          int numberOfTasksToJoin, TaskElement taskElement)
  {
    // Writes only when the count differs, so an unchanged redeploy causes no update.
    if (taskElement.getJoinPathes() != numberOfTasksToJoin)
    {
      taskElement.setJoinPathes(tx, numberOfTasksToJoin);
    }
  }

  @Override
  public WorkflowContext getWorkflowContext()
  {
    // Resolves the context through the manager for this version's application, wrapped in
    // Sudo.get.
    return Sudo.get(() -> manager.getWorkflowContext(getApplication()));
  }

  @Override
  public List<IWebStartable> getStartables(IUserToken user)
  {
    // Collects the startables of every registered provider for this user into a list. The two
    // getAllStartables variants below return lazy streams instead, which consult the providers
    // only when consumed.
    return WebStartablesProviderExtension.getImplementations()
            .stream()
            .flatMap(provider -> provider.get(this, user))
            .collect(Collectors.toList());
  }

  @Override
  public Stream<IWebStartable> getAllStartables(IUserToken user)
  {
    return WebStartablesProviderExtension.getImplementations()
            .stream()
            .flatMap(provider -> provider.all(this, user));
  }

  @Override
  public Stream<IWebStartable> getAllStartables()
  {
    return WebStartablesProviderExtension.getImplementations()
            .stream()
            .flatMap(provider -> provider.all(this));
  }

  /**
   * The duplicate check reads the in-memory registry by process element id rather than the
   * database. A persisted element from an earlier load is therefore reused by
   * findOrCreateIntermediateEventElementStart.
   */
  public IntermediateEventElement create(NewIntermediateEventElement newElement)
  {
    return taskElements.tx().executeAndGetWithRetry(tx ->
    {
      if (findIntermediateEventElement(newElement.pid()) != null)
      {
        throw new PersistencyException("There is already an intermediate event element with the given process element id");
      }
      
      ITaskStart taskStart = findOrCreateIntermediateEventElementStart(tx, newElement.requestPath(), newElement.pid());
      IntermediateEventElement element = new IntermediateEventElement(manager, taskStart, newElement);
      this.intermediateEventElements.put(element.pid(), element);
      return element;
    });
  }

  /**
   * With no INTERMEDIATE_EVENT element for the PID, this creates one with one join path and a
   * start for the path. An existing element must have starts, and one of them must have the
   * requested path. For example, with starts "p/a" and "p/b" a request for "p/b" returns the
   * second start, while "p/c" throws.
   */
  private ITaskStart findOrCreateIntermediateEventElementStart(IPersistentTransaction tx, String requestPath, String processElementId)
  {
    TaskElement taskElement = findTaskElement(tx, processElementId, TaskElementKind.INTERMEDIATE_EVENT);
    if (taskElement == null)
    {
      taskElement = createTaskElement(tx, getId(), processElementId, 1, TaskElementKind.INTERMEDIATE_EVENT);
      return createTaskStart(tx, taskElement, requestPath);
    }

    if (taskElement.getKind() != TaskElementKind.INTERMEDIATE_EVENT)
    {
      throw new PersistencyException("There is already a task element with the given process element id");
    }
    if (taskElement.getTaskStarts().isEmpty())
    {
      throw new PersistencyException("There is already a task element with the given process element id. But the task element has no task starts");
    }

    ITaskStart taskStart = null;
    // Loops over every start with no break, so if several starts share the path, the last one
    // wins.
    for (ITaskStart myTaskStart : taskElement.getTaskStarts(tx))
    {
      if (myTaskStart.getStartRequestPath().equals(requestPath))
      {
        taskStart = myTaskStart;
      }
    }
    
    if (taskStart == null)
    {
      throw new PersistencyException("There is already a task element with the given process element id. But there is not task start with the given request path");
    }

    return taskStart;
  }

  public void clearIntermediateEventElements()
  {
    this.intermediateEventElements.clear();
  }

  /**
   * Converts the id to a PID, the registry key, and returns null when no element is registered
   * under it.
   */
  public IntermediateEventElement findIntermediateEventElement(String processElementId)
  {
    return this.intermediateEventElements.get(PID.of(processElementId));
  }

  @Override
  public List<IIntermediateEventElement> getIntermediateEventElements()
  {
    // Returns an unmodifiable snapshot of the registered intermediate event elements.
    return Collections.unmodifiableList(new ArrayList<>(intermediateEventElements.values()));
  }
  
  /**
   * Empties every in-memory registry and deletes all persisted task elements, deleting each
   * element's task starts first. The loaded flag is not changed, so ensureLoaded does not run the
   * loaders again until unloadWorkflowElements resets it.
   */
  public void cleanup(IPersistentTransaction tx)
  {
    intermediateEventElements.clear();
    startElements.clear();
    startElementsByTriggerSignature.clear();
    startElementsByUserFriendlyRequestPath.clear();
    startEventElements.clear();
    startSignalEventElements.clear();
    webServiceProcesses.clear();
    for (ITaskElement element : taskElements.find(tx).all())
    {
      // its starts too: the next load finds the starts by their request path and needs their element
      ((TaskElement) element).getTaskStarts(tx).forEach(start -> manager.getTaskStarts().deleteChild(tx, start.getId()));
      taskElements.deleteChild(tx, element.getId());
    }
  }

  @Override
  public List<IProcessModelVersion> getAllRelatedProcessModelVersions(ProcessModelVersionRelation relation)
  {
    return pmv.getAllRelatedProcessModelVersions(relation);
  }
  
  @Override
  public List<IProcessModelVersion> getRelatedProcessModelVersions(ProcessModelVersionRelation relation)
  {
    return pmv.getRelatedProcessModelVersions(relation);
  }
  
  /**
   * Has no kind filter: it returns one element with this PID of any kind, or null.
   */
  public TaskElement findTaskElement(String processElementId)
  {
    return taskElements.find()
            .withFilter(DbTaskElementData.COLUMN_PROCESS_ELEMENT_ID, processElementId)
            .any();
  }
  
  /**
   * An empty set returns an empty list without querying. A single kind uses an equality filter,
   * and several kinds use an IN query; for example, {PROCESS_START, INTERMEDIATE_EVENT} becomes
   * one IN over both kinds.
   */
  public List<ITaskElement> findTaskElements(EnumSet<TaskElementKind> taskElementKinds)
  {
    if (taskElementKinds.isEmpty())
    {
      return Collections.emptyList();
    }
    if (taskElementKinds.size() == 1)
    {
      return taskElements.find().withFilter(DbTaskElementData.COLUMN_KIND, taskElementKinds.iterator().next().intValue()).all();
    }
    else
    {
      PersistentQuery.Builder queryBuilder = PersistentQuery.newBuilder();
      queryBuilder.in(DbTaskElementData.COLUMN_KIND, taskElementKinds.toArray(new TaskElementKind[taskElementKinds.size()]));
      return taskElements.find().withQuery(queryBuilder.toQuery()).execute().getResultList();
    }
  }

  public List<ITaskElement> findUsedTaskElements(EnumSet<TaskElementKind> taskElementKinds)
  {
    // Casts each result to TaskElement and keeps only those whose isUsedByRunningTask is true.
    return findTaskElements(taskElementKinds).stream().map(TaskElement.class::cast)
            .filter(TaskElement::isUsedByRunningTask)
            .collect(Collectors.toList());
  }

  /**
   * Returns every persisted task element, with no kind filter.
   */
  public List<ITaskElement> getTaskElements()
  {
    return taskElements.find().all();
  }

  /**
   * Combines two grouped queries. The first takes tasks of this version that are not in an end
   * state and carry an expiry start PID; the second takes intermediate events that are WAITING or
   * PENDING and carry a timeout start id. Grouping yields each PID once per query, but the lists
   * are simply appended, so a PID used by both a task and an event appears twice.
   */
  public List<String> getUsedExpiryTaskStartElementPids()
  {
    List<String> pids = new ArrayList<>();
    PersistentQuery expiryTaskStartPidsOfTasks = PersistentQuery.newBuilder()
      .innerJoin(DbTaskData.COLUMN_TASK_START_ID, DbTaskStartData.COLUMN_TASK_START_ID)
      .innerJoin(DbTaskStartData.COLUMN_TASK_ELEMENT_ID, DbTaskElementData.COLUMN_TASK_ELEMENT_ID)
      .equal(DbTaskElementData.COLUMN_PROCESS_MODEL_VERSION_ID, getId())
      .isNotNull(DbTaskData.COLUMN_EXPIRY_TASK_START_ELEMENT_PID)
      .not(TaskFilterFactory.stateFilter(TaskState.END_STATES))
      .groupBy(DbTaskData.COLUMN_EXPIRY_TASK_START_ELEMENT_PID)
      .toQuery();
    for (IGroup<ITask> group : manager.getTasks().group(expiryTaskStartPidsOfTasks, 0, -1, true).getResultList())
    {
      // Each group shares one PID, so reading it from the first object in the group is enough.
      pids.add(group.getFirstObjectInGroup().getExpiryTaskStartElementPid());
    }
    
    PersistentQuery expiryTaskStartElementPidsOfIntermediateEvents = PersistentQuery.newBuilder()
      .innerJoin(DbIntermediateEventData.COLUMN_TASK_START_ID, DbTaskStartData.COLUMN_TASK_START_ID)
      .innerJoin(DbTaskStartData.COLUMN_TASK_ELEMENT_ID, DbTaskElementData.COLUMN_TASK_ELEMENT_ID)
      .equal(DbTaskElementData.COLUMN_PROCESS_MODEL_VERSION_ID, getId())
      .isNotNull(DbIntermediateEventData.COLUMN_TIMEOUT_TASK_START_ELEMENT_ID)
      .and(PersistentFilter.newBuilder().in(DbIntermediateEventData.COLUMN_STATE, IntermediateEventState.WAITING, IntermediateEventState.PENDING).toFilter())
      .groupBy(DbIntermediateEventData.COLUMN_TIMEOUT_TASK_START_ELEMENT_ID)
      .toQuery();
    for (IGroup<IIntermediateEvent> group : manager.getIntermediateEvents().group(expiryTaskStartElementPidsOfIntermediateEvents, 0, -1, true).getResultList())
    {
      pids.add(group.getFirstObjectInGroup().getTimeoutTaskStartElementId());
    }
    return pids;
  }
  
  public ISecurityContext getSecurityContext(IPersistentTransaction tx)
  {
    // Casts the wrapped version to IAuthorisable, which throws ClassCastException for a version
    // that is not one.
    return ((IAuthorisable)pmv).getSecurityContext(tx);
  }

  private StartElement findStartElement(PID pid)
  {
    return this.startElements.get(pid);
  }
  
  /**
   * Only registers in memory, with no persistence and no duplicate check; an existing process with
   * the same PID is replaced.
   */
  public WebServiceProcess create(NewWebServiceProcess newProcess)
  {
    var webServiceProcess = new WebServiceProcess(this, newProcess);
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
    // The LinkedHashSet copy keeps the map's iteration order, and the returned set is an
    // unmodifiable snapshot.
    return Collections.unmodifiableSet(new LinkedHashSet<>(this.webServiceProcesses.values()));
  }

  public Optional<IWebServiceProcess> findWebServiceProcess(String processIdentifier)
  {
    // Empty when no process is registered under the PID made from the identifier.
    return Optional.ofNullable(this.webServiceProcesses.get(PID.of(processIdentifier)));
  }
  
  @Override
  public URI getProjectUri()
  {
    return pmv.getProjectUri();
  }
  
  @Override
  public void activateRequiredProcessModelVersions()
  {
    pmv.activateRequiredProcessModelVersions();
  }

  @Override
  public void deactivateDependentProcessModelVersions()
  {
    pmv.deactivateDependentProcessModelVersions();
  }
  @Override
  public void setNewUpdate(String projectHash)
  {
    pmv.setNewUpdate(projectHash);
  }
  
  @Override
  public void archiveIfPossible()
  {
    pmv.archiveIfPossible();
  }

  @Override
  public void deprecateIfNecessary()
  {
    pmv.deprecateIfNecessary();
  }

  @Override
  public ProcessModelVersionData getData()
  {
    return pmv.getData();
  }

  @Override
  public void refreshProjectStatus()
  {
    pmv.refreshProjectStatus();
  }

  @Override
  public void refreshAppConfig()
  {
    pmv.refreshAppConfig();
  }

  @Override
  public boolean isReady()
  {
    return pmv.isReady();
  }

  @Override
  public String getErrorMessage()
  {
    return pmv.getErrorMessage();
  }

  @Override
  public void ensureProjectExists()
  {
    pmv.ensureProjectExists();
  }

  @Override
  public void updateProjectLocation(IProject project)
  {
    pmv.updateProjectLocation(project);
  }
  
  @Override
  public DiScopeObjectStore getDependencyInjectedObjects()
  {
    return pmv.getDependencyInjectedObjects();
  }
  
  @Override
  public List<ConfigSource> configSources()
  {
    return pmv.configSources();
  }  

  /**
   * Has three outcomes: an existing wrapper is returned as is; any other internal version gets its
   * cached wrapper, loaded if needed; anything else, including null because instanceof fails,
   * gives null.
   */
  public static WorkflowProcessModelVersion of(WorkflowManager workflowManager, IProcessModelVersion processModelVersion)
  {
    if (processModelVersion instanceof IProcessModelVersionInternal iPmv)
    {
      if (processModelVersion instanceof WorkflowProcessModelVersion wfPmv)
      {
        return wfPmv;
      }
      WorkflowProcessModelVersion created = getOrCreate(workflowManager, iPmv);
      created.ensureLoaded();
      return created;
    }
    return null;
  }
  
  /**
   * Keyed by this class in the version's own object store, so each store holds at most one wrapper
   * and the constructor runs only when none is cached yet.
   */
  private static WorkflowProcessModelVersion getOrCreate(WorkflowManager workflowManager, IProcessModelVersionInternal pmv)
  {
    Key<WorkflowProcessModelVersion> key = Key.get(WorkflowProcessModelVersion.class);
    return pmv.getDependencyInjectedObjects()
    .getOrComputeObject(key, () -> new WorkflowProcessModelVersion(workflowManager, pmv));
  }
  
  /**
   * Synchronized together with unloadWorkflowElements. If no Eclipse project exists yet, it
   * returns with loaded still false, so a later call tries again. For a system application it
   * marks the version loaded without running any loader.
   */
  private synchronized void ensureLoaded()
  {
    if (loaded)
    {
      return;
    }
    if (IProcessModelVersionInternal.of(this).getEclipseProject() == null)
    {
      LOGGER.info("Skipping loading as projects files do not yet exist for PMV "+this);
      return;
    }
    loaded = true;
    
    if (getApplication().isSystem())
    {    
      return;
    }
    loadWorkflowElements();
  }
  
  /**
   * Runs each loader from WorkflowElementsLoader.all() in order. The first exception stops the
   * remaining loaders and is logged, not rethrown. This method neither reads nor sets the loaded
   * flag.
   */
  public void loadWorkflowElements()
  {
    try
    {
      WorkflowElementsLoader.all().forEach(loader -> loader.load(this));
    }
    catch (Exception ex)
    {
      LOGGER.error("Failed to load workflow elements "+this, ex);
    }   
  }

  /**
   * Only resets the flag. Registries and persisted data stay as they are, and the next call of
   * of(manager, pmv) runs the loaders again.
   */
  public synchronized void unloadWorkflowElements()
  {
    loaded = false;
  }

  /**
   * @return the raw process model version wrapped by this workflow view.
   */
  public IProcessModelVersion toPmv()
  {
    return pmv;
  }
  
  /**
   * Like the earlier pass-through methods, getService, isDeletable and hasRunningCases forward to
   * the wrapped version.
   */
  @Override
  public IService getService()
  {
    return pmv.getService();
  }
  
  public void processModelVersionChanged()
  {
    // nothing to do
  }
  
  @Override
  public List<String> isDeletable()
  {
    return pmv.isDeletable();
  }
  
  @Override
  public boolean hasRunningCases()
  {
    return pmv.hasRunningCases();
  }
}
