/*
 * Represents one workflow case on top of a CaseData record, reached through a data handle that is
 * either transient (an in-memory case created together with its first task) or persistent (a case
 * loaded through factory). Reads that need rights run inside a Secure block tied to the method's
 * PermissionCheck expression, while internal lookups run under Sudo. Writes lock the data in a
 * transaction, derive an updated CaseData and go through writeData, which stamps the modified time
 * and, for a sub case, also touches its business case. Task flow operations (joins, expiry,
 * intermediate event timeouts, signals) create child tasks and task switch events in the caller's
 * transaction and record workflow events. Behaviour that differs by case kind is handed to
 * ICaseKindSpecificBehaviour.
 */
package ch.veltavan.ivy.workflow.internal.caze;

import ch.veltavan.api.API;
import ch.veltavan.bus.EventBus;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.ApplicationRepository;
import ch.veltavan.ivy.application.calendar.IBusinessCalendar;
import ch.veltavan.ivy.application.calendar.IBusinessCalendarConfiguration;
import ch.veltavan.ivy.application.calendar.IBusinessCalendarSettings;
import ch.veltavan.ivy.application.calendar.IDefaultBusinessCalendar;
import ch.veltavan.ivy.cm.exec.resolver.LocalizedTextResolver;
import ch.veltavan.ivy.model.value.WebLink;
import ch.veltavan.ivy.model.value.factory.IWebLinkFactory;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.base.AbstractPersistentTransaction;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.restricted.IInternalSecurityMember;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisableWithAttribute;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.IProcessStartInternal;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.ITaskElement;
import ch.veltavan.ivy.workflow.ITaskSwitchEvent;
import ch.veltavan.ivy.workflow.IWorkflowEvent;
import ch.veltavan.ivy.workflow.JoinTaskOptions;
import ch.veltavan.ivy.workflow.NewTasksDefinition;
import ch.veltavan.ivy.workflow.TaskAndCaseCreationOptions;
import ch.veltavan.ivy.workflow.TaskDefinition;
import ch.veltavan.ivy.workflow.TaskElementKind;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.WorkflowEventKind;
import ch.veltavan.ivy.workflow.WorkflowPriority;
import ch.veltavan.ivy.workflow.WorkflowProcessElement;
import ch.veltavan.ivy.workflow.businesscase.BusinessCaseStage;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;
import ch.veltavan.ivy.workflow.businesscase.StageId;
import ch.veltavan.ivy.workflow.businesscase.impl.BusinessCaseStageImpl;
import ch.veltavan.ivy.workflow.category.Category;
import ch.veltavan.ivy.workflow.category.CategoryPath;
import ch.veltavan.ivy.workflow.category.impl.CategoryFactory;
import ch.veltavan.ivy.workflow.caze.CaseBusinessState;
import ch.veltavan.ivy.workflow.caze.owner.CaseOwner;
import ch.veltavan.ivy.workflow.caze.owner.CaseOwners;
import ch.veltavan.ivy.workflow.caze.owner.impl.CaseOwnersImpl;
import ch.veltavan.ivy.workflow.document.IDocumentService;
import ch.veltavan.ivy.workflow.document.impl.DocumentServiceFactory;
import ch.veltavan.ivy.workflow.internal.ExpiryTaskDataBuilder;
import ch.veltavan.ivy.workflow.internal.IntermediateEvent;
import ch.veltavan.ivy.workflow.internal.SetDataToTransientObjectHandle;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.TaskAndCaseBuilder;
import ch.veltavan.ivy.workflow.internal.TaskJoiner;
import ch.veltavan.ivy.workflow.internal.TaskSwitchEvent;
import ch.veltavan.ivy.workflow.internal.TransientObjectHandle;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.WorkflowSession;
import ch.veltavan.ivy.workflow.internal.caze.businesscase.AttachToBusinessCase;
import ch.veltavan.ivy.workflow.internal.caze.businesscase.BusinessCaseCreator;
import ch.veltavan.ivy.workflow.internal.caze.businesscase.StageModelProviderExtension;
import ch.veltavan.ivy.workflow.internal.caze.subcase.SubCases;
import ch.veltavan.ivy.workflow.internal.custom.field.ICustomFieldsInternal;
import ch.veltavan.ivy.workflow.internal.custom.field.IMetaProvider;
import ch.veltavan.ivy.workflow.internal.custom.field.db.CaseCustomFields;
import ch.veltavan.ivy.workflow.internal.custom.field.memory.CustomFields;
import ch.veltavan.ivy.workflow.internal.data.CaseData;
import ch.veltavan.ivy.workflow.internal.data.TaskData;
import ch.veltavan.ivy.workflow.internal.data.TaskSwitchEventData;
import ch.veltavan.ivy.workflow.internal.element.TaskElement;
import ch.veltavan.ivy.workflow.internal.element.TaskStart;
import ch.veltavan.ivy.workflow.internal.localized.ILocalizedStringsInternal;
import ch.veltavan.ivy.workflow.internal.localized.INamesAndDescriptions;
import ch.veltavan.ivy.workflow.internal.localized.db.CaseNamesAndDescriptions;
import ch.veltavan.ivy.workflow.internal.localized.memory.MemoryNamesAndDescriptions;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.internal.process.data.StartProcessDataWriter;
import ch.veltavan.ivy.workflow.internal.task.Tasks;
import ch.veltavan.ivy.workflow.internal.value.RequestPath;
import ch.veltavan.ivy.workflow.localized.ILocalizedStrings;
import ch.veltavan.ivy.workflow.note.Notes;
import ch.veltavan.ivy.workflow.note.impl.CaseNotes;
import ch.veltavan.ivy.workflow.restricted.WorkflowConfiguration;
import ch.veltavan.ivy.workflow.restricted.WorkflowTestSession;
import ch.veltavan.ivy.workflow.restricted.caze.CaseInternal;
import ch.veltavan.ivy.workflow.restricted.event.CaseStageChangingEvent;
import ch.veltavan.ivy.workflow.restricted.signal.SignalDefinition;
import ch.veltavan.ivy.workflow.signal.ISignalEvent;
import ch.veltavan.ivy.workflow.signal.ISignaledTask;
import ch.veltavan.ivy.workflow.signal.ITaskBoundarySignalEventReceiver;
import ch.veltavan.ivy.workflow.signal.impl.SignaledTask;
import ch.veltavan.ivy.workflow.signal.impl.SignaledTaskService;
import ch.veltavan.ivy.workflow.start.IWebStartable;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsibleResolver;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsiblesImpl;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.date.Now;
import ch.veltavan.util.net.UriBuilder;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements IAuthorisableWithAttribute so permission expressions can ask whether a session is
 * involved in this case, answered by matchesAttribute.
 */
public class Case extends PersistentClientObject<CaseData> implements CaseInternal, IAuthorisableWithAttribute
{
  private static final Logger LOGGER = Logger.getPackageLogger(Case.class);

  /**
   * The only attribute name matchesAttribute recognises; any other name is answered with false.
   */
  @SuppressWarnings("hiding")
  public static final String ATTRIBUTE_IS_INVOLVED = "IsInvolved";

  /**
   * Child tasks of this case, keyed by this case's key; expiry, timeout and signal tasks are
   * created through it with createChild.
   */
  private final PersistentClientObjectChildren<TaskData, ITask, Task> tasks;
  /**
   * Task switch events of this case, keyed by this case's key; createTaskSwitchEvent adds to it.
   */
  private final PersistentClientObjectChildren<TaskSwitchEventData, ITaskSwitchEvent, TaskSwitchEvent> taskSwitchEvents;
  /**
   * Set by setTransientFirstTask and cleared by setPersistentDataHandle. getFirstTask returns it
   * only while the case is not persistent. Volatile, so a thread reading it sees the latest
   * assignment.
   */
  private volatile Task transientFirstTaskOfCase;
  /**
   * DB-backed when the case comes from factory, in-memory after setTransientFirstTask, and
   * replaced through setPersistentCustomFields. A case built from transient data keeps it null
   * until setTransientFirstTask runs.
   */
  private ICustomFieldsInternal customFields;
  /**
   * Same life cycle as customFields: names(), descriptions() and namesAndDescriptions()
   * dereference it, so on a transient case they need setTransientFirstTask to have run first.
   */
  private INamesAndDescriptions namesAndDescriptions;
  private final WorkflowManager manager;
  private final WorkflowEvents workflowEvents;
  private final String uuid;

  /**
   * Provider the persistence layer uses to wrap a loaded data handle; it goes through the
   * constructor that creates DB-backed custom fields and names.
   */
  public static IPersistentClientObjectProvider<CaseData, Case> factory(WorkflowManager workflowManager)
  {
    return handle -> new Case(workflowManager, handle);
  }

  private Case(WorkflowManager workflowManager, IPersistentObjectHandle<CaseData> dataHandle)
  {
    this(workflowManager, dataHandle, true);
  }
  
  /**
   * Builds a case that exists only in memory: the data sits in a TransientObjectHandle bound to
   * the CaseData class persistency service, and false leaves custom fields and names unset.
   */
  Case(WorkflowManager workflowManager, CaseData transientCaseData)
  {
    this(
      workflowManager, 
      new TransientObjectHandle<CaseData>(workflowManager.getPersistencyService().
        getClassPersistencyService(CaseData.class), transientCaseData),
        false);
  }
  
  /**
   * super must run first so getData and getKey work for the uuid and for the two child collections
   * created below.
   */
  private Case(WorkflowManager workflowManager, IPersistentObjectHandle<CaseData> dataHandle, boolean createCustomFields)
  {
    super(workflowManager.getPersistencyService(), CaseData.class, dataHandle);
    this.manager = workflowManager;
    if(createCustomFields)
    {
      // DB-backed stores that read and write through this persistent case.
      this.customFields = new CaseCustomFields(this);
      this.namesAndDescriptions = new CaseNamesAndDescriptions(this);
    }
    
    this.workflowEvents = new WorkflowEvents(this.manager, this);
    // Read once here and never refreshed, so uuid() and getDetailLink keep the value the data had
    // at construction.
    this.uuid = getData().getUUID();
    this.tasks = new PersistentClientObjectChildren<TaskData, ITask, Task>(Task.factory(this.manager),
        this.manager.getTaskPersistencyService(), getKey());
    this.taskSwitchEvents = new PersistentClientObjectChildren<TaskSwitchEventData, ITaskSwitchEvent, TaskSwitchEvent>(
        TaskSwitchEvent.factory(workflowManager), workflowManager.getTaskSwitchEventPersistencyService(), getKey());
  }

  @Override
  public long getId()
  {
    // The key of a case is a Long; the cast plus unboxing yields the primitive id.
    return (Long) getKey();
  }

  @Override
  public String uuid()
  {
    return this.uuid;
  }

  @Override
  public Tasks tasks()
  {
    // A new Tasks view over this case on every call; nothing is cached.
    return new Tasks(this);
  }

  @Override
  @SuppressWarnings("hiding")
  @PermissionCheck("SESSION OWNS TaskReadOwnCaseTasks PERMISSION OR "+
         "OWNS TaskRead PERMISSION OR "+
         "OWNS TaskRead@SYSTEM PERMISSION")
  @Deprecated
  public List<ITask> getTasks()
  {
    // Deprecated read of all tasks, wrapped in Secure so the PermissionCheck expression above
    // guards the call.
    return new Secure<>(this) {}.exec(() -> this.tasks().all());
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskReadOwnCaseTasks PERMISSION OR "+
      "OWNS TaskRead PERMISSION OR "+
      "OWNS TaskRead@SYSTEM PERMISSION")
  @Deprecated
  public List<ITask> getActiveTasks()
  {
    // Unlike getTasks, the active-task query runs inside an explicit transaction.
    return new Secure<>(this) {}.exec(() -> tx().executeAndGet(transaction -> this.tasks().allActive()));
  }

  @Override
  public Task getFirstTask()
  {
    // A persistent case has no remembered first task, so all tasks are scanned for the one started
    // from the process start's task start; get() throws NoSuchElementException when none matches.
    if(isPersistent())
    {
      return (Task)tasks().all().stream().filter(this::isFirstTask).map(Task.class::cast).findFirst().get();
    }
    else
    {
      // A transient case answers with the task given to setTransientFirstTask, which may still be
      // null.
      return this.transientFirstTaskOfCase;
    }
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseDestroy PERMISSION OR "+
                   "OWNS CaseDestroy@SYSTEM PERMISSION")
  public void destroy()
  {
    // Destroying differs by case kind, so the work is delegated inside one transaction.
    new Secure<>(this) {}.exec(() -> tx().execute(transaction-> getCaseKindSpecificBehaviour().destroy(transaction)));
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseReadStartTimestamp PERMISSION OR "+
         "OWNS CaseReadStartTimestamp@SYSTEM PERMISSION")
  public Date getStartTimestamp()
  {
    return new Secure<>(this) {}.exec(()-> getData().getStartTimestamp());
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseReadEndTimestamp PERMISSION OR "+
      "OWNS CaseReadEndTimestamp@SYSTEM PERMISSION")
  public Date getEndTimestamp()
  {
    return new Secure<>(this) {}.exec(()-> getData().getEndTimestamp());
  }

  @Override
  public Date getModifiedTimestamp()
  {
    return getData().getModifiedTimestamp();
  }

  /**
   * Writing the locked data back unchanged is enough to refresh the timestamp, because writeData
   * stamps it; the business case of a sub case is then touched as well.
   */
  public void updateModifiedTimestamp(IPersistentTransaction tx)
  {
    CaseData data = getAndLockData(tx);
    writeData(tx, data);
    updateParentModifiedTimestamp(tx, data);
  }

  /**
   * Only a SUB case propagates. Its business case runs updateModifiedTimestamp itself, and since
   * getBusinessCase(data) returns this when no business case id is set, the chain ends at a case
   * that is not SUB.
   */
  private void updateParentModifiedTimestamp(IPersistentTransaction tx,
          CaseData data)
  {
    CaseKind kind = data.getKind();
    if (kind == CaseKind.SUB)
    {
      Case businessCase = getBusinessCase(data);
      businessCase.updateModifiedTimestamp(tx);
    }
  }

  @Override
  public BusinessDuration getBusinessRuntime()
  {
    // Stored as seconds; null means no runtime is recorded and is passed on as null. Example: 7200
    // stored gives a BusinessDuration of 7200 seconds.
    Long durationInSeconds = getData().getBusinessRuntime();
    if (durationInSeconds == null)
    {
      return null;
    }
    return new BusinessDuration(durationInSeconds);
  }

  @Override
  public Duration getWorkingTime()
  {
    // Same scheme as getBusinessRuntime: seconds in the data, null passed through.
    Long durationInSeconds = getData().getWorkingTime();
    if (durationInSeconds == null)
    {
      return null;
    }
    return new Duration(durationInSeconds);
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseReadName PERMISSION OR "+
         "OWNS CaseReadName@SYSTEM PERMISSION")
  public String getName()
  {
    // Returns the current value of the localized names, guarded by the read permission.
    return new Secure<>(this) {}.exec(() -> names().current());
  }

  @Override
  public ILocalizedStringsInternal names()
  {
    // Unguarded access to the localized names; getName and setName add the permission check.
    return this.namesAndDescriptions.names();
  }

  @Override
  @SuppressWarnings("hiding")
  @PermissionCheck("SESSION OWNS CaseReadDescription PERMISSION OR "+
         "OWNS CaseReadDescription@SYSTEM PERMISSION")
  public String getDescription()
  {
    return new Secure<>(this) {}.exec(() -> descriptions().current());
  }

  @Override
  public ILocalizedStringsInternal descriptions()
  {
    return this.namesAndDescriptions.descriptions();
  }

  /**
   * Exposes the store itself so other code, such as task copies, can read or copy the names and
   * descriptions.
   */
  public INamesAndDescriptions namesAndDescriptions()
  {
    return this.namesAndDescriptions;
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseReadState PERMISSION OR "+
         "OWNS CaseReadState@SYSTEM PERMISSION")
  public CaseState getState()
  {
    return new Secure<>(this) {}.exec(() -> getData().getState());
  }

  @Override
  public CaseBusinessState getBusinessState()
  {
    return getData().getBusinessState();
  }

  @Override
  public BusinessCaseStage getStage()
  {
    // Runs under Sudo so the stage resolves whatever the caller's rights. Texts come from the
    // /Stages area of the project of this case's process model version.
    return Sudo.get(() -> {
      LocalizedTextResolver localizedTextResolver = LocalizedTextResolver.createFor("/Stages", getProcessModelVersion().project());
      return BusinessCaseStageImpl.createFor(getStageId(), getStageNameFromModel(), localizedTextResolver);
    });
  }

  private String getStageNameFromModel()
  {
    // Looks the name up by the business case id, so a sub case takes its stage names from its
    // business case's model.
    return StageModelProviderExtension.getName(getBusinessCase().getId(), getStageId());
  }

  @Override
  public StageId getStageId()
  {
    return Sudo.get(() -> {
      // The data holds the raw stage string; StageId.of wraps it.
      String stageId = getData().getStage();
      return StageId.of(stageId);});
  }

  @Override
  public void setStageId(String id)
  {
    // Goes through the StageId overload so the changing event is still published.
    Sudo.run(() -> {
      StageId stageId = StageId.of(id);
      setStageId(stageId);});
  }

  @Override
  public void setStageId(StageId stageId)
  {
    Sudo.run(() -> {
      // Validates first, then publishes a CaseStageChangingEvent on the EventBus. A listener that
      // sets preventDefaultAction cancels the change before anything is written.
      stageId.checkValid();
      CaseStageChangingEvent caseStateChangeEvent = new CaseStageChangingEvent(this, stageId);
      EventBus.instance().publish(caseStateChangeEvent);
      if(caseStateChangeEvent.isPreventDefaultAction())
      {
        return;
      }
      // The write runs in its own transaction under Sudo, so the caller needs no write rights.
      tx().execute(tx -> setStageId(tx, stageId));
    });
  }

  @Override
  public void setStageIdInternal(StageId stageId)
  {
    // Same validation and write as setStageId, but no CaseStageChangingEvent is published, so
    // listeners can neither see nor veto the change.
    stageId.checkValid();
    tx().execute(tx -> setStageId(tx, stageId));
  }

  private void setStageId(IPersistentTransaction tx, StageId stageId)
  {
    // Inside the lock, makePersistent runs first so a transient case is made persistent before the
    // stage event referencing it is written. The event records the old and the new raw stage
    // values, and the returned data is what the manipulator writes.
    lockAndExecuteDataManipulator(tx, (transaction, data) -> {
      makePersistent(tx);
      String oldStageId = data.getStage();
      workflowEvents.create(tx, WorkflowEventKind.EVENT_CHANGE_BUSINESS_CASE_STAGE, oldStageId, stageId.value());
      return data.setStage(stageId.value());
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseWriteName PERMISSION OR "+
         "OWNS CaseWriteName@SYSTEM PERMISSION")
  @SuppressWarnings("hiding")
  public void setName(String nameTemplate)
  {
    // The argument is a template; expandAndSet expands it before storing it as the name.
    new Secure<>(this) {}.exec(() -> names().expandAndSet(nameTemplate));
  }

  public void setName(ILocalizedStrings names)
  {
    // Overload without a permission check that stores already localized names in a transaction.
    tx().execute(tx -> names().set(tx, names));
  }

  @Override
  public WorkflowContext getWorkflowContext()
  {
    // The context belongs to the case's application; resolved under Sudo.
    return Sudo.get(() -> this.manager.getWorkflowContext(getApplication()));
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseWriteDescription PERMISSION OR "+
         "OWNS CaseWriteDescription@SYSTEM PERMISSION")
  @SuppressWarnings("hiding")
  public void setDescription(String descriptionTemplate)
  {
    new Secure<>(this) {}.exec(() -> descriptions().expandAndSet(descriptionTemplate));
  }

  public void setDescription(ILocalizedStrings descriptions)
  {
    tx().execute(tx -> descriptions().set(tx, descriptions));
  }

  @Override
  public IProcessStart getProcessStart()
  {
    // The public start is looked up in the process model version from the internal start that the
    // data's task start id points to.
    return getProcessModelVersion().findProcessStart(getProcessStartInternal());
  }

  @Override
  public IWebStartable getStartedFrom()
  {
    return new CaseStartedFrom(this).get();
  }

  IProcessStartInternal getProcessStartInternal()
  {
    // The task start id stored on the case data identifies the start this case came from.
    return this.manager.findProcessStart(getData().getTaskStartId());
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseReadCreatorUser PERMISSION OR "+
         "OWNS CaseReadCreatorUser@SYSTEM PERMISSION")
  public IUser getCreatorUser()
  {
    return new Secure<>(this) {}
            .exec(
                  () -> {
                    // The creator id may name any security member; only an IUser is returned, so a
                    // member that is not a user, or an id with no match, yields null.
                    String creatorId = getData().getCreatorId();
                    ISecurityMember securityMember = manager.getSecurityManager().securityMembers().findById(creatorId);
                    if(securityMember instanceof IUser)
                    {
                      return (IUser)securityMember;
                    }
                    return null;
                  });
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseReadCreatorUserName PERMISSION OR "+
      "OWNS CaseReadCreatorUserName@SYSTEM PERMISSION")
  public String getCreatorUserName()
  {
    return new Secure<>(this) {}.exec(() -> {
      String creatorId = getData().getCreatorId();
      // Unlike getCreatorUser, any internal security member is accepted here; null only when no
      // member has the id.
      return manager.getSecurityManager().securityMembers().findInternalById(creatorId).
              map(IInternalSecurityMember::getName).
              orElse(null);
    });
  }

  @Override
  public void setCreatorUser(IUser creatorUserNew)
  {
    Sudo.run(() -> {
      // The old creator is read before the lock, under Sudo, so the change event can record both
      // sides; a null argument clears the creator.
      IUser creatorUserOld = getCreatorUser();
      final String creatorId = creatorUserNew == null ? null : creatorUserNew.getSecurityMemberId();
      lockAndExecuteDataManipulator((tx, data) -> {
        CaseData newData = data.setCreatorId(creatorId);
        // The change event is written only when the case is persistent in this transaction, so
        // changes on a purely transient case leave no event.
        if (isPersistent(tx))
        {
          workflowEvents.create(tx, WorkflowEventKind.EVENT_CHANGE_CASE_CREATOR,
                  creatorUserOld == null ? null : creatorUserOld.getSecurityMemberId(),
                  creatorUserOld == null ? null : creatorUserOld.getName(),
                  creatorUserNew == null ? null : creatorUserNew.getSecurityMemberId(),
                  creatorUserNew == null ? null : creatorUserNew.getName());
        }
        return newData;
      });
    });                  
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskRead PERMISSION OR "+
         "OWNS TaskRead@SYSTEM PERMISSION")
  public Task getCreatorTask()
  {
    return new Secure<>(this) {}
            .exec(
                  () -> {
                    // A case with no creator task id yields null instead of a lookup.
                    Long taskId = getData().getCreatorTaskId();
                    if (taskId != null) {
                      return this.manager.findTask(getData().getCreatorTaskId());
                    }
                    return null;
                  });
  }

  @Override
  public Notes notes()
  {
    return new CaseNotes(this.manager, this);
  }

  @Override
  public void writeData(IPersistentTransaction tx, CaseData data)
  {
    IPersistentObjectHandle<CaseData> handle = getDataHandle(); 
    // Every write stamps a fresh modified time, so callers need not set it themselves.
    data = data.setModifiedTimestamp(Now.asDate("case.modified"));
    // Propagation happens before the write, so a sub case and its business case are updated in the
    // same transaction.
    updateParentModifiedTimestamp(tx, data);
    
    // A transient handle whose creating transaction is this one counts as persistent and takes the
    // normal path.
    if(isPersistent(tx, handle))
    {
      super.writeData(tx, data);
    }
    else
    {
      // The cast holds because isPersistent returns false only for a TransientObjectHandle. The
      // new data is applied through a command run by the transaction, and the transaction is told
      // about the changed object.
      TransientObjectHandle<CaseData> transientHandle = (TransientObjectHandle<CaseData>)handle;
      tx.executeCommand(new SetDataToTransientObjectHandle<CaseData>(transientHandle, data));
      
      AbstractPersistentTransaction t = (AbstractPersistentTransaction)tx;
      t.setModifiedObject(getClassPersistencyService(), data);
    }
  }
  
  @Override
  public Application getApplication()
  {
    // The application is looked up by the id stored on the case; null when none is found.
    return ApplicationRepository.instance().
            findById(getData().getApplicationId()).
            orElse(null);
  }

  @Override
  public Case getBusinessCase()
  {
    // Read under Sudo so any caller can find the business case.
    return Sudo.get(() -> {
      CaseData data = getData();
      return getBusinessCase(data);
    });
    
  }

  private Case getBusinessCase(CaseData data)
  {
    Long businessCaseId = data.getBusinessCaseId();
    if(businessCaseId == null)
    {
      // A case with no business case id is its own business case.
      return this;
    }

    return (Case)this.manager.getCases().find().byId(businessCaseId);
  }
  
  @Override
  public boolean isBusinessCase()
  {
    // True exactly when no business case id is stored; the kind field is not consulted.
    return (Boolean)Sudo.get(() -> {
      Long businessCaseId = getData().getBusinessCaseId();
      if(businessCaseId == null)
      {
        return true;
      }
      return false;
    });
  }
  
  @Override
  @PermissionCheck("SESSION OWNS CaseAttachToBusinessCase PERMISSION OR "+
         "OWNS CaseAttachToBusinessCase@SYSTEM PERMISSION")
  public void attachToBusinessCase(long businessCaseId)
  {
    // The attach manipulator and makePersistent run in one transaction, so the case is persisted
    // together with its new link.
    new Secure<>(this) {}.exec(() ->
    {
      tx().execute(tx ->
      {
        executeDataManipulator(tx, new AttachToBusinessCase(this.manager, this, businessCaseId));
        makePersistent(tx);
      });
    });
    
  }
  
  @Override
  public SubCases subCases()
  {
    // The sub case view is built under Sudo.
    return Sudo.get(() -> new SubCases(this));
  }
  
  @Override
  public ICustomFieldsInternal customFields()
  {
    return this.customFields;
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseReadPriority PERMISSION OR "+
         "OWNS CaseReadPriority@SYSTEM PERMISSION")
  public WorkflowPriority getPriority()
  {
    return new Secure<>(this) {}.exec(() -> getData().getPriority());
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseWriteCategory PERMISSION OR "+
         "OWNS CaseWriteCategory@SYSTEM PERMISSION")
  public void setCategoryPath(String categoryPath)
  {
    // The raw string is turned into a CategoryPath before it is cleaned and stored.
    new Secure<>(this) {}.exec( () ->
      setCategoryPath(CategoryPath.of(categoryPath))
   );
  }

  private void setCategoryPath(CategoryPath categoryPath)
  {
    // Only the cleaned form reaches the data.
    lockAndExecuteDataManipulator( (transaction, data) -> data.setCategory(cleanUpCategoryPath(categoryPath)));
  }

  private String cleanUpCategoryPath(CategoryPath categoryPath)
  {
    // Passes "Case" and this case's id so a warning can name the object being repaired.
    return cleanUpCategoryPath(categoryPath, "Case", getId());
  }

  /**
   * Null becomes the root path. An invalid path is logged, with the given type and id, and
   * replaced by its valid form; a valid path is stored as its valid raw path too. Example: type
   * "Case" and id 42 with an invalid path logs one warning showing the raw and the valid form.
   */
  public static String cleanUpCategoryPath(CategoryPath categoryPath, String type, long id)
  {
    if (categoryPath == null)
    {
      return CategoryPath.ROOT.getRawPath();
    }
    if (!categoryPath.isValid())
    {
      LOGGER.warn("The CategoryPath of {0} [id=''{1}''] was converted to a valid one from ''{2}'' to ''{3}''.", type, id, categoryPath.getRawPath(), categoryPath.getValidRawPath());
    }
    return categoryPath.getValidRawPath();
  }

  @Override
  public String getCategoryPath()
  {
    // Returns the raw stored path without the cleanup or resolution that getCategory does.
    return getData().getCategory();
  }

  @Override
  @Deprecated
  public void setOwner(ISecurityMember owner)
  {
    // Deprecated single-owner setter: removes every current owner and then adds the given one, all
    // in one transaction; null leaves the case with no owners.
    tx().execute(transaction ->
      {
        CaseOwners owners = owners();
        for (CaseOwner oldOwner : owners.all())
        {
          owners.remove(oldOwner.member());
        }
        if (owner != null)
        {
          owners.add(owner);
        }
      }
    );
  }

  @Override
  @Deprecated
  public ISecurityMember getOwner()
  {
    // Deprecated single-owner view: the first entry of owners(), or null when the list is empty.
    List<CaseOwner> owners = owners().all();
    if (owners.isEmpty()) {
      return null;
    }
    return owners.get(0).member();
  }

  @Override
  public CaseOwners owners()
  {
    // A new view over this case's owners on every call.
    return new CaseOwnersImpl(this);
  }

  @Override
  @Deprecated
  public String getOwnerName()
  {
    // Null when the case has no owner, otherwise the first owner's member name.
    ISecurityMember owner = getOwner();
    if (owner == null)
    {
      return null;
    }

    return owner.getMemberName();
  }

  @Override
  public Category getCategory()
  {
    // Resolved under Sudo; texts come from the /Categories area of the case's project.
    return Sudo.get(() -> {
      CategoryPath categoryPath = CategoryPath.of(getCategoryPath());
      LocalizedTextResolver localizedTextResolver = LocalizedTextResolver.createFor("/Categories", getProcessModelVersion().project());
      return CategoryFactory.createFor(categoryPath, localizedTextResolver);
    }
    );
  }

  @Override
  public WorkflowProcessModelVersion getProcessModelVersion()
  {
    // Null when the task start stored on the case cannot be found; otherwise the process model
    // version of its task element.
    return tx().executeAndGet(tx -> {
      TaskStart internalStart = this.manager.findTaskStart(tx, getData().getTaskStartId());
      if (internalStart == null)
      {
        return null;
      }
      return internalStart.getTaskElement(tx).getProcessModelVersion();
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS WorkflowEventReadAll PERMISSION OR "+
         "OWNS WorkflowEventReadAll@SYSTEM PERMISSION")
  public List<IWorkflowEvent> getWorkflowEvents()
  {
    // Guarded read of all workflow events recorded for this case.
    return new Secure<>(this) {}.exec(() -> workflowEvents.all());
  }

  /**
   * Unguarded access used internally to write events.
   */
  public WorkflowEvents workflowEvents()
  {
    return this.workflowEvents;
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseWritePriority PERMISSION OR "+
         "OWNS CaseWritePriority@SYSTEM PERMISSION")
  public void setPriority(WorkflowPriority priority)
  {
    // Stored under the case lock, guarded by the write permission.
    new Secure<>(this) {}.exec(() ->
      lockAndExecuteDataManipulator( (transaction, data) -> data.setPriority(priority)));
  }

  @Override
  public IDocumentService documents()
  {
    // A document service bound to this case.
    return DocumentServiceFactory.of(this);
  }
  
  @Override
  public IDefaultBusinessCalendar getBusinessCalendar()
  {
    return Sudo.get(() ->
    {
      // The case stores only the calendar name; the configuration is looked up in the
      // application's calendar settings.
      String name = getData().getBusinessCalendar();
      IBusinessCalendarSettings settings = IBusinessCalendarSettings.of(getApplication());

      IBusinessCalendarConfiguration config = settings.findBusinessCalendarConfiguration(name);
      if(config == null)
      { // fallback to current app default calendar
        // Used when no configuration matches the stored name.
        return IDefaultBusinessCalendar.of(getApplication());
      }
      return IDefaultBusinessCalendar.create(settings, config);
    });
  }
  
  @Override
  public void setBusinessCalendar(IBusinessCalendar calendar)
  {
    Sudo.run(() ->
    {
      // A null calendar stores a null name; getBusinessCalendar then falls back to the application
      // default if no configuration matches.
      String name = calendar == null ? null : calendar.getName();
      lockAndExecuteDataManipulator((transaction, data) -> data.setBusinessCalendar(name));
    });
  }

  @Override
  public boolean matchesAttribute(IPersistentTransaction tx, ISession session, String attributeName)
  {
    if(ATTRIBUTE_IS_INVOLVED.equals(attributeName))
    {
      // The IsInvolved attribute holds when the session is the creator or is involved in any task
      // of this case.
      return isInvolved(session);
    }
    return false;
  }

  private boolean isInvolved(ISession session)
  {
    if(!isCreatorUser(session) && !isInvolvedInTasks(session))
    {
      return false;
    }
    return true;
  }

  private boolean isCreatorUser(ISession session)
  {
    // A case with no creator user never matches here.
    IUser creator = getCreatorUser();
    if(creator == null)
    {
      return false;
    }
    
    IUserToken.SubstituteInclusion inclusion = getSubstitutionInclusionForCase();
    // Whether substitutes of the creator count depends on getSubstitutionInclusionForCase.
    return session.canActAsUser(creator, inclusion);
  }

  private IUserToken.SubstituteInclusion getSubstitutionInclusionForCase()
  {
    // For an ended case the configured substitute-history setting decides; a running case always
    // includes substitutes.
    if(getState().isEndState())
    {
      return WorkflowConfiguration.getWorkflowSubstituteHistory();
    }
    return IUserToken.SubstituteInclusion.INCLUDE;
  }

  private boolean isInvolvedInTasks(ISession session)
  {
    // Scans every task of the case; the first task whose isInvolved is true ends the scan.
    return tasks().all().stream().anyMatch(task -> ((Task)task).isInvolved(session));
  }

  public void makePersistent(IPersistentTransaction tx)
  {
    // Persisting a transient case is done by MakeCasePersistent in the given transaction.
    new MakeCasePersistent(tx, this).execute();
  }

  /**
   * Called while the case is still transient: remembers the first task and switches custom fields
   * and names to in-memory stores, so they can be set before any database row exists.
   */
  void setTransientFirstTask(Task task)
  {
    this.transientFirstTaskOfCase = task;
    this.customFields = new CustomFields(IMetaProvider.forCase(this));
    this.namesAndDescriptions = new MemoryNamesAndDescriptions(getWorkflowContext());
  }
  
  /**
   * The behaviour is looked up on each call, so it follows the case's current kind.
   */
  private ICaseKindSpecificBehaviour getCaseKindSpecificBehaviour()
  {
    return ICaseKindSpecificBehaviour.get(this);
  }
  
  public List<ITask> joiningTasks(WorkflowSession workflowSession, Task task, WorkflowProcessElement element, TaskElementKind joinTaskElementKind, JoinTaskOptions options)
  {
    // Runs with retry; TaskJoiner decides which tasks take part in the join.
    return this.tx().executeAndGetWithRetry(tx -> joiningTasks(tx, workflowSession, task, element, joinTaskElementKind, options));
  }
  
  List<ITask> joiningTasks(IPersistentTransaction tx, WorkflowSession workflowSession, Task arrivingTask, WorkflowProcessElement element, TaskElementKind joinTaskElementKind, JoinTaskOptions options)
  {
    TaskJoiner taskJoiner = 
            new TaskJoiner(tx,
                                workflowSession,
                                this,
                                arrivingTask,
                                joinTaskElementKind,
                                element,
                                options);
    return taskJoiner.getJoiningTasks();
  }

  public Task endJoiningTasksAndStartNewTasks(WorkflowSession workflowSession, List<ITask> joiningTasks,
          IProcessData startProcessData,  NewTasksDefinition taskDefinitions)
  {
    // Runs the ending and creating steps in one transaction with retry.
    return this.tx().executeAndGetWithRetry(tx -> endJoiningTasksAndStartNewTasks(tx, workflowSession, joiningTasks, startProcessData, taskDefinitions));
  }
  
  public Task endJoiningTasksAndStartNewTasks(IPersistentTransaction tx,
          WorkflowSession workflowSession, List<ITask> joiningTasks, IProcessData startProcessData, NewTasksDefinition newTasksDefinition)
  {
    // Collects what each ended joining task returns; the new tasks receive it through the creator.
    ResponsibleResolver.Selfs selfs = new ResponsibleResolver.Selfs();
    // Preconditions: at least one joining task, each in state JOINING, and non-null definitions
    // and start data.
    API.checkParameterNotEmpty(joiningTasks, "joiningTasks");
    for(ITask joiningTask : joiningTasks)
    {
      API.checkObjectState(joiningTask.getState(), "Task", Task.WRONG_TASK_STATE_HINTS, TaskState.JOINING);
    }
    API.checkParameterNotNull(newTasksDefinition, "taskDefinitions");
    API.checkParameterNotNull(startProcessData, "startProcessData");

    // Locks the case before reading its active tasks, so concurrent joins on this case are
    // serialised.
    getAndLockData(tx);
    // Snapshot of own active tasks; joined tasks are removed and new tasks added, so it ends up as
    // the set of tasks still alive.
    ArrayList<ITask> activeTasks = new ArrayList<>(tasks().ownActive(tx));
    // All joining tasks share the end task element of the first one and a single task switch
    // event.
    TaskElement taskElement = ((Task)joiningTasks.get(0)).getEndTaskElement(tx);
    TaskSwitchEvent taskSwitchEvent = createTaskSwitchEvent(tx, taskElement, new Date());
    for(ITask joiningTask : joiningTasks)
    {
      selfs.add(((Task)joiningTask).endJoiningTask(tx, workflowSession, taskSwitchEvent));
      activeTasks.remove(joiningTask);
    }
    
    // Start process data is written only when at least one new task will be created.
    if (!newTasksDefinition.getTaskDefinitions().isEmpty())
    {
      new StartProcessDataWriter(taskSwitchEvent, startProcessData, tx).write();
    }
    
    ArrayList<Task> autoStartTasks = new ArrayList<>(2);
    ArrayList<ITask> createdTasks = new ArrayList<>();
    // Creates one task per definition; each task is checked for auto start and counted as active.
    for (TaskDefinition taskDefinition : newTasksDefinition.getTaskDefinitions())
    {
      Task task = EndJoiningTaskCreator.create()
              .tx(tx)
              .caze(this)
              .taskElement(taskElement)
              .taskSwitchEvent(taskSwitchEvent)
              .taskDefinition(taskDefinition)
              .selfs(selfs)
              .createTask();
      if (isAutoStartTask(workflowSession, taskDefinition, task))
      {
        autoStartTasks.add(task);
      }
      activeTasks.add(task);
      createdTasks.add(task);
    }

    // Signal events are created for each signal definition, but only while some task remains
    // active. Example: two joining tasks as the only active ones and no new definitions leave the
    // list empty, so the case changes state instead.
    if (!activeTasks.isEmpty())
    {
      for (SignalDefinition signalCode : newTasksDefinition.getSignalDefinitions())
      {
        getWorkflowContext().signals().createTaskSignalEvents(tx, createdTasks, signalCode);
      }
    }
    else
    {
      changeStateAfterChildIsDone(tx);
    }

    // Exactly one auto-start task is returned. An offline task is returned without resuming; any
    // other task is resumed first.
    if (autoStartTasks.size() == 1)
    {
      Task autoStartTask = autoStartTasks.get(0);
      if (autoStartTask.isOfflineTask())
      {
        return autoStartTask;
      }
      autoStartTask.resume(tx, workflowSession, null);
      return autoStartTask;
    }
    else if (autoStartTasks.size() > 1)
    {
      // With two or more candidates none is started and null is returned; with none, null as well.
      LOGGER.error("There is more than one tasks with skip tasklist enabled. Its impossible to skip tasklist for both. Therefore the tasklist is not skiped.");
    }
    return null;
  }

  private boolean isAutoStartTask(WorkflowSession workflowSession, TaskDefinition taskDefinition,
          Task task)
  {
    // A task auto starts only if its definition asks for it, it is SUSPENDED, the session is a
    // member of one of its responsibles, the session is no test session, and a system session only
    // auto starts a system task.
    if (!taskDefinition.isAutoStartTask())
    {
      return false;
    }
    if (task.getData().getState() != TaskState.SUSPENDED)
    {
      return false;
    }
    if (task.responsibles().all().stream().noneMatch(r -> r.get().isMember(workflowSession)))
    {
      return false;
    }
    if (WorkflowTestSession.isTestSession(workflowSession))
    {
      return false;
    }
    IUser systemUser = workflowSession.getSecurityContext().users().system();
    if (systemUser.equals(workflowSession.getSessionUser())
            && !task.responsibles().isSystem())
    {
      return false;
    }
    return true;
  }
  
  public TaskSwitchEvent createTaskSwitchEvent(IPersistentTransaction tx, ITaskElement taskElement, Date executionTimestamp)
  {
    // The id is null so persistence assigns it; the event records the case id, task element id and
    // timestamp.
    TaskSwitchEventData data = new TaskSwitchEventData(null, getId(), taskElement.getId(), executionTimestamp);
    return this.taskSwitchEvents.createChild(tx, data);
  }
  
  public void changeStateAfterChildIsDone(IPersistentTransaction tx)
  {
    // What a finished child means for the case differs by kind and is delegated.
    getCaseKindSpecificBehaviour().changeStateAfterChildIsDone(tx);
  }
  
  public void changeStateAfterChildIsDestroyed(IPersistentTransaction tx)
  {
    getCaseKindSpecificBehaviour().changeStateAfterChildIsDestroyed(tx);
  }
  
  public void childIsDeleted(IPersistentTransaction tx)
  {
    getCaseKindSpecificBehaviour().childIsDeleted(tx);
  }

  @Override
  public boolean isPersistent()
  {
    try
    {
      // Checked in a transaction; a PersistencyException is rethrown unchecked.
      return tx().executeAndGet(this::isPersistent);
    }
    catch(PersistencyException ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }

  public boolean isPersistent(IPersistentTransaction tx)
  {
    IPersistentObjectHandle<CaseData> dataHandle = getDataHandle();
    return isPersistent(tx, dataHandle);
  }

  private boolean isPersistent(IPersistentTransaction tx,
          IPersistentObjectHandle<CaseData> dataHandle)
  {
    // A transient handle counts as persistent only inside the uncommitted transaction that created
    // it; every other handle type counts as persistent.
    if(dataHandle instanceof TransientObjectHandle)
    {
      TransientObjectHandle<?> transientHandle = (TransientObjectHandle<?>)dataHandle;
      if(!transientHandle.isUncommitedCreatorTransaction(tx))
      {
        return false;
      }
    }
    return true;
  }
  
  public ISignaledTask startSignaledTask(IPersistentTransaction tx, ITaskBoundarySignalEventReceiver signalAttachedToDestroyedTask, ISignalEvent receivedSignalEvent)
  {
    // The new task replaces the destroyed task that was waiting for this signal and starts at the
    // task start the signal receiver names.
    Task destroyedTask = (Task) signalAttachedToDestroyedTask.getWaitingTask();
    SignalCode signalPattern = signalAttachedToDestroyedTask.getSignalPattern();
    TaskStart taskStart = (TaskStart) signalAttachedToDestroyedTask.getSignaledTaskTaskStart();

    // The case is locked before the child is created, and the task data is derived from the case
    // data and the destroyed task.
    CaseData caseData = getAndLockData(tx);
    TaskData taskData = new ExpiryTaskDataBuilder(this, caseData, destroyedTask, taskStart).toTaskData();

    Task newTask = tasks.createChild(tx, taskData);
    // The system user becomes both current and original responsible, without writing responsible
    // events.
    IUser systemUser = newTask.getSecurityContext().users().system();
    newTask.responsibles().add(tx, systemUser, ResponsiblesImpl.WriteEvent.NO);
    newTask.original().responsibles().add(tx, systemUser, ResponsiblesImpl.WriteEvent.NO);
    // Custom fields, names and descriptions are copied from the destroyed task.
    newTask.customFields().copyFrom(tx, destroyedTask.customFields());
    newTask.namesAndDescriptions().copyFrom(tx, destroyedTask.namesAndDescriptions());
    SignaledTask signaledTask = new SignaledTaskService(getWorkflowContext()).create(tx, newTask, signalPattern, receivedSignalEvent);
    // The event stores the receiver's signal pattern and the code of the signal that arrived.
    workflowEvents.create(tx, taskData, WorkflowEventKind.EVENT_CREATE_TASK_BY_SIGNAL, signalPattern.getRawCode(), receivedSignalEvent.getSignalCode().getRawCode());
    return signaledTask;
  }

  /**
   * Creates the task that follows an expired task, with the same locking, system responsibles and
   * copied fields as the signal path.
   */
  public void startExpiryTask(IPersistentTransaction tx, Task expiredTask, String expiryTaskStartElementPid)
  {
    TaskStart taskStart = getTaskStart(tx, expiredTask, expiryTaskStartElementPid);

    CaseData caseData = getAndLockData(tx);
    // withExpiredTask marks the new data as coming from the expired task.
    TaskData taskData = new ExpiryTaskDataBuilder(this, caseData, expiredTask, taskStart).withExpiredTask().toTaskData();
    
    Task expiryTask = tasks.createChild(tx, taskData);
    IUser systemUser = expiryTask.getSecurityContext().users().system();
    expiryTask.responsibles().add(tx, systemUser, ResponsiblesImpl.WriteEvent.NO);
    expiryTask.original().responsibles().add(tx, systemUser, ResponsiblesImpl.WriteEvent.NO);
    expiryTask.customFields().copyFrom(tx, expiredTask.customFields());
    expiryTask.namesAndDescriptions().copyFrom(tx, expiredTask.namesAndDescriptions());
    
    workflowEvents.create(tx, taskData, WorkflowEventKind.EVENT_CREATE_TASK_BY_TIMEOUT);
  }

  /**
   * Same scheme for a timed-out intermediate event: the task data records the timed-out event.
   */
  public void startIntermediateEventTimeoutTask(IPersistentTransaction tx, Task task, 
          IntermediateEvent timeoutedIntermediateEvent, String timeoutTaskStartElementPid)
  {
    TaskStart taskStart = getTaskStart(tx, task, timeoutTaskStartElementPid);

    CaseData caseData = getAndLockData(tx);
    TaskData taskData = new ExpiryTaskDataBuilder(this, caseData, task, taskStart)
            .withTimeoutedIntermediateEvent(timeoutedIntermediateEvent)
            .toTaskData();

    Task timeoutTask = tasks.createChild(tx, taskData);
    IUser systemUser = timeoutTask.getSecurityContext().users().system();
    timeoutTask.responsibles().add(tx, systemUser, ResponsiblesImpl.WriteEvent.NO);
    timeoutTask.original().responsibles().add(tx, systemUser, ResponsiblesImpl.WriteEvent.NO);
    timeoutTask.customFields().copyFrom(tx, task.customFields());
    timeoutTask.namesAndDescriptions().copyFrom(tx, task.namesAndDescriptions());
    
    workflowEvents.create(tx, taskData, WorkflowEventKind.EVENT_CREATE_TASK_BY_INTERMEDIATE_EVENT_TIMEOUT);
  }

  /**
   * The start is taken from the given task's own start element, so the new task starts in the same
   * process element context.
   */
  public TaskStart getTaskStart(IPersistentTransaction tx, Task task, String taskStartElementPid)
  {
    // The request path is built from the element pid and "inject.ivp"; getOrCreateTaskStart reuses
    // a start that already exists for that path.
    String startRequestPath = getStartRequestPath(taskStartElementPid);
    return task.getStart(tx).getTaskElement(tx).getOrCreateTaskStart(tx, startRequestPath);
  }

  private String getStartRequestPath(String taskStartElementPid)
  {
    PID pid = PID.of(taskStartElementPid);
    return new RequestPath(pid, "inject.ivp").toPath();
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx)
  {
    // The security context is that of the case's application, read within the given transaction.
    WorkflowContext workflowContext = this.manager.getWorkflowContext(getData(tx).getApplicationId());
    return workflowContext.getSecurityContext(tx);
  }

  public ISecurityContext getSecurityContext()
  {
    // Convenience overload that opens its own transaction.
    return getClassPersistencyService().tx().executeAndGet(this::getSecurityContext);
  }
  

	public void updateWorkingTime(IPersistentTransaction tx, long durationInSeconds)
	{
		// Seconds of working time; how they are stored differs by case kind.
		getCaseKindSpecificBehaviour().updateWorkingTime(tx, durationInSeconds);
	}

  private boolean isFirstTask(ITask task)
  {
    // Used by getFirstTask: a task is first when its start equals the start of the case's process
    // start.
    return task.getStart().equals(this.getProcessStart().getTaskStart());
  }

  public static Case create(WorkflowSession workflowSession, TaskAndCaseCreationOptions creationOptions)
  {
    // Builds the case in one transaction of the session's manager; the builder gets null as its
    // third argument.
    return workflowSession.getWorkflowManager().tx().executeAndGet(tx -> {
      TaskAndCaseBuilder taskAndCaseBuilder = new TaskAndCaseBuilder(creationOptions, workflowSession, null);
      return new CaseCreator(taskAndCaseBuilder).create(tx);
    });
  }

  public WorkflowManager getManager()
  {
    return this.manager;
  }
  
  public IBusinessCase createBusinessCaseOutOfCaseIfNeeded()
  {
    // ensureBusinessCase runs as a data manipulator, then the business case is read back.
    executeDataManipulator(this::ensureBusinessCase);
    return getBusinessCase();
  }
  
  private CaseData ensureBusinessCase(IPersistentTransaction tx, CaseData data)
  {
    // A case already attached is returned unchanged. Otherwise a new business case is created,
    // this case becomes a SUB case of it, and all its tasks get the new id.
    if (data.getBusinessCaseId() == null)
    {
      Case businessCase = new BusinessCaseCreator(this).create(tx);
      long businessCaseId = businessCase.getId();
      data = data.setBusinessCaseId(businessCaseId);
      data = data.setKind(CaseKind.SUB);
      applyNewBusinessCaseIdToTasks(tx, businessCaseId);
    }
    return data;
  }
  
  public void applyNewBusinessCaseIdToTasks(IPersistentTransaction tx, long businessCaseId)
  {
    // Every task of the case, not only active ones, gets the business case id.
    tasks().all().stream()
      .map(Task.class::cast)
      .forEach(task -> task.setBusinessCaseId(tx, businessCaseId));
  }
  
  public void ensureRunning(IPersistentTransaction tx)
  {
    CaseData data = getAndLockData(tx);
    // Only CREATED moves to RUNNING; every other state is left as it is.
    if (data.getState() == CaseState.CREATED)
    {
      writeData(tx, CaseStateSetter.set(data, CaseState.RUNNING));
    }
  }
  
  public void ensureKindBusinessCase(IPersistentTransaction tx)
  {
    CaseData data = getAndLockData(tx);
    // Written only when the kind differs, so a call on a business case writes nothing.
    if (data.getKind() != CaseKind.BUSINESS)
    {
      writeData(tx, data.setKind(CaseKind.BUSINESS));
    }
  }

  /**
   * Returns the first task of this case while the case is not yet persistent.
   */
  public Task getTransientFirstTaskOfCase()
  {
    return this.transientFirstTaskOfCase;
  }

  void setPersistentDataHandle(IPersistentObjectHandle<CaseData> handle)
  {
    // Swaps in the persistent handle and drops the transient first task; getFirstTask then scans
    // the stored tasks.
    super.setDataHandle(handle);
    this.transientFirstTaskOfCase = null;
  }

  /**
   * Replaces the in-memory custom fields once the case is persistent.
   */
  public void setPersistentCustomFields(ICustomFieldsInternal persistentCustomFields)
  {
    this.customFields = persistentCustomFields;
  }
  
  /**
   * Replaces the in-memory names and descriptions once the case is persistent.
   */
  public void setPersistentNamesAndDescriptions(INamesAndDescriptions persistentNamesAndDescriptions)
  {
    this.namesAndDescriptions = persistentNamesAndDescriptions;
  }

  public PersistentClientObjectChildren<TaskData, ITask, Task> getPersistentClientTasks()
  {
    return this.tasks;
  }

  public CaseKind getKind()
  {
    return this.getData().getKind();
  }

  public long getSecuritySystemId()
  {
    return this.getData().getSecuritySystemId();
  }

  @Override
  public WebLink getDetailLink()
  {
    // Path made of the context path, "go" and "case", with the cached uuid as the id query
    // parameter.
    URI uri = UriBuilder.create()
            .path(getSecurityContext().contextPath())
            .path("go")
            .path("case")
            .queryParam("id", this.uuid)
            .toUri();
    return IWebLinkFactory.create(uri);
  }

  @Override
  public InvolvedMembersImpl involved()
  {
    // A new view of the members involved in this case on each call.
    return new InvolvedMembersImpl(this);
  }
}
