/*
 * Adds workflow data to a process model version by wrapping an IProcessModelVersionInternal and
 * forwarding most version-level calls to it unchanged. Two kinds of state sit on top: persisted
 * task elements owned by the wrapped version's id, and in-memory maps of start elements, start
 * event elements, signal start elements, intermediate event elements and web service processes
 * keyed by PID. Most element creations follow one path: inside a retrying transaction on the task
 * elements they check for a duplicate, find or create the persisted process start for the request
 * path, then build the element and register it in the matching map. Lookups by request path
 * usually read the persisted start first and then resolve the in-memory element by its PID.
 * Wrappers are obtained through of, which looks one up in or adds one to the wrapped version's
 * dependency-injected object store and runs workflow deployment the first time; cleanup empties
 * every map and deletes the persisted task elements.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.api.API;
import ch.veltavan.di.restricted.DiScopeObjectStore;
import ch.veltavan.ivy.application.ActivityOperationState;
import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.application.IApplicationInternal;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.IProcessModelVersionInternal;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.application.ReleaseState;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.application.internal.data.ProcessModelVersionData;
import ch.veltavan.ivy.application.value.QualifiedVersion;
import ch.veltavan.ivy.configuration.restricted.ConfigSource;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.restricted.IProjectResourceDeployer;
import ch.veltavan.ivy.persistence.IGroup;
import ch.veltavan.ivy.persistence.IPersistentEnumeration;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.ivy.service.IService;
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
import ch.veltavan.ivy.workflow.WebServiceProcessAuthenticationType;
import ch.veltavan.ivy.workflow.WorkflowProcessElement;
import ch.veltavan.ivy.workflow.category.CategoryPath;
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
import ch.veltavan.ivy.workflow.start.StartParameter;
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

/**
 * Identity follows the wrapped version: equals, hashCode and toString all use it, so a wrapper
 * compares equal to the plain version it wraps.
 */
@SuppressWarnings("restriction")
public class WorkflowProcessModelVersion
        implements IWorkflowProcessModelVersion, IAuthorisable, IProcessModelVersionInternal {

  private static final Logger LOGGER = Logger.getPackageLogger(WorkflowManager.class);

  /**
   * Persisted task elements whose parent is the wrapped version's id; it also supplies the
   * transactions used by the create methods.
   */
  private final PersistentClientObjectChildren<TaskElementData, ITaskElement, TaskElement> taskElements;
  /**
   * Primary registry of start elements by PID; the two maps below are secondary indexes into the
   * same objects and are only filled for non-blank keys.
   */
  private final Map<PID, StartElement> startElements = new ConcurrentHashMap<>();
  /**
   * Filled only when the trigger signature is not blank, so elements without a signature cannot be
   * found through findStartElementByTriggerSignature.
   */
  private final Map<String, StartElement> startElementsByTriggerSignature = new ConcurrentHashMap<>();
  private final Map<String, StartElement> startElementsByUserFriendlyRequestPath = new ConcurrentHashMap<>();
  /**
   * None of these maps is persisted; they are filled by the create methods and emptied by cleanup,
   * and concurrent maps let lookups run while elements are registered.
   */
  private final Map<PID, StartEventElement> startEventElements = new ConcurrentHashMap<>();
  private final Map<PID, StartSignalEventElement> startSignalEventElements = new ConcurrentHashMap<>();
  private final Map<PID, IntermediateEventElement> intermediateEventElements = new ConcurrentHashMap<>();
  private final Map<PID, WebServiceProcess> webServiceProcesses = new ConcurrentHashMap<>();
  private final WorkflowManager manager;
  private final IProcessModelVersionInternal processModelVersion;
  /**
   * Guarded by the synchronized ensureDeployed; it is set before deploy runs, so a failed
   * deployment is not attempted again through of.
   */
  private boolean deployed = false;

  /**
   * Package-private; callers get instances through of, which stores one per wrapped version. The
   * task element children are scoped to the wrapped version's id.
   */
  WorkflowProcessModelVersion(WorkflowManager manager, IProcessModelVersionInternal processModelVersion) {
    this.taskElements = new PersistentClientObjectChildren<>(
            TaskElement.factory(manager),
            manager.getPersistencyService().getClassPersistencyService(TaskElementData.class),
            processModelVersion.getId());
    this.processModelVersion = processModelVersion;
    this.manager = manager;
  }

  @Override
  public IProcessStart findProcessStart(String requestPath) {
    // Linear search over the merged in-memory starts from getProcessStarts; the first start with
    // an equal request path wins and null means no match.
    return getProcessStarts().stream().filter(start -> start.getRequestPath().equals(requestPath)).findFirst().orElse(null);
  }

  /**
   * Same search as above, but when nothing matches it returns a new ProcessStartWithoutProcess
   * around the given internal start instead of null, so callers always get an object.
   */
  public IProcessStart findProcessStart(IProcessStartInternal startInternal) {
    return getProcessStarts().stream().filter(start -> start.getRequestPath().equals(startInternal.getRequestPath()))
            .findFirst().orElseGet(() -> new ProcessStartWithoutProcess(this, startInternal));
  }

  @Override
  public IProcessStart findProcessStartByUserFriendlyRequestPath(String userFriendlyRequestPath) {
    // Searches all merged starts, not the startElementsByUserFriendlyRequestPath index, so signal,
    // event and web service starts are matched as well; null when none matches.
    return getProcessStarts().stream().filter(start -> start.getUserFriendlyRequestPath().equals(userFriendlyRequestPath))
            .findFirst().orElse(null);
  }

  @Override
  public IProcessStartInternal findProcessStartInternal(String requestPath) {
    // Reads persisted data rather than the in-memory maps, opening its own transaction for the
    // query.
    return taskElements.transaction().executeAndGet(transaction -> findProcessStart(transaction, requestPath));
  }

  @Override
  public StartElement findStartElementByTriggerSignature(String triggerSignature) {
    // Exact lookup in the signature index; null when no element with that non-blank signature was
    // registered.
    return startElementsByTriggerSignature.get(triggerSignature);
  }
  
  @Override
  public String getProjectHash() {
    return processModelVersion.getProjectHash();
  }

  @Override
  public StartElement findStartElementByTriggerSignature(ProcessCallSignature callTargetSignature) {
    // Converts the call signature to its string form so both overloads share one index.
    return findStartElementByTriggerSignature(WfProcessCallSignatureConverter.toSignature(callTargetSignature));
  }

  /**
   * The query on the request path is not restricted to this version, so candidates are filtered
   * here: only a start whose task element belongs to this version and is of kind PROCESS_START is
   * returned. For example, if two versions both have a start at the same path, each version gets
   * only its own. Returns null when none qualifies.
   */
  ProcessStartInternal findProcessStart(IPersistentTransaction tx, String requestPath) {
    List<ITaskStart> starts = manager.getTaskStarts().find(tx)
            .withFilter(DbTaskStartData.COLUMN_START_REQUEST_PATH, requestPath)
            .all();
    for (ITaskStart start : starts) {
      ITaskElement element = start.getTaskElement();
      if (!element.getProcessModelVersion().equals(this)) {
        continue;
      }
      if (element.getKind() != TaskElementKind.PROCESS_START) {
        continue;
      }
      return manager.getProcessStart(start);
    }
    return null;
  }

  @Override
  public StartElement createStartElement(String requestPath, String triggerSignature,
          String userFriendlyRequestPath, String activatorName, String name, String description,
          String processElementId, boolean isVisible, boolean persistOnStart) {
    // Defaults the category to the root path and the custom fields to an empty map.
    return createStartElement(requestPath, triggerSignature, userFriendlyRequestPath, activatorName, name, description,
            CategoryPath.ROOT, processElementId, isVisible, persistOnStart, Map.of());
  }

  @Override
  public StartElement createStartElement(String requestPath, String triggerSignature,
          String userFriendlyRequestPath, String activatorName, String name, String description,
          CategoryPath categoryPath, String processElementId, boolean isVisible, boolean persistOnStart,
          Map<String, String> customFields) {
    // Defaults the start parameters to an empty list.
    return createStartElement(requestPath, triggerSignature, userFriendlyRequestPath, activatorName, name, description,
            categoryPath, processElementId, isVisible, persistOnStart, customFields, List.of());
  }

  @Override
  @PermissionCheck("SESSION OWNS StartElementCreate PERMISSION OR OWNS StartElementCreate@SYSTEM PERMISSION")
  public StartElement createStartElement(String requestPath, String triggerSignature,
          String userFriendlyRequestPath, String activatorName, String name, String description,
          CategoryPath categoryPath, String processElementId, boolean isVisible, boolean persistOnStart,
          Map<String, String> customFields, List<StartParameter> startParams) {
    // The body runs through Secure and inside a retrying transaction; because map puts overwrite
    // by key, running the body again leaves one entry per PID.
    return (StartElement) new Secure(this) {

    }.exec(() -> (StartElement) this.taskElements.transaction()
            .executeAndGetWithRetry((IPersistentTransaction transaction) -> {
              // The duplicate check resolves the persisted start by request path and then looks
              // for a registered StartElement with its PID, so a persisted start with no
              // registered element does not block creation and is reused below.
              if (findStartElement(requestPath) != null) {
                throw new IllegalStateException("There is already a process start with the request path " + requestPath);
              }

              WorkflowProcessElement elementDefinition = WorkflowProcessElement.create().pid(processElementId).name(name)
                      .description(description).toElement();
              // Either reuses the persisted start for this request path or relinks or creates one,
              // in the same transaction.
              ProcessStartInternal processStart = findOrCreateProcessStart(transaction, requestPath, elementDefinition);
              StartElementDefinition startDefinition = StartElementDefinition.create().element(elementDefinition)
                      .requestPath(requestPath).userFriendlyRequestPath(userFriendlyRequestPath).toDefinition();

              StartElement startElement = new StartElement(this, processStart, startDefinition, categoryPath,
                      activatorName, isVisible, persistOnStart, triggerSignature, new StartCustomFields(this, customFields),
                      startParams);
              // Registers under the PID first; the index entries below are added only for
              // non-blank values, so blank strings never become keys.
              this.startElements.put(startElement.pid(), startElement);
              if (StringUtils.isNotBlank(startElement.getTriggerSignature())) {
                this.startElementsByTriggerSignature.put(startElement.getTriggerSignature(), startElement);
              }
              if (StringUtils.isNotBlank(startElement.getUserFriendlyRequestPath())) {
                this.startElementsByUserFriendlyRequestPath.put(startElement.getUserFriendlyRequestPath(), startElement);
              }
              return startElement;
            }));
  }

  /**
   * Resolves in three steps: by request path, updating the stored element id; else by process
   * element id of kind PROCESS_START, moving its single task start to the new path; else a new
   * element with zero join paths and one task start. For example, when a start element keeps its
   * PID but gets a new request path, the first lookup fails, the second finds the element, and its
   * task start is given the new path.
   */
  public ProcessStartInternal findOrCreateProcessStart(IPersistentTransaction transaction, String requestPath, WorkflowProcessElement processElement) {
    IProcessStartInternal processStart = findProcessStart(transaction, requestPath);
    if (processStart != null) {
        ((ProcessStartInternal) processStart).setChangedData(transaction, processElement.pid().getRawPid());
      return (ProcessStartInternal) processStart;
    }

    ITaskElement taskElement = findTaskElement(transaction, processElement.pid().getRawPid(), TaskElementKind.PROCESS_START);
    ITaskStart taskStart;
    if (taskElement != null) {
      // A process start element must own exactly one task start; anything else throws instead of
      // guessing which start to relink.
      if (taskElement.getTaskStarts().size() != 1) {
        throw new PersistencyException("The task element of a process start must have exactly one task start");
      }
      taskStart = taskElement.getTaskStarts().get(0);
      ((TaskStart)taskStart).setStartRequestPath(transaction, requestPath);
    }
    else {
      taskElement = createTaskElement(transaction, this.getId(), processElement.pid().getRawPid(), 0, TaskElementKind.PROCESS_START);
      taskStart = createTaskStart(transaction, taskElement, requestPath);
    }
    // The manager turns the task start into the ProcessStartInternal the callers work with.
    return manager.getProcessStart(taskStart);
  }

  /**
   * Matches both process element id and kind, because one process element id can have task
   * elements of different kinds; null is treated by callers as none found.
   */
  TaskElement findTaskElement(IPersistentTransaction transaction, String processElementId, TaskElementKind kind) {
    return this.taskElements.find(transaction).withFilter(DbTaskElementData.COLUMN_PROCESS_ELEMENT_ID, processElementId)
            .withFilter(DbTaskElementData.COLUMN_KIND, kind.intValue()).any();
  }

  @Override
  @PermissionCheck("SESSION OWNS StartElementDelete PERMISSION OR OWNS StartElementDelete@SYSTEM PERMISSION")
  public void deleteStartElement(String requestPath) {
    // Removes the element from all three maps with remove(key, value), so an entry that now holds
    // a different element is left alone. Only in-memory registration is removed; the persisted
    // task element and start stay. Throws when nothing is registered for the path.
    new Secure(this) {

    }.exec(() -> {
      IStartElement startElement = findStartElement(requestPath);
      if (startElement != null) {
        this.startElements.remove(startElement.pid(), startElement);
        this.startElementsByTriggerSignature.remove(startElement.getTriggerSignature(), startElement);
        this.startElementsByUserFriendlyRequestPath.remove(startElement.getUserFriendlyRequestPath(),
                startElement);
        return;
      }
      throw new PersistencyException("Start element does not exists");
    });
  }

  @Override
  public List<IStartElement> getStartElements() {
    // Returns an unmodifiable snapshot; elements registered later are not reflected in it.
    return Collections.unmodifiableList(new ArrayList<>(this.startElements.values()));
  }

  @Override
  public List<IProcessStartInternal> getProcessStartsInternal() {
    // Reads persisted PROCESS_START elements of this version and takes the first task start of
    // each, relying on the one-start rule enforced in findOrCreateProcessStart. Returns an empty
    // list when there are none.
    List<ITaskElement> myTaskElements = this.taskElements.find().withFilter(DbTaskElementData.COLUMN_PROCESS_MODEL_VERSION_ID, getId())
            .withFilter(DbTaskElementData.COLUMN_KIND, TaskElementKind.PROCESS_START.intValue()).all();
    List<IProcessStartInternal> processStarts = new ArrayList<>(myTaskElements.size());
    for (ITaskElement taskElement : myTaskElements) {
      processStarts.add(manager.getProcessStart(taskElement.getTaskStarts().get(0)));
    }
    return processStarts;
  }

  @Override
  public List<IProcessStart> getProcessStarts() {
    // Merges the in-memory starts in a fixed order: start elements, signal starts, event starts,
    // then the starts of every web service process. The finders above take the first match, so
    // this order decides which start wins when two share a request path. A new mutable list is
    // built on every call.
    List<IProcessStart> processStarts = new ArrayList<>();
    processStarts.addAll(this.startElements.values());
    processStarts.addAll(startSignalEventElements.values());
    processStarts.addAll(startEventElements.values());
    processStarts.addAll(webServiceProcesses.values().stream()
            .flatMap(proc -> proc.getWebServiceProcessStartElements().stream()).collect(Collectors.toList()));
    return processStarts;
  }

  @Override
  public StartElement findStartElement(String requestPath) {
    // Two-step lookup: the persisted start for the path, then the registered StartElement under
    // its process element id; null if either step finds nothing.
    IProcessStartInternal processStart = findProcessStartInternal(requestPath);
    return processStart == null ? null : findStartElement(PID.of(processStart.getProcessElementId()));
  }

  @Override
  public StartElement findStartElementByUserFriendlyRequestPath(String userFriendlyRequestPath) {
    // Index lookup only, with no persistence access.
    return (StartElement) this.startElementsByUserFriendlyRequestPath.get(userFriendlyRequestPath);
  }

  @Override
  @PermissionCheck("SESSION OWNS StartEventElementCreate PERMISSION OR OWNS StartEventElementCreate@SYSTEM PERMISSION")
  public StartEventElement createStartEventElement(String requestPath, String userFriendlyRequestPath,
          String activatorName, String name, String description, String processElementId,
          String eventBeanClassName, Map<String, String> config) {
    // Same flow as createStartElement, with an activator check added before the element is built.
    return (StartEventElement) new Secure(this) {

    }.exec(() -> (StartEventElement) this.taskElements.transaction()
            .executeAndGetWithRetry((IPersistentTransaction tx) -> {
              if (findStartEventElement(requestPath) != null) {
                throw new IllegalStateException("There is already a process start with the request path " + requestPath);
              }
              // Activator resolution: the named member if it exists, otherwise the top-level role,
              // which also covers a null name. A user as activator is rejected.
              ISecurityContext securityContext = getApplication().getSecurityContext();
              ISecurityMember activator = null;
              if (activatorName != null) {
                activator = securityContext.members().find(activatorName);
              }
              if (activator == null) {
                activator = securityContext.roles().topLevel();
              }
              if (activator.isUser()) {
                throw new IllegalArgumentException(
                        "Users are not allowed as activators (wrong parameter activatorName)");
              }
              WorkflowProcessElement processElement = WorkflowProcessElement.create().pid(processElementId)
                      .name(name).description(description).toElement();
              ProcessStartInternal processStart = findOrCreateProcessStart(tx, requestPath, processElement);
              StartElementDefinition startDefinition = StartElementDefinition.create().element(processElement)
                      .requestPath(requestPath).userFriendlyRequestPath(userFriendlyRequestPath).toDefinition();
              // The element keeps the activatorName as given, possibly null; the resolved member
              // is only used for the check above.
              StartEventElement startEventElement = new StartEventElement(this, processStart, startDefinition,
                      eventBeanClassName, config, true, activatorName);
              this.startEventElements.put(startEventElement.pid(), startEventElement);
              return startEventElement;
            }));
  }

  @Override
  public StartSignalEventElement createStartSignalEventElement(StartElementDefinition startDefinition, SignalCode signalCodePattern, boolean attachToBusinessCase) {
    // The duplicate check runs before the transaction starts, and neither it nor the creation goes
    // through Secure.
    if (findStartSignalEventElement(startDefinition.requestPath()) != null) {
      throw new IllegalStateException("There is already a process start with the request path " + startDefinition.requestPath());
    }

    return (StartSignalEventElement) taskElements.transaction().executeAndGetWithRetry((IPersistentTransaction transaction) -> {
      ProcessStartInternal processStart = findOrCreateProcessStart(transaction, startDefinition.requestPath(), startDefinition.element());
      StartSignalEventElement startSignalEventElement = new StartSignalEventElement(this, processStart, startDefinition, signalCodePattern.getRawCode(), attachToBusinessCase);
      startSignalEventElements.put(startSignalEventElement.pid(), startSignalEventElement);
      return startSignalEventElement;
    });
  }

  /**
   * Resolves the persisted start for the path and looks up the registered signal element by its
   * PID; null if either is missing.
   */
  public StartSignalEventElement findStartSignalEventElement(String requestPath) {
    IProcessStartInternal processStart = findProcessStartInternal(requestPath);
    return processStart != null ? startSignalEventElements.get(processStart.pid()) : null;
  }

  @Override
  public void deleteStartSignalEventElement(IStartSignalEventElement startSignalEventElement) {
    // Only the in-memory entry is removed; an unregistered element is ignored and persisted data
    // stays.
    startSignalEventElements.remove(startSignalEventElement.pid());
  }

  @Override
  public IProcessStart findOrCreateCallableSubProcessStart(StartElementDefinition startDefinition) {
    // Looks up the start without a write transaction first and opens the retrying transaction only
    // when it is missing. The returned wrapper is newly built on each call and is not registered
    // in any map.
    IProcessStartInternal processStart = findProcessStartInternal(startDefinition.requestPath());
    if (processStart == null) {
      processStart = taskElements.transaction().executeAndGetWithRetry((IPersistentTransaction transaction) ->
              findOrCreateProcessStart(transaction, startDefinition.requestPath(), startDefinition.element()));
    }
    return new CallableSubProcessStart(this, processStart, startDefinition);
  }

  @Override
  public List<IStartSignalEventElement> getStartSignalEventElements() {
    return Collections.unmodifiableList(new ArrayList<>(this.startSignalEventElements.values()));
  }

  @Override
  public List<PID> getUsedTaskSignalBoundaryEventElementPids() {
    // Runs in a manager transaction and asks the signal service of this version's workflow context
    // for the boundary event PIDs it still uses.
    return manager.transaction().executeAndGet(transaction ->
            getWorkflowContext()
                    .signals()
                    .getTaskBoundarySignalEventReceiverService()
                    .getUsedBoundaryEventElementPids(transaction, this));
  }

  /**
   * The task start is created through the manager's task start children, not taskElements, and
   * stores the request path that later lookups filter on.
   */
  TaskStart createTaskStart(IPersistentTransaction transaction, ITaskElement taskElement, String requestPath) {
    TaskStartData taskStartData = new TaskStartData(null, taskElement.getId(), requestPath);
    return (TaskStart)manager.getTaskStarts().createChild(transaction, taskStartData);
  }

  /**
   * Any failure is wrapped in a PersistencyException carrying the process element id, the version
   * and its id.
   */
  TaskElement createTaskElement(IPersistentTransaction transaction, long pmvId, String processElementId, int joinPathes, TaskElementKind taskElementKind) {
    try {
      TaskElementData taskElementData = new TaskElementData(null, pmvId, processElementId, joinPathes, taskElementKind.intValue());
      return taskElements.createChild(transaction, taskElementData);
    } catch(Exception ex) {
      throw new PersistencyException("Could not create task element with PID '"+processElementId+"' in PMV '"+processModelVersion+"' with id '"+ pmvId+"'", ex);
    }
  }

  @Override
  @PermissionCheck("SESSION OWNS StartEventElementDelete PERMISSION OR OWNS StartEventElementDelete@SYSTEM PERMISSION")
  public void deleteStartEventElement(String requestPath) {
    // Removes only the in-memory registration, using the two-step lookup by request path; throws
    // when none is registered.
    new Secure(this) {

    }.exec(() -> {
      IStartEventElement startEventElement = findStartEventElement(requestPath);
      if (startEventElement != null) {
        this.startEventElements.remove(startEventElement.pid());
        return;
      }
      throw new PersistencyException("Start event element does not exists");
    });
  }

  @Override
  public List<IStartEventElement> getStartEventElements() {
    return Collections.unmodifiableList(new ArrayList<>(this.startEventElements.values()));
  }

  @Override
  public StartEventElement findStartEventElement(String requestPath) {
    // Same two-step lookup: persisted start by path, then the registered event element by its PID.
    IProcessStartInternal processStart = findProcessStartInternal(requestPath);
    return processStart != null ? this.startEventElements.get(processStart.pid()) : null;
  }

  @Override
  public long getId() {
    // The id comes from the wrapped version; together with the methods that follow up to equals,
    // this forwards unchanged to it.
    return processModelVersion.getId();
  }

  @Override
  public ILibrary createLibrary(String id, QualifiedVersion version) {
    return processModelVersion.createLibrary(id, version);
  }

  @Override
  public void delete() {
    processModelVersion.delete();
  }

  @Override
  public boolean isRequired() {
    return processModelVersion.isRequired();
  }

  @Override
  public void deleteLibrary() {
    processModelVersion.deleteLibrary();
  }

  @Override
  public boolean canBeConverted() {
    return processModelVersion.canBeConverted();
  }

  @Override
  public void convertProject(Consumer<String> log) {
    processModelVersion.convertProject(log);
  }

  @Override
  public IApplicationInternal getApplication() {
    return processModelVersion.getApplication();
  }

  @Override
  public ActivityState getInheritedActivityState() {
    return processModelVersion.getInheritedActivityState();
  }

  @Override
  public Date getLastChangeDate() {
    return processModelVersion.getLastChangeDate();
  }

  @Override
  public ILibrary getLibrary() {
    return processModelVersion.getLibrary();
  }

  @Override
  public IProcessModel getProcessModel() {
    return processModelVersion.getProcessModel();
  }

  @Override
  public IProject getProject() {
    return processModelVersion.getProject();
  }

  @Override
  public Project project() {
    return processModelVersion.project();
  }

  @Override
  public String getProjectDirectory() {
    return processModelVersion.getProjectDirectory();
  }

  @Override
  public int projectVersion() {
    return processModelVersion.projectVersion();
  }

  @Override
  public String getProjectName() {
    return processModelVersion.getProjectName();
  }

  @Override
  public ReleaseState getReleaseState() {
    return processModelVersion.getReleaseState();
  }

  @Override
  public Date getReleaseTimestamp() {
    return processModelVersion.getReleaseTimestamp();
  }

  @Override
  public Logger getRuntimeLog(RuntimeLogCategory category) {
    return processModelVersion.getRuntimeLog(category);
  }

  @Override
  public String getVersionName() {
    return processModelVersion.getVersionName();
  }

  @Override
  public int getVersionNumber() {
    return processModelVersion.getVersionNumber();
  }

  @Override
  public boolean isSystem() {
    return processModelVersion.isSystem();
  }

  @Override
  public void release() {
    processModelVersion.release();
  }

  @Override
  public void prepare() {
    processModelVersion.prepare();
  }

  @Override
  public void activate() {
    processModelVersion.activate();
  }

  @Override
  public void deactivate() {
    processModelVersion.deactivate();
  }

  @Override
  public ActivityOperationState getActivityOperationState() {
    return processModelVersion.getActivityOperationState();
  }

  @Override
  public ActivityState getActivityState() {
    return processModelVersion.getActivityState();
  }

  @Override
  public void lock() {
    processModelVersion.lock();
  }

  @Override
  public void setProjectDirectory(String directory) {
    processModelVersion.setProjectDirectory(directory);
  }

  @Override
  public boolean equals(Object obj) {
    // True for the same object, for another wrapper whose wrapped versions are equal, or for any
    // IProcessModelVersion equal to the wrapped one; hashCode uses the same wrapped version so
    // equal objects hash alike.
    if (obj == this) {
      return true;
    } else if (obj instanceof WorkflowProcessModelVersion wpmv) {
      return processModelVersion.equals(wpmv.processModelVersion);
    } else if (obj instanceof IProcessModelVersion) {
      return processModelVersion.equals(obj);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return processModelVersion.hashCode();
  }

  @Override
  public String toString() {
    return processModelVersion.toString();
  }

  /**
   * Finds the element by process element id and kind; if found, its join count is updated,
   * otherwise a new element of this version is created. For example, a join redeployed with 3
   * incoming paths where 2 were stored is rewritten with 3.
   */
  TaskElement updateOrCreateTaskElement(IPersistentTransaction tx, WorkflowProcessElement joinTaskSwitch, TaskElementKind kind, int numberOfTasksToJoin) {
    TaskElement taskElement = taskElements.find(tx)
            .withFilter(DbTaskElementData.COLUMN_PROCESS_ELEMENT_ID, joinTaskSwitch.pid().getRawPid())
            .withFilter(DbTaskElementData.COLUMN_KIND, kind.intValue()).any();
    if (taskElement != null) {
      updateTaskElement(tx, kind, numberOfTasksToJoin, taskElement);
      return taskElement;
    }
    TaskElementData data = new TaskElementData(null, getId(), joinTaskSwitch.pid().getRawPid(), numberOfTasksToJoin, kind.intValue());
    return taskElements.createChild(tx, data);
  }

  private void updateTaskElement(IPersistentTransaction transaction,
          TaskElementKind kind, int numberOfTasksToJoin, TaskElement taskElement) {
    // The found element's kind must equal the requested kind before anything is changed.
    API.checkValue(taskElement.getKind(), "taskElement.kind", kind);

    // redundant information, can be different when redeployed
    updateRedundantInfoJoinPathesWhichCanDifferWhenRedeployed(transaction, numberOfTasksToJoin, taskElement);
  }

  private void updateRedundantInfoJoinPathesWhichCanDifferWhenRedeployed(
          IPersistentTransaction transaction, int numberOfTasksToJoin, TaskElement taskElement) {
    // Writes only when the stored count differs, so an unchanged redeploy causes no update.
    if (taskElement.getJoinPathes() != numberOfTasksToJoin) {
      taskElement.setJoinPathes(transaction, numberOfTasksToJoin);
    }
  }

  @Override
  public WorkflowContext getWorkflowContext() {
    // Each call asks the manager for the context of this version's application, through Sudo.get.
    return Sudo.get(() -> manager.getWorkflowContext(getApplication()));
  }

  @Override
  public List<IWebStartable> getStartables(IUserToken user) {
    // Collects from every registered provider extension, in the order they are returned, into a
    // list.
    return WebStartablesProviderExtension.getImplementations().stream()
            .flatMap(provider -> provider.get(this, user))
            .collect(Collectors.toList());
  }

  @Override
  public Stream<IWebStartable> getAllStartables(IUserToken user) {
    // Returns a lazy stream, so providers are only asked when the caller consumes it.
    return WebStartablesProviderExtension.getImplementations().stream()
            .flatMap(provider -> provider.all(this, user));
  }

  @Override
  public Stream<IWebStartable> getAllStartables() {
    return WebStartablesProviderExtension.getImplementations().stream()
            .flatMap(provider -> provider.all(this));
  }

  @Override
  @PermissionCheck("SESSION OWNS IntermediateEventElementCreate PERMISSION OR OWNS IntermediateEventElementCreate@SYSTEM PERMISSION")
  public IntermediateEventElement createIntermediateEventElement(String requestPath, String userFriendlyRequestPath,
          String name, String description, String processElementId, String intermediateEventBeanClassName,
          Map<String, String> config) {
    // The body runs through Secure and inside a retrying transaction; a second element for the
    // same process element id is rejected.
    return (IntermediateEventElement) new Secure(this) {

    }.exec(() -> (IntermediateEventElement) this.taskElements.transaction()
            .executeAndGetWithRetry((IPersistentTransaction transaction) -> {
              // The check uses the in-memory registry keyed by PID, through a finder that has its
              // own read permission check.
              if (findIntermediateEventElement(processElementId) != null) {
                throw new PersistencyException("There is already an intermediate event element with the given process element id");
              }
              ITaskStart taskStart = findOrCreateIntermediateEventElementStart(transaction, requestPath, processElementId);
              IntermediateEventElement intermediateEventElement = new IntermediateEventElement(manager,
                      taskStart, name, description,
                      intermediateEventBeanClassName, config);
              this.intermediateEventElements.put(intermediateEventElement.pid(), intermediateEventElement);
              return intermediateEventElement;
            }));
  }

  /**
   * Reuses or creates the persisted start of an intermediate event. If no element of this kind
   * exists, one is created with one join path and a task start for the path. An existing element
   * must have task starts, and one of them must carry the request path; each failed rule throws a
   * PersistencyException.
   */
  private ITaskStart findOrCreateIntermediateEventElementStart(IPersistentTransaction transaction, String requestPath,
          String processElementId) {
    TaskElement taskElement = findTaskElement(transaction, processElementId, TaskElementKind.INTERMEDIATE_EVENT);
    if (taskElement == null) {
      taskElement = createTaskElement(transaction, getId(), processElementId, 1, TaskElementKind.INTERMEDIATE_EVENT);
      return createTaskStart(transaction, taskElement, requestPath);
    }

    if (taskElement.getKind() != TaskElementKind.INTERMEDIATE_EVENT) {
      throw new PersistencyException("There is already a task element with the given process element id");
    }

    if (taskElement.getTaskStarts().isEmpty()) {
      throw new PersistencyException(
              "There is already a task element with the given process element id. But the task element has no task starts");
    }

    ITaskStart taskStart = null;
    // The loop does not stop at the first match, so when several task starts share the path the
    // last one is returned.
    for (ITaskStart myTaskStart : taskElement.getTaskStarts(transaction)) {
      if (myTaskStart.getStartRequestPath().equals(requestPath)) {
        taskStart = myTaskStart;
      }
    }

    if (taskStart == null) {
      throw new PersistencyException(
              "There is already a task element with the given process element id. But there is not task start with the given request path");
    }

    return taskStart;
  }

  @Override
  @PermissionCheck("SESSION OWNS IntermediateEventElementDelete PERMISSION OR OWNS IntermediateEventElementDelete@SYSTEM PERMISSION")
  public void deleteIntermediateEventElement(String processElementId) {
    // Removes only the in-memory registration keyed by PID; throws when none is registered.
    new Secure(this) {

    }.exec(() -> {
      IntermediateEventElement intermediateEventElement = findIntermediateEventElement(processElementId);
      if (intermediateEventElement != null) {
        this.intermediateEventElements.remove(intermediateEventElement.pid());
        return;
      }
      throw new PersistencyException("Intermediate event element does not exists");
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS IntermediateEventElementRead PERMISSION OR OWNS IntermediateEventElementRead@SYSTEM PERMISSION")
  public IntermediateEventElement findIntermediateEventElement(String processElementId) {
    // Converts the id with PID.of and returns null when no element is registered under it.
    return (IntermediateEventElement) new Secure(this) {

    }.exec(() -> (IntermediateEventElement) this.intermediateEventElements.get(PID.of(processElementId)));
  }

  @Override
  @PermissionCheck("SESSION OWNS IntermediateEventElementReadAll PERMISSION OR OWNS IntermediateEventElementReadAll@SYSTEM PERMISSION")
  public List<IIntermediateEventElement> getIntermediateEventElements() {
    // Returns an unmodifiable snapshot of the registry.
    return (List<IIntermediateEventElement>) new Secure(this) {

    }.exec(() -> Collections.unmodifiableList(new ArrayList<>(this.intermediateEventElements.values())));
  }


  /**
   * The in-memory registries are cleared first, then every persisted task element of this version
   * is deleted in the given transaction.
   */
  @PermissionCheck("SESSION IS SYSTEM")
  public void cleanup(IPersistentTransaction transaction) {
    new Secure(this) {

    }.exec(() -> {
      this.intermediateEventElements.clear();
      this.startElements.clear();
      this.startElementsByTriggerSignature.clear();
      this.startElementsByUserFriendlyRequestPath.clear();
      this.startEventElements.clear();
      this.startSignalEventElements.clear();
      this.webServiceProcesses.clear();
      for (ITaskElement element : this.taskElements.find(transaction).all()) {
        this.taskElements.deleteChild(transaction, element.getId());
      }
    });
  }

  @Override
  public List<IProcessModelVersion> getAllRelatedProcessModelVersions(ProcessModelVersionRelation relation) {
    return this.processModelVersion.getAllRelatedProcessModelVersions(relation);
  }

  @Override
  public List<IProcessModelVersion> getRelatedProcessModelVersions(ProcessModelVersionRelation relation) {
    return this.processModelVersion.getRelatedProcessModelVersions(relation);
  }

  @Override
  public TaskElement findTaskElement(String processElementId) {
    // Unlike the transactional overload there is no kind filter, so when elements of several kinds
    // share the process element id any one of them may be returned.
    return taskElements.find().withFilter(DbTaskElementData.COLUMN_PROCESS_ELEMENT_ID, processElementId).any();
  }

  @Override
  public List<ITaskElement> findTaskElements(EnumSet<TaskElementKind> taskElementKinds) {
    // Three cases: an empty set returns an empty list without querying, a single kind uses an
    // equality filter, and several kinds use an IN query on the kind column.
    if (taskElementKinds.isEmpty()) {
      return Collections.<ITaskElement>emptyList();
    }
    if (taskElementKinds.size() == 1) {
      return taskElements.find().withFilter(DbTaskElementData.COLUMN_KIND, taskElementKinds.iterator().next().intValue()).all();
    }
    PersistentQuery.Builder queryBuilder = PersistentQuery.newBuilder()
      .in(DbTaskElementData.COLUMN_KIND, taskElementKinds.toArray(new TaskElementKind[taskElementKinds.size()]));
    return taskElements.find().withQuery(queryBuilder.toQuery()).execute().getResultList();
  }

  @Override
  public List<ITaskElement> findUsedTaskElements(EnumSet<TaskElementKind> taskElementKinds) {
    // Loads all elements of the kinds first and filters in memory, calling isUsedByRunningTask
    // once per element.
    return findTaskElements(taskElementKinds).stream().filter(ITaskElement::isUsedByRunningTask).collect(Collectors.toList());
  }

  @Override
  public List<ITaskElement> getTaskElements() {
    return taskElements.find().all();
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public List<String> getUsedExpiryTaskStartElementPids() {
    // Collects expiry element PIDs still in use by this version from two sources, each grouped so
    // a PID appears once per source. A PID used by both a task and an intermediate event appears
    // twice in the result.
    Secure secure = new Secure(this) {

    };
    return secure.exec(() -> {
      List<String> pids = new ArrayList();

      // Joins task to task start to task element so it can filter by this version's id, keeps
      // tasks that are not in an end state and have an expiry PID, and groups by that PID; each
      // group's first task supplies the value.
      PersistentQuery expiryTaskStartPidsOfTasks = PersistentQuery.newBuilder().innerJoin(DbTaskData.COLUMN_TASK_START_ID, DbTaskStartData.COLUMN_TASK_START_ID).innerJoin(DbTaskStartData.COLUMN_TASK_ELEMENT_ID, DbTaskElementData.COLUMN_TASK_ELEMENT_ID).equal(DbTaskElementData.COLUMN_PROCESS_MODEL_VERSION_ID, Long.valueOf(getId())).isNotNull(DbTaskData.COLUMN_EXPIRY_TASK_START_ELEMENT_PID).not(TaskFilterFactory.createStateFilter(TaskState.END_STATES)).groupBy(DbTaskData.COLUMN_EXPIRY_TASK_START_ELEMENT_PID).toQuery();
      for (IGroup<ITask> group : this.manager.getTasks().group(expiryTaskStartPidsOfTasks, 0, -1, true).getResultList()) {
        pids.add(group.getFirstObjectInGroup().getExpiryTaskStartElementPid());
      }

      // Same join chain starting from intermediate events; keeps events in WAITING or PENDING with
      // a timeout element id and groups by that id.
      PersistentQuery expiryTaskStartElementPidsOfIntermediateEvents = PersistentQuery.newBuilder().innerJoin(DbIntermediateEventData.COLUMN_TASK_START_ID, DbTaskStartData.COLUMN_TASK_START_ID).innerJoin(DbTaskStartData.COLUMN_TASK_ELEMENT_ID, DbTaskElementData.COLUMN_TASK_ELEMENT_ID).equal(DbTaskElementData.COLUMN_PROCESS_MODEL_VERSION_ID, Long.valueOf(getId())).isNotNull(DbIntermediateEventData.COLUMN_TIMEOUT_TASK_START_ELEMENT_ID).and(PersistentFilter.newBuilder().in(DbIntermediateEventData.COLUMN_STATE, new IPersistentEnumeration[] { IntermediateEventState.WAITING, IntermediateEventState.PENDING }).toFilter()).groupBy(DbIntermediateEventData.COLUMN_TIMEOUT_TASK_START_ELEMENT_ID).toQuery();
      for (IGroup<IIntermediateEvent> group : this.manager.getIntermediateEvents().group(expiryTaskStartElementPidsOfIntermediateEvents, 0, -1, true).getResultList()) {
        pids.add(group.getFirstObjectInGroup().getTimeoutTaskStartElementId());
      }

      return pids;
    });
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction transaction) {
    // Casts the wrapped version to IAuthorisable; a wrapped version that does not implement it
    // would fail here with a ClassCastException.
    return ((IAuthorisable) this.processModelVersion).getSecurityContext(transaction);
  }

  private StartElement findStartElement(PID pid) {
    // In-memory lookup only, used by the request path finders after they resolve the persisted
    // start.
    return startElements.get(pid);
  }

  @Override
  public WebServiceProcess createWebServiceProcess(String processIdentifier, String name, String description, String webServiceImplClassName, WebServiceProcessAuthenticationType authenticationType) {
    // Validates the arguments, then only registers in memory; nothing is persisted and no
    // permission check runs. A process with the same PID replaces the earlier one.
    API.checkNotEmpty(processIdentifier, "processIdentifier");
    API.checkNotNull(name, "name");
    API.checkNotNull(description, "description");
    API.checkNotNull(authenticationType, "authenticationType");
    API.checkNotEmpty(webServiceImplClassName, "webServiceImplClassName");
    WebServiceProcess webServiceProcess = new WebServiceProcess(this.manager, this, processIdentifier, name, description, webServiceImplClassName, authenticationType);
    this.webServiceProcesses.put(webServiceProcess.pid(), webServiceProcess);
    return webServiceProcess;
  }

  @Override
  public void deleteWebServiceProcess(String processIdentifier) {
    // Does nothing when no process is registered for the identifier.
    findWebServiceProcess(processIdentifier).ifPresent(process -> this.webServiceProcesses.remove(PID.of(processIdentifier)));
  }

  @Override
  public Set<IWebServiceProcess> getWebServiceProcesses() {
    // Returns an unmodifiable snapshot of the registered processes.
    return Collections.unmodifiableSet(new LinkedHashSet<>(this.webServiceProcesses.values()));
  }

  @Override
  public Optional<IWebServiceProcess> findWebServiceProcess(String processIdentifier) {
    // Wraps the map lookup so a missing process gives an empty Optional rather than null.
    return Optional.ofNullable(this.webServiceProcesses.get(PID.of(processIdentifier)));
  }

  @Override
  public URI getProjectUri() {
    return processModelVersion.getProjectUri();
  }

  @Override
  public void activateRequiredProcessModelVersions() {
    processModelVersion.activateRequiredProcessModelVersions();
  }

  @Override
  public void deactivateDependentProcessModelVersions() {
    processModelVersion.deactivateDependentProcessModelVersions();
  }

  @Override
  public void setNewUpdate(String projectHash) {
    processModelVersion.setNewUpdate(projectHash);
  }

  @Override
  public void archiveIfPossible() {
    processModelVersion.archiveIfPossible();
  }

  @Override
  public void deprecateIfNecessary() {
    processModelVersion.deprecateIfNecessary();
  }

  @Override
  public ProcessModelVersionData getData() {
    return processModelVersion.getData();
  }

  @Override
  public void refreshProjectStatus() {
    processModelVersion.refreshProjectStatus();
  }

  @Override
  public void refreshAppConfig() {
    processModelVersion.refreshAppConfig();
  }

  @Override
  public boolean isReady() {
    return processModelVersion.isReady();
  }

  @Override
  public String getErrorMessage() {
    return processModelVersion.getErrorMessage();
  }

  @Override
  public void ensureProjectExists() {
    processModelVersion.ensureProjectExists();
  }

  @Override
  public void updateProjectLocation(IProject project) {
    processModelVersion.updateProjectLocation(project);
  }

  @Override
  public DiScopeObjectStore getDependencyInjectedObjects() {
    return processModelVersion.getDependencyInjectedObjects();
  }

  @Override
  public List<ConfigSource> configSources() {
    return processModelVersion.configSources();
  }

  /**
   * Returns null for a version that is not internal and the argument itself when it is already a
   * wrapper. Otherwise it takes the wrapper from the version's object store, creating it if
   * absent, and makes sure it is deployed; after the first deployment this is only a flag check.
   */
  static WorkflowProcessModelVersion of(WorkflowManager workflowManager, IProcessModelVersion processModelVersion) {
    if (processModelVersion instanceof IProcessModelVersionInternal iPmv) {
      if (processModelVersion instanceof WorkflowProcessModelVersion wfPmv) {
        return wfPmv;
      }
      WorkflowProcessModelVersion wfPmv = WorkflowProcessModelVersion.getOrCreate(workflowManager, iPmv);
      wfPmv.ensureDeployed();
      return wfPmv;
    }
    return null;
  }

  private static WorkflowProcessModelVersion getOrCreate(WorkflowManager workflowManager, IProcessModelVersionInternal pmv) {
    var key = Key.get(WorkflowProcessModelVersion.class);
    // Stored under this class's key, so the supplier only builds a wrapper when the store has none
    // under that key.
    return pmv.getDependencyInjectedObjects().getOrComputeObject(key, () -> new WorkflowProcessModelVersion(workflowManager, pmv));
  }

  /**
   * Synchronized so that concurrent calls to of deploy at most once per wrapper. When the project
   * files are missing the flag stays false, so a later call tries again. The flag is set before
   * the system check, so the system application is marked deployed without deploying.
   */
  private synchronized void ensureDeployed() {
    if (this.deployed) {
      return;
    }
    if (getProject() == null) {
      LOGGER.info("Skipping deployment as projects files do not yet exist for PMV " + this);
      return;
    }
    this.deployed = true;
    if (this.getApplication().isSystem()) {
      // workflow resources are not deployed for the system application
      return;
    }
    deploy();
  }

  /**
   * Runs every deployer registered for workflow, in list order, as system with default options. An
   * exception stops the remaining deployers, is logged and is not rethrown.
   */
  void deploy() {
    try {
      List<IProjectResourceDeployer> deployers = IProjectResourceDeployer.allOf("workflow");
      for (IProjectResourceDeployer d : deployers) {
        d.deploy(this, DeploymentContext.AS_SYSTEM_WITH_DEFAULT_OPTIONS);
      }
    } catch (Exception ex) {
      LOGGER.error("Failed to deploy workflow context to " + this, ex);
    }
  }

  /**
   * Gives callers the wrapped version that this object forwards to.
   */
  public IProcessModelVersion toPmv() {
    return processModelVersion;
  }

  @Override
  public IService getService() {
    return processModelVersion.getService();
  }

  @Override
  public List<String> isDeletable() {
    return processModelVersion.isDeletable();
  }

  @Override
  public boolean hasRunningCases() {
    return processModelVersion.hasRunningCases();
  }

  public void processModelVersionChanged() {
    // nothing to do
  }
}
