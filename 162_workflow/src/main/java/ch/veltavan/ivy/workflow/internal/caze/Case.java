/*
 * Represents one workflow case whose CaseData lives either in the database or, until the case is
 * made persistent, in a TransientObjectHandle that only its creating transaction sees as
 * persistent. The case owns child collections of tasks and task switch events keyed by its own
 * key. It routes every data write through writeData, which stamps the modified timestamp and also
 * touches the parent business case of a sub case. Public getters and setters run either inside
 * Secure, under the permission expression annotated on the method, or inside Sudo. Joins, signal
 * tasks, expiry tasks and timeout tasks lock the case data before they create tasks in the same
 * transaction.
 */
package ch.veltavan.ivy.workflow.internal.caze;

import ch.veltavan.api.API;
import ch.veltavan.bus.IEventBus;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.calendar.IBusinessCalendar;
import ch.veltavan.ivy.application.calendar.IBusinessCalendarConfiguration;
import ch.veltavan.ivy.application.calendar.IDefaultBusinessCalendar;
import ch.veltavan.ivy.application.calendar.restricted.DefaultBusinessCalendar;
import ch.veltavan.ivy.application.restricted.IApplicationInternal;
import ch.veltavan.ivy.application.restricted.di.ILocalizedTextResolver;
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
import ch.veltavan.ivy.workflow.category.Category;
import ch.veltavan.ivy.workflow.category.CategoryPath;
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
 * Client-side wrapper around CaseData. Reads go through getData() and writes go through
 * lock-and-manipulate helpers from the superclass. It also acts as an authorisable object that
 * answers the IsInvolved attribute for permission checks.
 */
public class Case extends PersistentClientObject<CaseData>
    implements CaseInternal, IAuthorisableWithAttribute
{
  /**
   * Used to warn when an invalid category path is corrected and to report when more than one
   * auto-start task is created by a join.
   */
  private final static Logger LOGGER = Logger.getPackageLogger(Case.class);

  /**
   * The only attribute name matchesAttribute answers; it is true when the session can act as the
   * creator or is involved in one of the case's tasks.
   */
  public static final String ATTRIBUTE_IS_INVOLVED = "IsInvolved";
  private final WorkflowEvents workflowEvents;
  private final PersistentClientObjectChildren<TaskData, ITask, Task> tasks;
  private final PersistentClientObjectChildren<TaskSwitchEventData, ITaskSwitchEvent, TaskSwitchEvent> taskSwitchEvents;
  /**
   * Only set while the case is transient, because a transient case cannot search its persisted
   * tasks. It is cleared again when a persistent handle is installed.
   */
  private volatile Task transientFirstTaskOfCase;
  private final WorkflowManager manager;
  /**
   * Not final: a transient case swaps in memory implementations in setTransientFirstTask, and the
   * persistent setters swap them back.
   */
  private ICustomFieldsInternal customFields;
  private INamesAndDescriptions namesAndDescriptions;
  /**
   * Read once from the data at construction, so uuid() and getDetailLink() do not need a data
   * read.
   */
  private final String uuid;

  /**
   * Provider used when cases are loaded from persistence; these go through the constructor that
   * creates database-backed custom fields and names.
   */
  public static IPersistentClientObjectProvider<CaseData, Case> factory(WorkflowManager workflowManager)
  {
    return dataHandle -> new Case(workflowManager, dataHandle);
  }

  private Case(WorkflowManager workflowManager, IPersistentObjectHandle<CaseData> dataHandle)
  {
    this(workflowManager, dataHandle, true);
  }

  /**
   * Builds a transient case around in-memory data. customFields and namesAndDescriptions stay null
   * here until setTransientFirstTask installs memory implementations.
   */
  @SuppressWarnings("null")
  Case(WorkflowManager workflowManager, CaseData transientCaseData)
  {
    this(workflowManager, new TransientObjectHandle(workflowManager.getPersistencyService().getClassPersistencyService(CaseData.class), transientCaseData), false);
  }

  /**
   * super must run first because getData() and getKey() below depend on the handle it stores. The
   * task and task switch event children are keyed by this case's key.
   */
  private Case(WorkflowManager workflowManager, IPersistentObjectHandle<CaseData> dataHandle, boolean createCustomFields)
  {
    super(workflowManager.getPersistencyService(), CaseData.class, dataHandle);
    manager = workflowManager;
    if (createCustomFields)
    {
      customFields = new CaseCustomFields(this);
      namesAndDescriptions = new CaseNamesAndDescriptions(this);
    }
    workflowEvents = new WorkflowEvents(manager, this);
    uuid = getData().getUUID();
    tasks = new PersistentClientObjectChildren<>(Task.factory(manager), manager.getTaskPersistencyService(), getKey());
    taskSwitchEvents = new PersistentClientObjectChildren<>(TaskSwitchEvent.factory(manager), manager.getTaskSwitchEventPersistencyService(), getKey());
  }

  @Override
  public long getId()
  {
    // The persistence key is a boxed Long, so this cast and unboxing fail if the key is not a
    // Long.
    return (Long) getKey();
  }

  @Override
  public String uuid()
  {
    return uuid;
  }

  @Override
  public Tasks tasks()
  {
    return new Tasks(this);
  }

  @PermissionCheck("SESSION OWNS TaskReadOwnCaseTasks PERMISSION OR OWNS TaskRead PERMISSION OR OWNS TaskRead@SYSTEM PERMISSION")
  @Deprecated
  @Override
  public List<ITask> getTasks()
  {
    // Deprecated variant that returns every task of the case under the task read permission check.
    return new Secure(this)
    {
    }.exec(() -> tasks().all());
  }

  @PermissionCheck("SESSION OWNS TaskReadOwnCaseTasks PERMISSION OR OWNS TaskRead PERMISSION OR OWNS TaskRead@SYSTEM PERMISSION")
  @Deprecated
  @Override
  public List<ITask> getActiveTasks()
  {
    // Runs allActive inside a transaction so the active tasks are read consistently.
    return new Secure(this)
    {
    }.exec(() -> tx().executeAndGet(tx -> tasks().allActive()));
  }

  @Override
  public Task getFirstTask()
  {
    // A persistent case finds its first task as the task whose start equals the process start's
    // task start. Optional.get() throws NoSuchElementException when no task matches. A transient
    // case returns the remembered field, which can be null.
    if (isPersistent())
    {
      return tasks().all().stream()
              .filter(this::isFirstTask)
              .map(Task.class::cast)
              .findFirst().get();
    }
    return transientFirstTaskOfCase;
  }

  @PermissionCheck("SESSION OWNS CaseDestroy PERMISSION OR OWNS CaseDestroy@SYSTEM PERMISSION")
  @Override
  public void destroy()
  {
    new Secure(this)
    {}.exec(() -> {
      // How the case is destroyed depends on its kind, so this delegates to the kind-specific
      // behaviour inside one transaction.
      tx().execute(tx -> getCaseKindSpecificBehaviour().destroy(tx));
    });
  }

  @Override
  public IProcessModel getProcessModel()
  {
    return manager.getApplicationConfigurationManager().getProcessModel(getData().getParentKey());
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseReadStartTimestamp PERMISSION OR OWNS CaseReadStartTimestamp@SYSTEM PERMISSION")
  public Date getStartTimestamp()
  {
    return new Secure(this){}.exec(() -> getData().getStartTimestamp());
  }

  @PermissionCheck("SESSION OWNS CaseReadEndTimestamp PERMISSION OR OWNS CaseReadEndTimestamp@SYSTEM PERMISSION")
  @Override
  public Date getEndTimestamp()
  {
    return new Secure(this){}.exec(() -> getData().getEndTimestamp());
  }

  @Override
  public Date getModifiedTimestamp()
  {
    return getData().getModifiedTimestamp();
  }

  public void updateModifiedTimestamp(IPersistentTransaction tx)
  {
    // The data is written back unchanged. writeData itself stamps the new modified timestamp, so
    // locking and rewriting is enough to refresh it.
    var data = getAndLockData(tx);
    writeData(tx, data);
    updateParentModifiedTimestamp(tx, data);
  }

  private void updateParentModifiedTimestamp(IPersistentTransaction tx, CaseData data)
  {
    // Only sub cases propagate the timestamp, and only one level up, to the case found by their
    // business case id.
    if (data.getKind() == CaseKind.SUB)
    {
      getBusinessCase(data).updateModifiedTimestamp(tx);
    }
  }

  @Override
  public BusinessDuration getBusinessRuntime()
  {
    // A null value in the data means no runtime is stored, and callers get null instead of a zero
    // duration. Otherwise the stored seconds are wrapped, for example 7200 becomes a
    // BusinessDuration of 7200 seconds.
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
    // Same null handling as getBusinessRuntime, but the seconds are wrapped in a plain Duration.
    Long durationInSeconds = getData().getWorkingTime();
    if (durationInSeconds == null)
    {
      return null;
    }
    return new Duration(durationInSeconds);
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseReadName PERMISSION OR OWNS CaseReadName@SYSTEM PERMISSION")
  public String getName()
  {
    // Returns the name in the current locale from the localized names, not a raw data column.
    return new Secure(this){}.exec(() -> {
      return names().current();
    });
  }

  @Override
  public ILocalizedStringsInternal names()
  {
    // Throws NullPointerException on a transient case before setTransientFirstTask has installed
    // memory names.
    return namesAndDescriptions.names();
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseReadDescription PERMISSION OR OWNS CaseReadDescription@SYSTEM PERMISSION")
  public String getDescription()
  {
    return new Secure(this){}.exec(() -> {
      return descriptions().current();
    });
  }

  @Override
  public ILocalizedStringsInternal descriptions()
  {
    return namesAndDescriptions.descriptions();
  }

  public INamesAndDescriptions namesAndDescriptions()
  {
    return namesAndDescriptions;
  }

  @PermissionCheck("SESSION OWNS CaseReadState PERMISSION OR OWNS CaseReadState@SYSTEM PERMISSION")
  @Override
  public CaseState getState()
  {
    return new Secure(this){}.exec(() -> getData().getState());
  }

  @Override
  public CaseBusinessState getBusinessState()
  {
    return getData().getBusinessState();
  }

  @Override
  public BusinessCaseStage getStage()
  {
    // Runs under Sudo, so no permission check is made. Stage texts are resolved from the "/Stages"
    // localized texts of this case's process model version.
    return Sudo.get(() -> {
      var localizedTextResolver = ILocalizedTextResolver.createFor("/Stages", getProcessModelVersion());
      return BusinessCaseStage.createFor(getStageId(), getStageNameFromModel(), localizedTextResolver);
    });
  }

  private String getStageNameFromModel()
  {
    // The stage name is looked up by the business case id, not this case's id, so sub cases share
    // their business case's stage model.
    return StageModelProviderExtension.getName(getBusinessCase().getId(), getStageId());
  }

  @Override
  public StageId getStageId()
  {
    return Sudo.get(() -> {
      var stageId = getData().getStage();
      return StageId.of(stageId);
    });
  }

  @Override
  public void setStageId(String id)
  {
    // Converts the raw string and reuses the StageId overload, so validation and the changing
    // event still apply.
    Sudo.run(() -> {
      var stageId = StageId.of(id);
      setStageId(stageId);
    });
  }

  @Override
  public void setStageId(StageId stageId)
  {
    Sudo.run(() -> {
      // The id is validated before any listener sees it. A listener that calls prevent default on
      // the published event cancels the change, and nothing is written.
      stageId.checkValid();
      var caseStateChangeEvent = new CaseStageChangingEvent(this, stageId);
      IEventBus.getInstance().publish(caseStateChangeEvent);
      if (caseStateChangeEvent.isPreventDefaultAction())
      {
        return;
      }

      tx().execute(tx -> setStageId(tx, stageId));
    });
  }

  @Override
  public void setStageIdInternal(StageId stageId)
  {
    // Internal variant: validates and writes, but publishes no CaseStageChangingEvent, so
    // listeners cannot prevent it.
    stageId.checkValid();
    tx().execute(tx -> setStageId(tx, stageId));
  }

  private void setStageId(IPersistentTransaction tx, StageId stageId)
  {
    // Setting a stage forces a transient case to become persistent. The old stage is read before
    // data.setStage replaces it, so the workflow event records both the old and the new raw id.
    lockAndExecuteDataManipulator(tx, (lockTx, data) -> {
      makePersistent(tx);
      var oldStageId = data.getStage();
      workflowEvents.create(tx, WorkflowEventKind.EVENT_CHANGE_BUSINESS_CASE_STAGE, oldStageId, stageId.getRaw());
      return data.setStage(stageId.getRaw());
    });
  }

  @PermissionCheck("SESSION OWNS CaseWriteName PERMISSION OR OWNS CaseWriteName@SYSTEM PERMISSION")
  @Override
  public void setName(String nameTemplate)
  {
    // The template is expanded before it is set as the current name.
    new Secure(this){}.exec(() -> {
      names().expandAndSet(nameTemplate);
    });
  }

  public void setName(ILocalizedStrings names)
  {
    // Replaces all localized names in one transaction, with no permission check and no template
    // expansion.
    tx().execute(tx -> names().set(tx, names));
  }

  @Override
  public WorkflowContext getWorkflowContext()
  {
    return Sudo.get(() -> manager.getWorkflowContext(getApplication()));
  }

  @PermissionCheck("SESSION OWNS CaseWriteDescription PERMISSION OR OWNS CaseWriteDescription@SYSTEM PERMISSION")
  @Override
  public void setDescription(String descriptionTemplate)
  {
    new Secure(this){}.exec(() -> {
      descriptions().expandAndSet(descriptionTemplate);
    });
  }

  public void setDescription(ILocalizedStrings descriptions)
  {
    tx().execute(tx -> descriptions().set(tx, descriptions));
  }

  @Override
  public IProcessStart getProcessStart()
  {
    // The stored task start id is resolved to a start of this case's process model version.
    return getProcessModelVersion().findProcessStart(getProcessStartInternal());
  }

  @Override
  public IWebStartable getStartedFrom()
  {
    return new CaseStartedFrom(this).get();
  }

  IProcessStartInternal getProcessStartInternal()
  {
    // Resolves the stored task start id through the manager.
    return manager.findProcessStart(getData().getTaskStartId());
  }

  @PermissionCheck("SESSION OWNS CaseReadCreatorUser PERMISSION OR OWNS CaseReadCreatorUser@SYSTEM PERMISSION")
  @Override
  public IUser getCreatorUser()
  {
    // The creator id can refer to any security member. Only a member that is an IUser is returned;
    // any other member, or an unknown id, gives null.
    return new Secure(this){}.exec(() -> {
      String creatorId = getData().getCreatorId();
      var securityMember = manager.getSecurityManager().securityMembers().findById(creatorId);
      if (securityMember instanceof IUser)
      {
        return (IUser) securityMember;
      }
      return null;
    });
  }

  @PermissionCheck("SESSION OWNS CaseReadCreatorUserName PERMISSION OR OWNS CaseReadCreatorUserName@SYSTEM PERMISSION")
  @Override
  public String getCreatorUserName()
  {
    return new Secure(this){}.exec(() -> {
      String creatorId = getData().getCreatorId();
      // Unlike getCreatorUser, any internal security member's name is returned, so a non-user
      // creator still has a name. An unknown id gives null.
      return manager.getSecurityManager().securityMembers()
          .findInternalById(creatorId)
          .map(IInternalSecurityMember::getName)
          .orElse(null);
    });
  }

  @Override
  public void setCreatorUser(IUser creatorUserNew)
  {
    Sudo.run(() -> {
      // The old creator is read before the data changes so the event can record both the old and
      // the new creator.
      var creatorUserOld = getCreatorUser();
      String creatorId = creatorUserNew == null ? null : creatorUserNew.getSecurityMemberId();
      lockAndExecuteDataManipulator((lockTx, data) -> {
        var newData = data.setCreatorId(creatorId);

        // Only a persistent case records a creator change event; a transient case only updates its
        // data.
        if(isPersistent(lockTx))
        {
          workflowEvents.create(lockTx,
                  WorkflowEventKind.EVENT_CHANGE_CASE_CREATOR,
                  (creatorUserOld == null) ? null : creatorUserOld.getSecurityMemberId(),
                  (creatorUserOld == null) ? null : creatorUserOld.getName(),
                  (creatorUserNew == null) ? null : creatorUserNew.getSecurityMemberId(),
                  (creatorUserNew == null) ? null : creatorUserNew.getName());
        }

        return newData;
      });
    });
  }

  @PermissionCheck("SESSION OWNS TaskRead PERMISSION OR OWNS TaskRead@SYSTEM PERMISSION")
  @Override
  public Task getCreatorTask()
  {
    return new Secure(this){}.exec(() -> {
      // No creator task id means the case was not created from a task, and null is returned
      // instead of a lookup.
      Long taskId = getData().getCreatorTaskId();
      if (taskId != null)
      {
        return manager.findTask(getData().getCreatorTaskId());
      }
      return null;
    });
  }

  @Override
  public Notes notes()
  {
    return new CaseNotes(manager, this);
  }

  @Override
  public void writeData(IPersistentTransaction tx, CaseData data)
  {
    IPersistentObjectHandle<CaseData> handle = getDataHandle();
    // Each write stamps a fresh modified timestamp. updateParentModifiedTimestamp receives the
    // data from before this stamp, which is enough because only its kind and business case id are
    // read.
    CaseData newData = data.setModifiedTimestamp(Now.asDate("case.modified"));
    updateParentModifiedTimestamp(tx, data);
    // A persistent case, or a transient one inside its creating transaction, writes normally. Any
    // other transient case stores the data on its handle through a transaction command and
    // registers it as modified with the transaction.
    if (isPersistent(tx, handle))
    {
      super.writeData(tx, newData);
    }
    else //transient Object
    {
      tx.executeCommand(new SetDataToTransientObjectHandle<>((TransientObjectHandle<CaseData>) handle, newData));
      ((AbstractPersistentTransaction) tx).setModifiedObject(getClassPersistencyService(), newData);
    }
  }

  @SuppressWarnings("restriction")
  @Override
  public IApplicationInternal getApplication()
  {
    // Returns null when no application with the stored id is found.
    return (IApplicationInternal) IApplicationRepository.instance().findById(getData().getApplicationId())
            .orElse(null);
  }

  @Override
  public Case getBusinessCase()
  {
    return Sudo.get(() -> {
      var data = getData();
      return getBusinessCase(data);
    });
  }

  private Case getBusinessCase(CaseData data)
  {
    // A null business case id means this case is itself the business case, so it returns itself.
    var businessCaseId = data.getBusinessCaseId();
    if (businessCaseId == null)
    {
      return this;
    }
    return manager.getCases().find().byId(businessCaseId);
  }

  @Override
  public boolean isBusinessCase()
  {
    return Sudo.get(() -> {
      // Same rule as getBusinessCase: no business case id means this case is a business case.
      var businessCaseId = getData().getBusinessCaseId();
      if (businessCaseId == null)
      {
        return true;
      }
      return false;
    });
  }

  @PermissionCheck("SESSION OWNS CaseAttachToBusinessCase PERMISSION OR OWNS CaseAttachToBusinessCase@SYSTEM PERMISSION")
  @Override
  public void attachToBusinessCase(long businessCaseId)
  {
    new Secure(this){}.exec(() -> {
      tx().execute(tx -> {
        // The data manipulator attaches first, then the case is made persistent, both in one
        // transaction.
        executeDataManipulator(tx, new AttachToBusinessCase(manager, this, businessCaseId));
        makePersistent(tx);
      });
    });
  }

  @Override
  public SubCases subCases()
  {
    return Sudo.get(() -> new SubCases(this));
  }

  @Override
  public ICustomFieldsInternal customFields()
  {
    // Null for a transient case until setTransientFirstTask has run.
    return customFields;
  }

  @PermissionCheck("SESSION OWNS CaseReadPriority PERMISSION OR OWNS CaseReadPriority@SYSTEM PERMISSION")
  @Override
  public WorkflowPriority getPriority()
  {
    return new Secure(this){}.exec(()-> getData().getPriority());
  }

  @PermissionCheck("SESSION OWNS CaseWriteCategory PERMISSION OR OWNS CaseWriteCategory@SYSTEM PERMISSION")
  @Override
  public void setCategoryPath(String categoryPath)
  {
    new Secure(this){}.exec(() -> {
      setCategoryPath(CategoryPath.of(categoryPath));
    });
  }

  private void setCategoryPath(CategoryPath categoryPath)
  {
    // The stored value is the cleaned raw path, so an invalid path is corrected before it is
    // written.
    lockAndExecuteDataManipulator((lockTx, data) -> data.setCategory(cleanUpCategoryPath(categoryPath)));
  }

  private String cleanUpCategoryPath(CategoryPath categoryPath)
  {
    // Supplies "Case" and this case's id only for the warning text.
    return cleanUpCategoryPath(categoryPath, "Case", getId());
  }

  /**
   * Cleans the given {@link CategoryPath} leniently.
   * <p>Fixes an invalid {@link Category} path and logs as warning if an invalid path is given.
   * @param categoryPath any {@link CategoryPath}
   * @return clean {@link CategoryPath} ready to be persisted
   */
  public static String cleanUpCategoryPath(CategoryPath categoryPath, String type, long id)
  {
    // Null is stored as the root path. An invalid path is logged with its raw and corrected forms
    // and then replaced by its valid raw path, while a valid path is returned as its valid raw
    // path.
    if (categoryPath == null)
    {
      return CategoryPath.ROOT.getRawPath();
    }
    if (!categoryPath.isValid())
    {
      LOGGER.warn("The CategoryPath of {0} [id=''{1}''] was converted to a valid one from ''{2}'' to ''{3}''.",
            type, id, categoryPath.getRawPath(), categoryPath.getValidRawPath());
    }
    return categoryPath.getValidRawPath();
  }

  /**
   * Raw category path. Might be invalid.
   */
  @Override
  public String getCategoryPath()
  {
    // Returns the raw stored value without cleaning and without a permission check.
    return getData().getCategory();
  }

  @Override
  @Deprecated
  public void setOwner(ISecurityMember owner)
  {
    // Removes every existing owner and then adds the given one in a single transaction. Passing
    // null only clears the owners.
    tx().execute(tx -> {
      CaseOwners owners = owners();
      for (CaseOwner oldOwner : owners.all())
      {
        owners.remove(oldOwner.member());
      }
      if (owner != null)
      {
        owners.add(owner);
      }
    });
  }

  @Override
  @Deprecated
  public ISecurityMember getOwner()
  {
    // Of several owners, only the first in the order of owners().all() is returned.
    List<CaseOwner> owners = owners().all();
    if (owners.isEmpty())
    {
      return null;
    }
    return owners.get(0).member();
  }

  @Override
  public CaseOwners owners()
  {
    return new CaseOwnersImpl(this);
  }

  @Override
  @Deprecated
  public String getOwnerName()
  {
    // Null when the case has no owner.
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
    // The raw path is parsed and its texts are resolved from the "/Categories" localized texts of
    // the process model version.
    return Sudo.get(() -> {
      var categoryPath = CategoryPath.of(getCategoryPath());
      var localizedTextResolver = ILocalizedTextResolver.createFor("/Categories", getProcessModelVersion());
      return Category.createFor(categoryPath, localizedTextResolver);
    });
  }

  @Override
  public WorkflowProcessModelVersion getProcessModelVersion()
  {
    // Returns null when the stored task start id does not resolve to a task start.
    return tx().executeAndGet(tx -> {
      TaskStart internalStart = manager.findTaskStart(tx, getData().getTaskStartId());
      if (internalStart == null)
      {
        return null;
      }
      return internalStart.getTaskElement(tx).getProcessModelVersion();
    });
  }

  @PermissionCheck("SESSION OWNS WorkflowEventReadAll PERMISSION OR OWNS WorkflowEventReadAll@SYSTEM PERMISSION")
  @Override
  public List<IWorkflowEvent> getWorkflowEvents()
  {
    // Reads all workflow events of this case under the WorkflowEventReadAll permission.
    return new Secure(this){}.exec(() -> workflowEvents.all());
  }

  public WorkflowEvents workflowEvents()
  {
    return workflowEvents;
  }

  @PermissionCheck("SESSION OWNS CaseWritePriority PERMISSION OR OWNS CaseWritePriority@SYSTEM PERMISSION")
  @Override
  public void setPriority(WorkflowPriority priority)
  {
    new Secure(this){}.exec(() -> {
      // Priority changes are written through a locked data manipulator under the write permission.
      lockAndExecuteDataManipulator((lockTx, data) -> data.setPriority(priority));
    });
  }

  @Override
  public IDocumentService documents()
  {
    return DocumentServiceFactory.of(this);
  }

  @Override
  public IDefaultBusinessCalendar getBusinessCalendar()
  {
    return Sudo.get(() -> {
      // The stored name selects a calendar configuration of the application. When none is found,
      // the application's own business calendar is returned instead.
      var name = getData().getBusinessCalendar();
      var settings = getApplication().getBusinessCalendarSettings();
      IBusinessCalendarConfiguration config = settings.findBusinessCalendarConfiguration(name);
      if (config == null)
      {
        return getApplication().getBusinessCalendar();
      }
      return new DefaultBusinessCalendar(settings, config);
    });
  }

  @Override
  public void setBusinessCalendar(IBusinessCalendar calendar)
  {
    Sudo.run(() -> {
      // Stores only the calendar's name, or null as given by getNameOrNull.
      var calendarName = DefaultBusinessCalendar.getNameOrNull(calendar);
      lockAndExecuteDataManipulator((lockTx, data) -> data.setBusinessCalendar(calendarName));
    });
  }

  @Override
  public boolean matchesAttribute(IPersistentTransaction tx, ISession session, String attributeName)
  {
    // Any attribute name other than IsInvolved yields false.
    if (ATTRIBUTE_IS_INVOLVED.equals(attributeName))
    {
      return isInvolved(session);
    }
    return false;
  }

  private boolean isInvolved(ISession session)
  {
    // A session is involved when it can act as the creator user or is involved in at least one
    // task of the case.
    if (!isCreatorUser(session) && !isInvolvedInTasks(session))
    {
      return false;
    }
    return true;
  }

  private boolean isCreatorUser(ISession session)
  {
    IUser creator = getCreatorUser();
    if (creator == null)
    {
      return false;
    }
    // Substitute handling depends on whether the case has ended.
    IUserToken.SubstituteInclusion inclusion = getSubstitutionInclusionForCase();
    return session.canActAsUser(creator, inclusion);
  }

  private IUserToken.SubstituteInclusion getSubstitutionInclusionForCase()
  {
    // An ended case uses the configured substitute history setting. An open case always lets
    // substitutes act as the creator.
    if (getState().isEndState())
    {
      return WorkflowConfiguration.getWorkflowSubstituteHistory();
    }
    return IUserToken.SubstituteInclusion.INCLUDE;
  }

  private boolean isInvolvedInTasks(ISession session)
  {
    // Loads all tasks and stops at the first one that reports the session as involved.
    return tasks().all().stream().anyMatch(task -> ((Task) task).isInvolved(session));
  }

  public void makePersistent(IPersistentTransaction tx)
  {
    // Delegates to MakeCasePersistent with the current transaction.
    new MakeCasePersistent(tx, this).execute();
  }

  void setTransientFirstTask(Task task)
  {
    // Called while the case is transient. It installs memory custom fields and names so they work
    // before any database rows exist.
    this.transientFirstTaskOfCase = task;
    this.customFields = new CustomFields(IMetaProvider.forCase(this));
    this.namesAndDescriptions = new MemoryNamesAndDescriptions(getWorkflowContext());
  }

  private ICaseKindSpecificBehaviour getCaseKindSpecificBehaviour()
  {
    return ICaseKindSpecificBehaviour.get(this);
  }

  public List<ITask> joiningTasks(WorkflowSession workflowSession, Task task,
          WorkflowProcessElement element,
          TaskElementKind joinTaskElementKind,
          JoinTaskOptions options)
  {
    // Wraps the transactional variant in a transaction that is retried on failure.
    return tx().executeAndGetWithRetry(tx -> joiningTasks(tx, workflowSession, task,
            element,
            joinTaskElementKind,
            options));
  }

  List<ITask> joiningTasks(IPersistentTransaction tx, WorkflowSession workflowSession, Task arrivingTask,
          WorkflowProcessElement element,
          TaskElementKind joinTaskElementKind,
          JoinTaskOptions options)
  {
    // TaskJoiner receives the arriving task, the element and the join options, and decides which
    // tasks join.
    var taskJoiner = new TaskJoiner(
            tx,
            workflowSession,
            this,
            arrivingTask,
            joinTaskElementKind,
            element,
            options);

    return taskJoiner.getJoiningTasks();
  }

  public Task endJoiningTasksAndStartNewTasks(WorkflowSession workflowSession,
          List<ITask> joiningTasks,
          IProcessData startProcessData,
          NewTasksDefinition taskDefinitions)
  {
    return tx().executeAndGetWithRetry(tx -> endJoiningTasksAndStartNewTasks(tx, workflowSession,
            joiningTasks, startProcessData,
            taskDefinitions));
  }

  public Task endJoiningTasksAndStartNewTasks(IPersistentTransaction tx, WorkflowSession workflowSession,
          List<ITask> joiningTasks,
          IProcessData startProcessData,
          NewTasksDefinition newTasksDefinition)
  {
    ResponsibleResolver.Selfs selfs = new ResponsibleResolver.Selfs();
    // Every joining task must be in state JOINING, and the definition and process data must be
    // non-null, before any data is locked.
    API.checkParameterNotEmpty(joiningTasks, "joiningTasks");
    for (var joiningTask : joiningTasks)
    {
      API.checkObjectState(
              joiningTask.getState(),
              "Task",
              Task.WRONG_TASK_STATE_HINTS,
              TaskState.JOINING);
    }
    API.checkParameterNotNull(newTasksDefinition, "taskDefinitions");
    API.checkParameterNotNull(startProcessData, "startProcessData");

    // Locking the case data serialises concurrent joins and task creation on the same case.
    getAndLockData(tx);// lock this case!

    // Starts from the case's own active tasks. Joining tasks are removed and created tasks are
    // added, so the list tells whether anything remains active afterwards.
    ArrayList<ITask> activeTasks = new ArrayList<>(tasks().ownActive(tx));
    // A single task switch event is created, using the end element of the first joining task, and
    // is shared by all ended and new tasks.
    var taskElement = ((Task) joiningTasks.get(0)).getEndTaskElement(tx);
    var taskSwitchEvent = createTaskSwitchEvent(tx, taskElement, new Date());

    for (var joiningTask : joiningTasks)
    {
      // Each ended joining task contributes to selfs, which is passed to every task creator below.
      selfs.add(((Task) joiningTask).endJoiningTask(tx, workflowSession, taskSwitchEvent));
      activeTasks.remove(joiningTask);
    }

    // Start process data is written only when new tasks will be created.
    if (!newTasksDefinition.getTaskDefinitions().isEmpty())
    {
      new StartProcessDataWriter(taskSwitchEvent, startProcessData, tx).write();
    }

    ArrayList<Task> autoStartTasks = new ArrayList<>(2);
    ArrayList<ITask> createdTasks = new ArrayList<>();
    for (var taskDefinition : newTasksDefinition.getTaskDefinitions())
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

    // Signal events are created for the newly created tasks only while some task remains active.
    // When nothing is active, the case is told its children are done.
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

    // Exactly one auto-start task is resumed at once, unless it is offline, and is returned. With
    // two or more, for example two definitions both flagged auto-start, an error is logged, none
    // is resumed and null is returned, as it is when there are none.
    if (autoStartTasks.size() == 1)
    {
      var autoStartTask = autoStartTasks.get(0);
      if (autoStartTask.isOfflineTask())
      {
        return autoStartTask;
      }
      autoStartTask.resume(tx, workflowSession, null);
      return autoStartTask;
    }
    else if (autoStartTasks.size() > 1)
    {
      LOGGER.error(
              "There is more than one tasks with skip tasklist enabled. Its impossible to skip tasklist for both. Therefore the tasklist is not skiped.");
    }
    return null;
  }

  private boolean isAutoStartTask(WorkflowSession workflowSession, TaskDefinition taskDefinition, Task task)
  {
    // A task is auto-started only if its definition asks for it, it is still SUSPENDED, the
    // session is a member of one of its responsibles, the session is not a test session, and a
    // system-user session only when the system user is among the responsibles.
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
    var systemUser = workflowSession.getSecurityContext().users().system();
    if (systemUser.equals(workflowSession.getSessionUser()) && !task.responsibles().system())
    {
      return false;
    }

    return true;
  }

  public TaskSwitchEvent createTaskSwitchEvent(IPersistentTransaction tx, ITaskElement taskElement, Date executionTimestamp)
  {
    // The event id is null here and the child collection creates the event, linking it to this
    // case and the task element.
    var data = new TaskSwitchEventData(null, getId(), taskElement.getId(), executionTimestamp);
    return taskSwitchEvents.createChild(tx, data);
  }

  public void changeStateAfterChildIsDone(IPersistentTransaction tx)
  {
    // What a finished child means for the case's state depends on the case kind.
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
      // A PersistencyException from the transaction is rethrown unchecked as IvyRuntimeException.
      return tx().executeAndGet(this::isPersistent);
    }
    catch(PersistencyException ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }

  public boolean isPersistent(IPersistentTransaction tx)
  {
    return isPersistent(tx, getDataHandle());
  }

  private boolean isPersistent(IPersistentTransaction tx, IPersistentObjectHandle<CaseData> dataHandle)
  {
    // A transient handle still counts as persistent inside the uncommitted transaction that
    // created it, so writes in that transaction use the normal persistence path.
    return !(dataHandle instanceof TransientObjectHandle)
            || ((TransientObjectHandle<?>) dataHandle).isUncommitedCreatorTransaction(tx);
  }

  public ISignaledTask startSignaledTask(IPersistentTransaction tx, ITaskBoundarySignalEventReceiver signalAttachedToDestroyedTask,
          ISignalEvent receivedSignalEvent)
  {
    // The new task takes its data from the destroyed task that the signal receiver was waiting on,
    // and the task start from the receiver.
    var destroyedTask = (Task) signalAttachedToDestroyedTask.getWaitingTask();
    SignalCode signalPattern = signalAttachedToDestroyedTask.getSignalPattern();
    var taskStart = (TaskStart) signalAttachedToDestroyedTask.getSignaledTaskTaskStart();

    // Locks the case before a task is added, in the same way as the join.
    CaseData caseData = getAndLockData(tx);// lock this case!
    TaskData taskData = new ExpiryTaskDataBuilder(this, caseData, destroyedTask, taskStart).toTaskData();
    var newTask = tasks.createChild(tx, taskData);

    IUser systemUser = newTask.getSecurityContext().users().system();
    // The system user becomes both the current and the original responsible, without writing a
    // responsible event.
    newTask.responsibles().add(tx, systemUser, ResponsiblesImpl.WriteEvent.NO);
    newTask.original().responsibles().add(tx, systemUser, ResponsiblesImpl.WriteEvent.NO);

    // The destroyed task's custom fields and names are copied so the new task carries the same
    // data.
    newTask.customFields().copyFrom(tx, destroyedTask.customFields());
    newTask.namesAndDescriptions().copyFrom(tx, destroyedTask.namesAndDescriptions());

    var signaledTask = new SignaledTaskService(getWorkflowContext())
            .create(tx, newTask, signalPattern, receivedSignalEvent);
    // The workflow event records both the receiver's signal pattern and the received signal code.
    workflowEvents.create(tx, taskData, WorkflowEventKind.EVENT_CREATE_TASK_BY_SIGNAL, signalPattern.getRawCode(), receivedSignalEvent.getSignalCode().getRawCode());
    return signaledTask;
  }

  public void startExpiryTask(IPersistentTransaction tx, Task expiredTask, String expiryTaskStartElementPid)
  {
    // The task start is resolved before the case is locked.
    TaskStart taskStart = getTaskStart(tx, expiredTask, expiryTaskStartElementPid);

    CaseData caseData = getAndLockData(tx);// lock this case!
    // Same build as a signal task, plus withExpiredTask, which marks the data as belonging to a
    // task created by expiry.
    TaskData taskData = new ExpiryTaskDataBuilder(this, caseData, expiredTask, taskStart).withExpiredTask().toTaskData();
    var expiryTask = tasks.createChild(tx, taskData);
    IUser systemUser = expiryTask.getSecurityContext().users().system();
    expiryTask.responsibles().add(tx, systemUser, ResponsiblesImpl.WriteEvent.NO);
    expiryTask.original().responsibles().add(tx, systemUser, ResponsiblesImpl.WriteEvent.NO);

    expiryTask.customFields().copyFrom(tx, expiredTask.customFields());
    expiryTask.namesAndDescriptions().copyFrom(tx, expiredTask.namesAndDescriptions());

    // The creation is recorded as a timeout event on the new task's data.
    workflowEvents.create(tx, taskData, WorkflowEventKind.EVENT_CREATE_TASK_BY_TIMEOUT);
  }

  public void startIntermediateEventTimeoutTask(IPersistentTransaction tx,
          Task task,
          IntermediateEvent timeoutedIntermediateEvent,
          String timeoutTaskStartElementPid)
  {
    TaskStart taskStart = getTaskStart(tx, task, timeoutTaskStartElementPid);

    CaseData caseData = getAndLockData(tx);// lock this case!
    // Like the expiry task, but the data is built with the intermediate event that timed out.
    TaskData taskData = new ExpiryTaskDataBuilder(this, caseData, task, taskStart)
            .withTimeoutedIntermediateEvent(timeoutedIntermediateEvent).toTaskData();
    var timeoutTask = tasks.createChild(tx, taskData);
    IUser systemUser = timeoutTask.getSecurityContext().users().system();
    timeoutTask.responsibles().add(tx, systemUser, ResponsiblesImpl.WriteEvent.NO);
    timeoutTask.original().responsibles().add(tx, systemUser, ResponsiblesImpl.WriteEvent.NO);

    timeoutTask.customFields().copyFrom(tx, task.customFields());
    timeoutTask.namesAndDescriptions().copyFrom(tx, task.namesAndDescriptions());

    // Recorded as an intermediate event timeout, which keeps it apart from task expiry in the
    // event history.
    workflowEvents.create(tx, taskData, WorkflowEventKind.EVENT_CREATE_TASK_BY_INTERMEDIATE_EVENT_TIMEOUT);
  }

  /**
   * Gets or creates a {@link TaskStart} in the case of the given {@link Task}.
   */
  public TaskStart getTaskStart(IPersistentTransaction tx, Task task, String taskStartElementPid)
  {
    String startRequestPath = getStartRequestPath(taskStartElementPid);
    // The task start is taken from the task element of the given task's start, which reuses or
    // creates a start for the computed path.
    return task.getStart(tx).getTaskElement(tx).getOrCreateTaskStart(tx, startRequestPath);
  }

  private String getStartRequestPath(String taskStartElementPid)
  {
    PID pid = PID.of(taskStartElementPid);
    // The path is built from the element PID with "inject.ivp" as the request name.
    return new RequestPath(pid, "inject.ivp").toPath();
  }

  /**
   * @return {@link ISecurityContext} of this case
   */
  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx)
  {
    // Reads the application id inside the given transaction and takes that application's workflow
    // context.
    WorkflowContext workflowContext = manager.getWorkflowContext(tx, getData(tx).getApplicationId());
    return workflowContext.getSecurityContext(tx);
  }

  public ISecurityContext getSecurityContext()
  {
    // Opens its own transaction for callers that have none.
    return getClassPersistencyService().tx().executeAndGet(this::getSecurityContext);
  }

  public void updateWorkingTime(IPersistentTransaction tx, long durationInSeconds)
  {
    getCaseKindSpecificBehaviour().updateWorkingTime(tx, durationInSeconds);
  }

  private boolean isFirstTask(ITask task)
  {
    // Compared by task start equality; getProcessStart() must not return null here.
    return task.getStart().equals(getProcessStart().getTaskStart());
  }

  public static Case create(WorkflowSession workflowSession, TaskAndCaseCreationOptions creationOptions)
  {
    // The case and its first task are created in one transaction. The builder gets null as its
    // third argument.
    return workflowSession.getWorkflowManager().tx().executeAndGet(tx -> {
      var taskAndCaseBuilder = new TaskAndCaseBuilder(creationOptions, workflowSession, null);
      return new CaseCreator(taskAndCaseBuilder).create(tx);
    });
  }

  public WorkflowManager getManager()
  {
    return manager;
  }

  public IBusinessCase createBusinessCaseOutOfCaseIfNeeded()
  {
    // A case that already has a business case id is left unchanged. In both cases the business
    // case is returned afterwards.
    executeDataManipulator((tx, data) -> ensureBusinessCase(tx, data));
    return getBusinessCase();
  }

  private CaseData ensureBusinessCase(IPersistentTransaction tx, CaseData data)
  {
    if (data.getBusinessCaseId() == null)
    {
      // A new business case is created, this case becomes a SUB case under it, and every task of
      // this case receives the new business case id.
      Case businessCase = new BusinessCaseCreator(this).create(tx);
      long businessCaseId = businessCase.getId();
      data = data.setBusinessCaseId(businessCaseId);
      data = data.setKind(CaseKind.SUB); // no more a basic business case!
      applyNewBusinessCaseIdToTasks(tx, businessCaseId);
    }
    return data;
  }

  public void applyNewBusinessCaseIdToTasks(IPersistentTransaction tx, long businessCaseId)
  {
    // Every task, not only active ones, is updated so task queries by business case id find them.
    tasks().all().stream()
            .map(Task.class::cast)
            .forEach(task -> task.setBusinessCaseId(tx, businessCaseId));
  }

  public void ensureRunning(IPersistentTransaction tx)
  {
    CaseData data = getAndLockData(tx);
    // Only a CREATED case moves to RUNNING. Any other state is left alone, so repeated calls are
    // harmless.
    if (data.getState() == CaseState.CREATED)
    {
      writeData(tx, CaseStateSetter.set(data, CaseState.RUNNING));
    }
  }

  public void ensureKindBusinessCase(IPersistentTransaction tx)
  {
    CaseData data = getAndLockData(tx);
    // The data is written only when the kind actually differs.
    if (data.getKind() != CaseKind.BUSINESS)
    {
      writeData(tx, data.setKind(CaseKind.BUSINESS));
    }
  }

  public Task getTransientFirstTaskOfCase()
  {
    return transientFirstTaskOfCase;
  }

  void setPersistentDataHandle(IPersistentObjectHandle<CaseData> handle)
  {
    // The handle is replaced first, so getFirstTask then searches the persistent tasks instead of
    // the cleared transient field.
    setDataHandle(handle);
    transientFirstTaskOfCase = null;
  }

  public void setPersistentCustomFields(ICustomFieldsInternal persistentCustomFields)
  {
    customFields = persistentCustomFields;
  }

  public void setPersistentNamesAndDescriptions(INamesAndDescriptions persistentNamesAndDescriptions)
  {
    namesAndDescriptions = persistentNamesAndDescriptions;
  }

  public PersistentClientObjectChildren<TaskData, ITask, Task> getPersistentClientTasks()
  {
    return tasks;
  }

  public CaseKind getKind()
  {
    return getData().getKind();
  }

  public long getSecuritySystemId()
  {
    return getData().getSecuritySystemId();
  }

  @Override
  public WebLink getDetailLink()
  {
    // Builds the application context path plus "case", with the case uuid, not its numeric id, as
    // the "id" query parameter.
    URI uri = UriBuilder.create()
        .path(getApplication().getContextPath())
        .path("case")
        .queryParam("id", uuid)
        .toUri();
    return IWebLinkFactory.create(uri);
  }

  @Override
  public InvolvedMembersImpl involved()
  {
    return new InvolvedMembersImpl(this);
  }
}
