/*
 * Represents one workflow case on top of its stored CaseData record, serving reads from getData
 * and routing writes through transactions and data manipulators that lock the record first. A case
 * is born transient in a TransientObjectHandle with in-memory custom fields and names;
 * MakeCasePersistent later swaps in a stored handle and the setPersistent setters replace those
 * helpers with database-backed ones. Follow-up tasks are made in two steps: joiningTasks finds the
 * tasks that meet at a join, then endJoiningTasksAndStartNewTasks ends them under one task switch
 * event and creates the next tasks. Expiry, signal and intermediate-event timeout tasks are cloned
 * from an existing task into this case's task children, each logged as a workflow event.
 * Deprecated legacy getters and setters store their values in custom fields whose names come from
 * CustomFieldJoiner.
 */
package ch.veltavan.ivy.workflow.internal.cases;

import ch.veltavan.api.API;
import ch.veltavan.bus.IEventBus;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.calendar.IBusinessCalendar;
import ch.veltavan.ivy.application.calendar.IBusinessCalendarConfiguration;
import ch.veltavan.ivy.application.calendar.IBusinessCalendarSettings;
import ch.veltavan.ivy.application.calendar.IDefaultBusinessCalendar;
import ch.veltavan.ivy.application.calendar.restricted.DefaultBusinessCalendar;
import ch.veltavan.ivy.application.restricted.IEnvironment;
import ch.veltavan.ivy.application.restricted.di.ILocalizedTextResolver;
import ch.veltavan.ivy.deprecation.restricted.DeprecationLogger;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.base.AbstractPersistentTransaction;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectList;
import ch.veltavan.ivy.persistence.restricted.TableKeyCompatibilityConvertor;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.restricted.IInternalSecurityMember;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisableWithAttribute;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.ivy.workflow.CaseDefinition;
import ch.veltavan.ivy.workflow.CaseProperty;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.IAdditionalPropertyable;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.INote;
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.IProcessStartInternal;
import ch.veltavan.ivy.workflow.IProperty;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.ITaskElement;
import ch.veltavan.ivy.workflow.ITaskSwitchEvent;
import ch.veltavan.ivy.workflow.IWorkflowEvent;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.IntermediateEventDefinition;
import ch.veltavan.ivy.workflow.IntermediateEventState;
import ch.veltavan.ivy.workflow.IntermediateEventTimeoutAction;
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
import ch.veltavan.ivy.workflow.custom.field.CustomFieldType;
import ch.veltavan.ivy.workflow.custom.field.ICustomField;
import ch.veltavan.ivy.workflow.document.IDocumentService;
import ch.veltavan.ivy.workflow.internal.ActivatorResolver;
import ch.veltavan.ivy.workflow.internal.ExpiryTaskDataBuilder;
import ch.veltavan.ivy.workflow.internal.FollowUpTaskDataBuilder;
import ch.veltavan.ivy.workflow.internal.IntermediateEvent;
import ch.veltavan.ivy.workflow.internal.Note;
import ch.veltavan.ivy.workflow.internal.SetDataToTransientObjectHandle;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.TaskAndCaseBuilder;
import ch.veltavan.ivy.workflow.internal.TaskJoiner;
import ch.veltavan.ivy.workflow.internal.TaskSwitchEvent;
import ch.veltavan.ivy.workflow.internal.TransientObjectHandle;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.WorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.internal.WorkflowSession;
import ch.veltavan.ivy.workflow.internal.cases.businesscase.AttachToBusinessCase;
import ch.veltavan.ivy.workflow.internal.cases.businesscase.BusinessCaseCreator;
import ch.veltavan.ivy.workflow.internal.cases.businesscase.StageModelProviderExtension;
import ch.veltavan.ivy.workflow.internal.cases.subcases.SubCases;
import ch.veltavan.ivy.workflow.internal.custom.field.ICustomFieldsInternal;
import ch.veltavan.ivy.workflow.internal.custom.field.IMetaProvider;
import ch.veltavan.ivy.workflow.internal.custom.field.db.CaseCustomFields;
import ch.veltavan.ivy.workflow.internal.custom.field.db.CustomFieldJoiner;
import ch.veltavan.ivy.workflow.internal.custom.field.memory.CustomFields;
import ch.veltavan.ivy.workflow.internal.data.CaseData;
import ch.veltavan.ivy.workflow.internal.data.IntermediateEventData;
import ch.veltavan.ivy.workflow.internal.data.NoteData;
import ch.veltavan.ivy.workflow.internal.data.TaskData;
import ch.veltavan.ivy.workflow.internal.data.TaskSwitchEventData;
import ch.veltavan.ivy.workflow.internal.db.DbIntermediateEventData;
import ch.veltavan.ivy.workflow.internal.element.IntermediateEventElement;
import ch.veltavan.ivy.workflow.internal.element.TaskElement;
import ch.veltavan.ivy.workflow.internal.element.TaskStart;
import ch.veltavan.ivy.workflow.internal.localized.ILocalizedStringsInternal;
import ch.veltavan.ivy.workflow.internal.localized.INamesAndDescriptions;
import ch.veltavan.ivy.workflow.internal.localized.db.CaseNamesAndDescriptions;
import ch.veltavan.ivy.workflow.internal.localized.memory.MemoryNamesAndDescriptions;
import ch.veltavan.ivy.workflow.internal.query.filter.CaseFilterFactory;
import ch.veltavan.ivy.workflow.internal.signal.SignaledTaskService;
import ch.veltavan.ivy.workflow.internal.task.Tasks;
import ch.veltavan.ivy.workflow.internal.value.RequestPath;
import ch.veltavan.ivy.workflow.localized.ILocalizedStrings;
import ch.veltavan.ivy.workflow.restricted.WorkflowTestSession;
import ch.veltavan.ivy.workflow.restricted.event.CaseStageChangingEvent;
import ch.veltavan.ivy.workflow.signal.ISignalEvent;
import ch.veltavan.ivy.workflow.signal.ISignaledTask;
import ch.veltavan.ivy.workflow.signal.ITaskBoundarySignalEventReceiver;
import ch.veltavan.ivy.workflow.signal.SignalDefinition;
import ch.veltavan.ivy.workflow.start.IWebStartable;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Serves both as a business case and as a sub case, told apart by whether CaseData holds a
 * business case id. It takes part in attribute-based permission checks via matchesAttribute.
 */
public class Case extends PersistentClientObject<CaseData> implements IBusinessCase, IAuthorisableWithAttribute
{
  private static final Logger LOGGER = Logger.getPackageLogger(Case.class);
  /**
   * Attribute name tested by matchesAttribute; the PermissionCheck on documents() refers to it as
   * THIS.IsInvolved, so renaming it here without changing that expression would break the check.
   */
  public static final String ATTRIBUTE_IS_INVOLVED = "IsInvolved";

  /**
   * Child collection of this case's tasks, built with the case key as parent key; createNewTask
   * and the expiry, signal and timeout starters add new tasks through it.
   */
  private final PersistentClientObjectChildren<TaskData, ITask, Task> tasks;
  /**
   * Child collection of task switch events, keyed by this case like tasks; createTaskSwitchEvent
   * is the only place in this class that adds to it.
   */
  private final PersistentClientObjectChildren<TaskSwitchEventData, ITaskSwitchEvent, TaskSwitchEvent> taskSwitchEvents;
  /**
   * Holds the first task while the case is still transient, so getFirstTask can answer before any
   * task is stored. It is set once by setTransientFirstTask and cleared by
   * setPersistentDataHandle; volatile so a reader on another thread sees the latest reference.
   */
  private volatile Task transientFirstTaskOfCase;
  /**
   * Not final because it changes over the case's life: database-backed for loaded cases, in-memory
   * once setTransientFirstTask runs, and replaced again by setPersistentCustomFields. For a
   * transient case it stays null until setTransientFirstTask runs, so customFields() returns null
   * before that.
   */
  private ICustomFieldsInternal customFields;
  /**
   * Follows the same life as customFields: database-backed for loaded cases, in-memory after
   * setTransientFirstTask, replaced by setPersistentNamesAndDescriptions. names() and
   * descriptions() dereference it, so on a transient case they throw NullPointerException if
   * called before setTransientFirstTask.
   */
  private INamesAndDescriptions namesAndDescriptions;
  private final WorkflowManager manager;
  /**
   * One WorkflowEvents instance per case object, used both to read the event history and to record
   * stage, creator and task creation changes.
   */
  private final WorkflowEvents workflowEvents;

  /**
   * Provider handed to the persistence layer to wrap loaded CaseData handles; it always uses the
   * loading constructor, so cases it returns get database-backed custom fields and names.
   */
  public static IPersistentClientObjectProvider<CaseData,Case> factory(WorkflowManager workflowManager)
  {
    return handle -> new Case(workflowManager, handle);
  }
  
  /**
   * Constructor for cases read from storage; it passes true so the database-backed custom fields
   * and names helpers are built at once.
   */
  private Case(WorkflowManager workflowManager, IPersistentObjectHandle<CaseData> dataHandle)
  {
    this(workflowManager, dataHandle, true);
  }
  
  /**
   * Constructor for a brand-new case not yet stored. The data is wrapped in a
   * TransientObjectHandle bound to the CaseData persistency service, and custom fields are not
   * created here; setTransientFirstTask supplies the in-memory ones afterwards.
   */
  Case(WorkflowManager workflowManager, CaseData transientCaseData)
  {
    this(
        workflowManager,
        new TransientObjectHandle(workflowManager.getPersistencyService().getClassPersistencyService(CaseData.class), transientCaseData),
        false);
  }
  
  /**
   * The super call must come first because the child collections below need getKey(), which reads
   * the handle set up by the superclass. The helpers built with this receive a case whose manager
   * and handle are already in place.
   */
  private Case(WorkflowManager workflowManager, IPersistentObjectHandle<CaseData> dataHandle, boolean createCustomFields)
  {
    super(workflowManager.getPersistencyService(), CaseData.class, dataHandle);
    this.manager = workflowManager;
    if (createCustomFields)
    {
      customFields = new CaseCustomFields(this);
      namesAndDescriptions = new CaseNamesAndDescriptions(this);
    }
    workflowEvents = new WorkflowEvents(manager, this);
    // The parent key is captured once here; for a transient case it is whatever key the transient
    // data carries at construction.
    tasks = new PersistentClientObjectChildren<>(Task.factory(manager), manager.getTaskPersistencyService(), getKey());
    taskSwitchEvents = new PersistentClientObjectChildren<>(TaskSwitchEvent.factory(manager), manager.getTaskSwitchEventPersistencyService(), getKey());
  }

  @Override
  @Deprecated
  @SuppressWarnings("deprecation")
  public int getIdentifier()
  {
    // Narrows the long id to the old int identifier through TableKeyCompatibilityConvertor; kept
    // only for the deprecated API.
    return TableKeyCompatibilityConvertor.convertToInt(getId());
  }

  @Override
  public long getId()
  {
    // The key is stored as an Object and unboxed here; a null key would throw NullPointerException
    // on unboxing.
    return (Long) getKey();
  }

  @Override
  public Tasks tasks()
  {
    // Builds a new Tasks view on every call, so callers should not expect a cached instance or
    // rely on identity between calls.
    return new Tasks(this);
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskReadOwnCaseTasks PERMISSION OR OWNS TaskRead PERMISSION OR OWNS TaskRead@SYSTEM PERMISSION")
  @Deprecated
  public List<ITask> getTasks()
  {
    return new Secure(this) { }.exec(() -> tasks().all());
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskReadOwnCaseTasks PERMISSION OR OWNS TaskRead PERMISSION OR OWNS TaskRead@SYSTEM PERMISSION")
  @Deprecated
  public List<ITask> getActiveTasks()
  {
    // Reads the active tasks inside one transaction, so the list comes from a single consistent
    // read.
    return new Secure(this) { }
      .exec(() -> transaction().executeAndGet(transaction -> tasks().allActive()));
  }

  @Override
  public Task getFirstTask()
  {
    // Persistent cases search their stored tasks for the one whose start equals the process
    // start's task start, while transient ones return the remembered field, which may still be
    // null. In the persistent branch, Optional.get throws NoSuchElementException when no task
    // matches.
    if (isPersistent())
    {
      return tasks().all()
              .stream()
              .filter(this::isFirstTask)
              .map(Task.class::cast)
              .findFirst()
              .get();
    }
    return transientFirstTaskOfCase;
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseDestroy PERMISSION OR OWNS CaseDestroy@SYSTEM PERMISSION")
  public void destroy()
  {
    new Secure(this) { }
    .exec(() -> {
      // The actual removal is delegated to the kind-specific behaviour, so business cases and sub
      // cases can destroy their data differently within the same transaction.
      transaction().execute(transaction -> { 
        getCaseKindSpecificBehaviour().destroy(transaction); 
      });
    });
  }

  @Override
  public IProcessModel getProcessModel()
  {
    // The parent key of the case data identifies the process model the case belongs to.
    return manager.getApplicationConfigurationManager().getProcessModel(getData().getParentKey());
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseReadStartTimestamp PERMISSION OR OWNS CaseReadStartTimestamp@SYSTEM PERMISSION")
  public Date getStartTimestamp()
  {
    return new Secure(this) { }.exec(() -> getData().getStartTimestamp());
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseReadEndTimestamp PERMISSION OR OWNS CaseReadEndTimestamp@SYSTEM PERMISSION")
  public Date getEndTimestamp()
  {
    return new Secure(this) { }.exec(() -> getData().getEndTimestamp());
  }

  @Override
  public BusinessDuration getBusinessRuntime()
  {
    // A stored null means no runtime has been recorded, and the method then returns null instead
    // of a zero duration; for example, a stored 3600 becomes a BusinessDuration of 3600 seconds.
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
    // Same null handling as getBusinessRuntime, but it wraps the stored seconds in a plain
    // Duration; for example, 90 becomes a Duration of 90 seconds.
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
    // Returns the localized name for the current context from names(), checked against the read
    // permission listed on the method.
    return new Secure(this) { }.exec(() -> names().current());
  }

  @Override
  public ILocalizedStringsInternal names()
  {
    // Delegates without a permission check; unlike getName, it gives access to all localized
    // values at once.
    return namesAndDescriptions.names();
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseReadDescription PERMISSION OR OWNS CaseReadDescription@SYSTEM PERMISSION")
  public String getDescription()
  {
    return new Secure(this) { }.exec(() -> descriptions().current());
  }

  @Override
  public ILocalizedStringsInternal descriptions()
  {
    return namesAndDescriptions.descriptions();
  }
  
  /**
   * Exposes the combined names and descriptions helper, which createNewTask and the expiry
   * builders use in the same way on tasks.
   */
  public INamesAndDescriptions namesAndDescriptions()
  {
    return namesAndDescriptions;
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseReadState PERMISSION OR OWNS CaseReadState@SYSTEM PERMISSION")
  public CaseState getState()
  {
    return new Secure(this) { }.exec(() -> getData().getState());
  }
  
  @Override
  public BusinessCaseStage getStage()
  {
    // Runs through Sudo and has no PermissionCheck annotation. The localized text resolver is
    // scoped to the /Stages area of this case's process model version, so stage labels come from
    // the model that started the case.
    return Sudo.get(() -> {
      var localizedTextResolver = ILocalizedTextResolver.createFor("/Stages", getProcessModelVersion());
      return BusinessCaseStage.createFor(getStageId(), getStageNameFromModel(), localizedTextResolver);
    });
  }

  private String getStageNameFromModel()
  {
    // The stage name is looked up under the business case's id, so a sub case resolves its stage
    // name from its business case's stage model.
    return StageModelProviderExtension.getName(getBusinessCase().getId(), getStageId());
  }

  @Override
  public StageId getStageId()
  {
    return Sudo.get(() -> {
      // Wraps whatever raw stage is stored, including null, in a StageId without validating it.
      var stageId = getData().getStage();
      return new StageId(stageId);
    });
  }

  @Override
  public void setStageId(String id)
  {
    // Converts the raw string to a StageId and hands it to the StageId overload, so validation and
    // the change event happen in one place.
    Sudo.run(() -> {
      var stageId = new StageId(id);
      setStageId(stageId);
    });
  }

  @Override
  public void setStageId(StageId stageId)
  {
    // Validates first, so an invalid id throws before any listener is told. Then a
    // CaseStageChangingEvent is published on the event bus; if any listener sets
    // preventDefaultAction, the method returns without writing anything.
    Sudo.run(() -> {
      stageId.checkValid();
      var caseStateChangeEvent = new CaseStageChangingEvent(this, stageId);
      IEventBus.getInstance().publish(caseStateChangeEvent);
      if (caseStateChangeEvent.isPreventDefaultAction())
      {
        return;
      }
      transaction().execute(transaction -> setStageId(transaction, stageId));
    });
  }
  
  @Override
  public void setStageIdInternal(StageId stageId)
  {
    // Internal path used when the change must not be vetoed: it validates and writes but publishes
    // no CaseStageChangingEvent and does not run through Sudo.
    stageId.checkValid();
    transaction().execute(transaction -> setStageId(transaction, stageId));
  }
  
  private void setStageId(IPersistentTransaction transaction, StageId stageId)
  {
    // Runs under the case lock, so the old stage read here is the value being replaced and the
    // event records the exact transition, for example from stage "a" to stage "b".
    lockAndExecuteDataManipulator(transaction, (innerTransaction, currentData) -> {
      var data = (CaseData) currentData;
      // Makes the case persistent before recording the workflow event, so the event is written for
      // a stored case even if the stage change was the first write on a transient one.
      makePersistent(transaction);
      String oldStageId = data.getStage();
      workflowEvents.create(transaction, WorkflowEventKind.EVENT_CHANGE_BUSINESS_CASE_STAGE, oldStageId, stageId.getRaw());
      return data.setStage(stageId.getRaw());
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseWriteName PERMISSION OR OWNS CaseWriteName@SYSTEM PERMISSION")
  public void setName(String nameTemplate)
  {
    // Treats the argument as a template: expandAndSet resolves it before storing, as opposed to
    // the ILocalizedStrings overload, which stores the given values as they are.
    new Secure(this) { }.exec(() -> names().expandAndSet(nameTemplate));
  }

  public void setName(ILocalizedStrings names)
  {
    // Has no PermissionCheck and does not expand anything; it replaces the names with the given
    // localized strings inside one transaction.
    transaction().execute(tx -> names().set(tx, names));
  }

  @Override
  public WorkflowContext getWorkflowContext()
  {
    // Looks up the workflow context of this case's application under Sudo; getApplication returns
    // null when the application id is unknown.
    return Sudo.get(() -> manager.getWorkflowContext(getApplication()));
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseWriteDescription PERMISSION OR OWNS CaseWriteDescription@SYSTEM PERMISSION")
  public void setDescription(String descriptionTemplate)
  {
    new Secure(this) { }.exec(() -> descriptions().expandAndSet(descriptionTemplate));
  }

  public void setDescription(ILocalizedStrings descriptions)
  {
    // Counterpart of setName(ILocalizedStrings) for descriptions: no template expansion and no
    // PermissionCheck.
    transaction().execute(tx -> descriptions().set(tx, descriptions));
  }

  @Override
  public IProcessStart getProcessStart()
  {
    // Maps the internal process start, found from the stored task start id, to the public
    // IProcessStart view of this case's process model version.
    return getProcessModelVersion().findProcessStart(getProcessStartInternal());
  }

  @Override
  public IWebStartable getStartedFrom()
  {
    return new CaseStartedFrom(this).get();
  }

  IProcessStartInternal getProcessStartInternal()
  {
    // Resolves the start element recorded on the case data by its task start id; getProcessStart
    // and isFirstTask both build on it.
    return manager.findProcessStart(getData().getTaskStartId());
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseReadCreatorUser PERMISSION OR OWNS CaseReadCreatorUser@SYSTEM PERMISSION")
  public IUser getCreatorUser()
  {
    return new Secure(this) { }
      .exec(() -> {
        // The creator id may name a user or another kind of security member; only an IUser is
        // returned, so a member that is not a user, or no member at all, yields null.
        String creatorId = getData().getCreatorId();
        ISecurityMember securityMember = manager.getSecurityManager().securityMembers().findById(creatorId);
        if (securityMember instanceof IUser)
        {
          return (IUser) securityMember;
        }
        return null;
      });
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseReadCreatorUserName PERMISSION OR OWNS CaseReadCreatorUserName@SYSTEM PERMISSION")
  public String getCreatorUserName()
  {
    return new Secure(this) { }
    .exec(() -> {
      String creatorId = getData().getCreatorId();
      // Unlike getCreatorUser, it does not filter on IUser: any internal member found under the
      // creator id gives its name, and only an unknown id gives null.
      return manager.getSecurityManager().securityMembers().findInternalById(creatorId)
        .map(IInternalSecurityMember::getName)
        .orElse(null);
    });
  }

  @Override
  public void setCreatorUser(IUser creatorUserNew)
  {
    Sudo.run(() -> {
      // The old creator is read before the data lock is taken, so the event can record both the
      // previous and the new creator's id and name.
      IUser creatorUserOld = getCreatorUser();
      // A null new creator clears the creator id instead of failing.
      String creatorId = creatorUserNew == null ? null : creatorUserNew.getSecurityMemberId();
      lockAndExecuteDataManipulator((innerTransaction, currentData) -> {
        var data = (CaseData) currentData;
        CaseData newData = data.setCreatorId(creatorId);
        // A workflow event is written only when the case is persistent in this transaction; a
        // transient case just changes its data without history.
        if (isPersistent(innerTransaction))
        {
          workflowEvents.create(innerTransaction,
                  WorkflowEventKind.EVENT_CHANGE_CASE_CREATOR,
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
  @PermissionCheck("SESSION OWNS TaskRead PERMISSION OR OWNS TaskRead@SYSTEM PERMISSION")
  public Task getCreatorTask()
  {
    return new Secure(this) { }
      .exec(() -> {
        // Cases created without a creator task store null here, and the method then returns null
        // without looking up a task.
        Long taskId = getData().getCreatorTaskId();
        if (taskId != null)
        {
          return manager.findTask(getData().getCreatorTaskId());
        }
        return null;
      });
  }

  @Override
  @PermissionCheck("SESSION OWNS NoteCreate PERMISSION OR OWNS NoteCreate@SYSTEM PERMISSION")
  public Note createNote(IWorkflowSession session, String note)
  {
    return new Secure(this) { }
      .exec(() -> {
        // The session, the note text and the session user are all required; the user check comes
        // last because it needs a valid session.
        API.checkParameterNotNull(session, "session");
        API.checkParameterNotNull(note, "note");
        API.checkNotNull(session.getSessionUser(), "session user");

        return transaction().executeAndGet(transaction -> {
          // The case is stored first so that the relation added below links the note to a stored
          // case key.
          makePersistent(transaction);

          IClassPersistencyService<NoteData> notePersistencyService = manager.getNotePersistencyService();
          // The note records the author's security member id and the session user name at creation
          // time, so later renames of that user do not change the stored note.
          NoteData data = new NoteData(
            notePersistencyService.getNextKey(transaction),
            session.getSessionUser().getSecurityMemberId(),
            session.getSessionUserName(),
            new Date(),
            note);

          Note newNote = Note.factory(manager).getClientObject(notePersistencyService.create(transaction, data));
          // Links the new note to this case through the CASENOTE relation; getNotes and hasNotes
          // find notes only through this relation.
          notePersistencyService.addRelated(transaction, NoteData.CASENOTE, newNote.getId(), getId());
          return newNote;
        });
      });
  }

  @Override
  @PermissionCheck("SESSION OWNS NoteReadAll PERMISSION OR OWNS NoteReadAll@SYSTEM PERMISSION")
  public List<INote> getNotes()
  {
    return new Secure(this) { }
      .exec(() -> transaction().executeAndGet(transaction -> {
        IClassPersistencyService<NoteData> notePersistencyService = manager.getNotePersistencyService();
        // Reads only the note handles related to this case and wraps them in a
        // PersistentClientObjectList that turns each handle into a Note.
        List<IPersistentObjectHandle<NoteData>> handles = notePersistencyService.readRelated(transaction, NoteData.CASENOTE, getId());
        return new PersistentClientObjectList<>(Note.factory(manager), handles);
      }));
  }

  @Override
  public boolean hasNotes()
  {
    // Runs through Sudo and has no PermissionCheck annotation, so it can report whether notes
    // exist even when getNotes would not allow reading them.
    return Sudo.get(() -> 
    {
      return transaction().executeAndGet(transaction ->
      {
        IClassPersistencyService<NoteData> notePersistencyService = manager.getNotePersistencyService();
        return !notePersistencyService.readRelated(transaction, NoteData.CASENOTE, getId()).isEmpty();
      });
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS NoteDelete PERMISSION OR OWNS NoteDelete@SYSTEM PERMISSION")
  public void deleteNote(INote note)
  {
    new Secure(this) { }
      .exec(() -> {
        API.checkParameterNotNull(note, "note");
        transaction().execute(transaction -> {
          IClassPersistencyService<NoteData> notePersistencyService = manager.getNotePersistencyService();
          // The relation is removed before the note data is deleted. The cast requires the Note
          // implementation, so any other INote throws ClassCastException.
          notePersistencyService.removeRelated(transaction, NoteData.CASENOTE, note.getId(), getId());
          notePersistencyService.delete(transaction, ((Note) note).getData(transaction));
        });
      });
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseWriteAdditionalProperty PERMISSION OR OWNS CaseWriteAdditionalProperty@SYSTEM PERMISSION")
  @SuppressWarnings("deprecation")
  public void setAdditionalProperty(String name, String value)
  {
    // Legacy additional properties are stored as text custom fields with the same name, so values
    // set here can be read through customFields().textField(name).
    DeprecationLogger.deprecatedMethod(IAdditionalPropertyable.class, "setAdditionalProperty(String, String)")
      .insteadUseMethod("customFields().textField(String).set(String)")
      .log();
    new Secure(this) { }
      .exec(() -> customFields().textField(name).set(value));
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseReadAdditionalProperty PERMISSION OR OWNS CaseReadAdditionalProperty@SYSTEM PERMISSION")
  @SuppressWarnings("deprecation")
  public String getAdditionalProperty(String name)
  {
    DeprecationLogger.deprecatedMethod(IAdditionalPropertyable.class, "getAdditionalProperty(String)")
      .insteadUseMethod("customFields().textField(String).getOrNull()")
      .log();
    return new Secure(this) { }
      .exec(() -> customFields().textField(name).getOrNull());
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseReadAllAdditionalPropertyNames PERMISSION OR OWNS CaseReadAllAdditionalPropertyNames@SYSTEM PERMISSION")
  @SuppressWarnings("deprecation")
  public List<String> getAdditionalPropertyNames()
  {
    DeprecationLogger.deprecatedMethod(IAdditionalPropertyable.class, "getAdditionalPropertyNames(String)")
      .insteadUseMethod("customFields(")
      .log();
    // Lists only custom fields of type TEXT, matching the text fields that setAdditionalProperty
    // writes; number and timestamp fields are left out.
    return new Secure(this) { }
      .exec(() -> customFields()
              .all()
              .stream()
              .filter(customField -> customField.type() == CustomFieldType.TEXT)
              .map(ICustomField::name)
              .collect(Collectors.toList()));
  }

  @Override
  public void writeData(IPersistentTransaction transaction, CaseData data)
  {
    IPersistentObjectHandle<CaseData> handle = getDataHandle();
    // Persistent data is written through the superclass. Transient data is instead set on the
    // TransientObjectHandle by a transaction command, and the transaction is told the object
    // changed so it is included in that transaction's work.
    if (isPersistent(transaction, handle))
    {
      super.writeData(transaction, data);
    }
    else
    {
      // The cast to AbstractPersistentTransaction assumes that transaction class; any other
      // IPersistentTransaction implementation would throw ClassCastException here.
      transaction.executeCommand(new SetDataToTransientObjectHandle<>((TransientObjectHandle<CaseData>) handle, data));
      ((AbstractPersistentTransaction<?>)transaction).setModifiedObject(getClassPersistencyService(), data);
    }
  }
  
  @Override
  public IApplication getApplication()
  {
    // Returns null instead of throwing when the stored application id is no longer in the
    // repository.
    return IApplicationRepository.instance().findById(getData().getApplicationId()).orElse(null);
  }

  @Override
  public Case getBusinessCase()
  {
    // A null business case id means this case is itself the business case, so it returns this;
    // otherwise the business case is loaded by id.
    return Sudo.get(() -> {
      Long businessCaseId = getData().getBusinessCaseId();
      if (businessCaseId == null)
      {
        return this;
      }
      return manager.getCases().find().byId(businessCaseId);
    });
  }

  @Override
  public boolean isBusinessCase()
  {
    // Uses the same rule as getBusinessCase: a case counts as a business case exactly when it
    // stores no business case id.
    return Sudo.get(() -> {
      Long businessCaseId = getData().getBusinessCaseId();
      if (businessCaseId == null)
      {
        return true;
      }
      return false;
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseAttachToBusinessCase PERMISSION OR OWNS CaseAttachToBusinessCase@SYSTEM PERMISSION")
  public void attachToBusinessCase(long businessCaseId)
  {
    new Secure(this) { }
    .exec(() ->
    {
      transaction().execute(transaction ->
      {
        // The AttachToBusinessCase manipulator changes the data first, and the case is then made
        // persistent in the same transaction so the link is stored together with the case.
        executeDataManipulator(transaction, new AttachToBusinessCase(manager, this, businessCaseId));
        
        makePersistent(transaction);
      });
    });
  }

  @Override
  public SubCases subCases()
  {
    // Builds a new SubCases view under Sudo on each call.
    return Sudo.get(() -> new SubCases(this));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadBusinessCorrespondentId PERMISSION OR OWNS CaseReadBusinessCorrespondentId@SYSTEM PERMISSION")
  public Integer getBusinessCorrespondentId()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getBusinessCorrespondentId")
      .insteadUseMethod("customFields().numberField(\"BusinessCorrespondentId\").getOrNull()")
      .log();
    // The legacy value is stored in a number custom field and narrowed to an Integer, so a stored
    // 12.9 comes back as 12.
    return new Secure(this) { }
      .exec(() -> getLegacyNumberFieldAsInteger(CaseProperty.BUSINESS_CORRESPONDENT_ID));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadBusinessCreatorUser PERMISSION OR OWNS CaseReadBusinessCreatorUser@SYSTEM PERMISSION")
  public String getBusinessCreatorUser()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getBusinessCreatorUser")
      .insteadUseMethod("customFields().stringField(\"BusinessCreatorUser\").getOrNull()")
      .log();
    // The legacy business fields below share one pattern: log the deprecation, then read the
    // custom field named after the matching CaseProperty under the method's PermissionCheck.
    return new Secure(this) { }
      .exec(() -> getLegacyStringField(CaseProperty.BUSINESS_CREATOR_USER));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadBusinessMainContactDocumentDatabaseCode PERMISSION OR OWNS CaseReadBusinessMainContactDocumentDatabaseCode@SYSTEM PERMISSION")
  public String getBusinessMainContactDocumentDatabaseCode()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getBusinessMainContactDocumentDatabaseCode")
      .insteadUseMethod("customFields().stringField(\"BusinessMainContactDocumentDatabaseCode\").getOrNull()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyStringField(CaseProperty.BUSINESS_MAIN_CONTACT_DOCUMENT_DATABASE_CODE));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadBusinessMainContactFolderId PERMISSION OR OWNS CaseReadBusinessMainContactFolderId@SYSTEM PERMISSION")
  public String getBusinessMainContactFolderId()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getBusinessMainContactFolderId")
      .insteadUseMethod("customFields().stringField(\"BusinessMainContactFolderId\").getOrNull()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyStringField(CaseProperty.BUSINESS_MAIN_CONTACT_FOLDER_ID));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadBusinessMainContactId PERMISSION OR OWNS CaseReadBusinessMainContactId@SYSTEM PERMISSION")
  public Integer getBusinessMainContactId()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getBusinessMainContactId")
      .insteadUseMethod("customFields().numberField(\"BusinessMainContactId\").getOrNull()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyNumberFieldAsInteger(CaseProperty.BUSINESS_MAIN_CONTACT_ID));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadBusinessMainContactName PERMISSION OR OWNS CaseReadBusinessMainContactName@SYSTEM PERMISSION")
  public String getBusinessMainContactName()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getBusinessMainContactName")
      .insteadUseMethod("customFields().stringField(\"BusinessMainContactName\").getOrNull()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyStringField(CaseProperty.BUSINESS_MAIN_CONTACT_NAME));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadBusinessMainContactType PERMISSION OR OWNS CaseReadBusinessMainContactType@SYSTEM PERMISSION")
  public String getBusinessMainContactType()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getBusinessMainContactType")
      .insteadUseMethod("customFields().stringField(\"BusinessMainContactType\").getOrNull()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyStringField(CaseProperty.BUSINESS_MAIN_CONTACT_TYPE));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadBusinessMilestoneTimestamp PERMISSION OR OWNS CaseReadBusinessMilestoneTimestamp@SYSTEM PERMISSION")
  public Date getBusinessMilestoneTimestamp()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getBusinessMilestoneTimestamp")
      .insteadUseMethod("customFields().timestampField(\"BusinessMilestoneTimestamp\").getOrNull()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyTimestampField(CaseProperty.BUSINESS_MILESTONE_TIMESTAMP));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadBusinessObjectCode PERMISSION OR OWNS CaseReadBusinessObjectCode@SYSTEM PERMISSION")
  public String getBusinessObjectCode()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getBusinessObjectCode")
      .insteadUseMethod("customFields().stringField(\"BusinessObjectCode\").getOrNull()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyStringField(CaseProperty.BUSINESS_OBJECT_CODE));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadBusinessObjectDocumentDatabaseCode PERMISSION OR OWNS CaseReadBusinessObjectDocumentDatabaseCode@SYSTEM PERMISSION")
  public String getBusinessObjectDocumentDatabaseCode()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getBusinessObjectDocumentDatabaseCode")
      .insteadUseMethod("customFields().stringField(\"BusinessObjectDocumentDatabaseCode\").getOrNull()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyStringField(CaseProperty.BUSINESS_OBJECT_DOCUMENT_DATABASE_CODE));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadBusinessObjectFolderId PERMISSION OR OWNS CaseReadBusinessObjectFolderId@SYSTEM PERMISSION")
  public String getBusinessObjectFolderId()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getBusinessObjectFolderId")
      .insteadUseMethod("customFields().stringField(\"BusinessObjectFolderId\").getOrNull()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyStringField(CaseProperty.BUSINESS_OBJECT_FOLDER_ID));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadBusinessObjectName PERMISSION OR OWNS CaseReadBusinessObjectName@SYSTEM PERMISSION")
  public String getBusinessObjectName()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getBusinessObjectName")
      .insteadUseMethod("customFields().stringField(\"BusinessObjectName\").getOrNull()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyStringField(CaseProperty.BUSINESS_OBJECT_NAME));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadBusinessPriority PERMISSION OR OWNS CaseReadBusinessPriority@SYSTEM PERMISSION")
  public String getBusinessPriority()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getBusinessPriority")
      .insteadUseMethod("customFields().stringField(\"BusinessPriority\").getOrNull()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyStringField(CaseProperty.BUSINESS_PRIORITY));
  }
  
  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadBusinessStartTimestamp PERMISSION OR OWNS CaseReadBusinessStartTimestamp@SYSTEM PERMISSION")
  public Date getBusinessStartTimestamp()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getBusinessStartTimestamp")
      .insteadUseMethod("customFields().timestampField(\"BusinessStartTimestamp\").getOrNull()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyTimestampField(CaseProperty.BUSINESS_START_TIMESTAMP));
  }

  @Override
  public ICustomFieldsInternal customFields()
  {
    // Returns whichever implementation is current (database-backed, in-memory, or null on a
    // transient case before setTransientFirstTask).
    return customFields;
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadCustomDecimalField1 PERMISSION OR OWNS CaseReadCustomDecimalField1@SYSTEM PERMISSION")
  public Number getCustomDecimalField1()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getCustomDecimalField1")
      .insteadUseMethod("customFields().numberField(\"CustomDecimalField1\").getOrNull()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyNumberField(CaseProperty.CUSTOM_DECIMAL_FIELD_1));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadCustomDecimalField2 PERMISSION OR OWNS CaseReadCustomDecimalField2@SYSTEM PERMISSION")
  public Number getCustomDecimalField2()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getCustomDecimalField2")
      .insteadUseMethod("customFields().numberField(\"CustomDecimalField2\").getOrNull()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyNumberField(CaseProperty.CUSTOM_DECIMAL_FIELD_2));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadCustomDecimalField3 PERMISSION OR OWNS CaseReadCustomDecimalField3@SYSTEM PERMISSION")
  public Number getCustomDecimalField3()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getCustomDecimalField3")
      .insteadUseMethod("customFields().numberField(\"CustomDecimalField3\").getOrNull()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyNumberField(CaseProperty.CUSTOM_DECIMAL_FIELD_3));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadCustomDecimalField4 PERMISSION OR OWNS CaseReadCustomDecimalField4@SYSTEM PERMISSION")
  public Number getCustomDecimalField4()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getCustomDecimalField4")
      .insteadUseMethod("customFields().numberField(\"CustomDecimalField4\").getOrNull()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyNumberField(CaseProperty.CUSTOM_DECIMAL_FIELD_4));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadCustomDecimalField5 PERMISSION OR OWNS CaseReadCustomDecimalField5@SYSTEM PERMISSION")
  public Number getCustomDecimalField5()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getCustomDecimalField5")
      .insteadUseMethod("customFields().numberField(\"CustomDecimalField5\").getOrNull()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyNumberField(CaseProperty.CUSTOM_DECIMAL_FIELD_5));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadCustomTimestampField1 PERMISSION OR OWNS CaseReadCustomTimestampField1@SYSTEM PERMISSION")
  public Date getCustomTimestampField1()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getCustomTimestampField1")
      .insteadUseMethod("customFields().timestampField(\"CustomTimestampField1\").getOrNull()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyTimestampField(CaseProperty.CUSTOM_TIMESTAMP_FIELD_1));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadCustomTimestampField2 PERMISSION OR OWNS CaseReadCustomTimestampField2@SYSTEM PERMISSION")
  public Date getCustomTimestampField2()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getCustomTimestampField2")
      .insteadUseMethod("customFields().timestampField(\"CustomTimestampField2\").getOrNull()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyTimestampField(CaseProperty.CUSTOM_TIMESTAMP_FIELD_2));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadCustomTimestampField3 PERMISSION OR OWNS CaseReadCustomTimestampField3@SYSTEM PERMISSION")
  public Date getCustomTimestampField3()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getCustomTimestampField3")
      .insteadUseMethod("customFields().timestampField(\"CustomTimestampField3\").getOrNull()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyTimestampField(CaseProperty.CUSTOM_TIMESTAMP_FIELD_3));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadCustomTimestampField4 PERMISSION OR OWNS CaseReadCustomTimestampField4@SYSTEM PERMISSION")
  public Date getCustomTimestampField4()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getCustomTimestampField4")
      .insteadUseMethod("customFields().timestampField(\"CustomTimestampField4\").getOrNull()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyTimestampField(CaseProperty.CUSTOM_TIMESTAMP_FIELD_4));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadCustomTimestampField5 PERMISSION OR OWNS CaseReadCustomTimestampField5@SYSTEM PERMISSION")
  public Date getCustomTimestampField5()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getCustomTimestampField5")
      .insteadUseMethod("customFields().timestampField(\"CustomTimestampField5\").getOrNull()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyTimestampField(CaseProperty.CUSTOM_TIMESTAMP_FIELD_5));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadCustomVarCharField1 PERMISSION OR OWNS CaseReadCustomVarCharField1@SYSTEM PERMISSION")
  public String getCustomVarCharField1()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getCustomVarCharField1")
      .insteadUseMethod("customFields().stringField(\"CustomVarCharField1\").getOrNull()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyStringField(CaseProperty.CUSTOM_VARCHAR_FIELD_1));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadCustomVarCharField2 PERMISSION OR OWNS CaseReadCustomVarCharField2@SYSTEM PERMISSION")
  public String getCustomVarCharField2()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getCustomVarCharField2")
      .insteadUseMethod("customFields().stringField(\"CustomVarCharField2\").getOrNull()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyStringField(CaseProperty.CUSTOM_VARCHAR_FIELD_2));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadCustomVarCharField3 PERMISSION OR OWNS CaseReadCustomVarCharField3@SYSTEM PERMISSION")
  public String getCustomVarCharField3()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getCustomVarCharField3")
      .insteadUseMethod("customFields().stringField(\"CustomVarCharField3\").getOrNull()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyStringField(CaseProperty.CUSTOM_VARCHAR_FIELD_3));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadCustomVarCharField4 PERMISSION OR OWNS CaseReadCustomVarCharField4@SYSTEM PERMISSION")
  public String getCustomVarCharField4()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getCustomVarCharField4")
      .insteadUseMethod("customFields().stringField(\"CustomVarCharField4\").getOrNull()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyStringField(CaseProperty.CUSTOM_VARCHAR_FIELD_4));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadCustomVarCharField5 PERMISSION OR OWNS CaseReadCustomVarCharField5@SYSTEM PERMISSION")
  public String getCustomVarCharField5()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getCustomVarCharField5")
      .insteadUseMethod("customFields().stringField(\"CustomVarCharField5\").getOrNull()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyStringField(CaseProperty.CUSTOM_VARCHAR_FIELD_5));
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseReadDisplayDescriptionTemplate PERMISSION OR OWNS CaseReadDisplayDescriptionTemplate@SYSTEM PERMISSION")
  @SuppressWarnings("deprecation")
  public String getDisplayDescriptionTemplate()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getDisplayDescriptionTemplate()")
      .forRemoval()
      .insteadUseMethod("descriptions()")
      .log();
    // Always returns an empty string; the deprecation is logged as forRemoval and points callers
    // to descriptions().
    return new Secure(this) { }.exec(() -> "");
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseReadDisplayNameTemplate PERMISSION OR OWNS CaseReadDisplayNameTemplate@SYSTEM PERMISSION")
  @SuppressWarnings("deprecation")
  public String getDisplayNameTemplate()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getDisplayNameTemplate()")
      .forRemoval()
      .insteadUseMethod("names()")
      .log();
    // Like getDisplayDescriptionTemplate, it returns an empty string and points callers to
    // names().
    return new Secure(this) { }.exec(() -> "");
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseReadPriority PERMISSION OR OWNS CaseReadPriority@SYSTEM PERMISSION")
  public WorkflowPriority getPriority()
  {
    // Reads the stored priority under the read permission listed on the method.
    return new Secure(this) { }.exec(() -> getData().getPriority());
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseWriteCategory PERMISSION OR OWNS CaseWriteCategory@SYSTEM PERMISSION")
  public void setCategoryPath(String categoryPath)
  {
    new Secure(this) { }
    .exec(() -> {
      // Wraps the raw string in a CategoryPath; invalid or missing paths are dealt with when the
      // path is stored.
      setCategoryPath(new CategoryPath(categoryPath));
    });
  }

  private void setCategoryPath(CategoryPath categoryPath)
  {
    lockAndExecuteDataManipulator((innerTransaction, currentData) -> {
      var data = (CaseData) currentData;
      // The stored category is always the cleaned raw path, so getCategoryPath never returns the
      // caller's invalid form.
      return data.setCategory(cleanUpCategoryPath(categoryPath));
    });
  }

  private String cleanUpCategoryPath(CategoryPath categoryPath)
  {
    // Passes "Case" and this case's id so the warning logged for an invalid path names which case
    // was changed.
    return cleanUpCategoryPath(categoryPath, "Case", getId());
  }

  public static String cleanUpCategoryPath(CategoryPath categoryPath, String type, long id)
  {
    // A null path becomes the root path, so a case always stores some category.
    if (categoryPath == null)
    {
      return CategoryPath.ROOT.getRawPath();
    }
    // An invalid path is logged with its original and corrected forms, and the corrected valid raw
    // path is stored instead of failing.
    if (!categoryPath.isValid())
    {
      LOGGER.warn("The CategoryPath of {0} [id=''{1}''] was converted to a valid one from ''{2}'' to ''{3}''.",
        type, id, categoryPath.getRawPath(), categoryPath.getValidRawPath());
    }
    return categoryPath.getValidRawPath();
  }

  @Override
  public String getCategoryPath()
  {
    // Returns the raw stored path under Sudo; getCategory builds the localized view from it.
    return Sudo.get(() -> getData().getCategory());
  }

  @Override
  public void setOwner(ISecurityMember owner)
  {
    // Runs with no PermissionCheck or Sudo and writes no workflow event; the data is locked, the
    // owner id is replaced, and a null owner clears it.
    transaction().execute(transaction -> {
      CaseData data = getAndLockData(transaction);
      String securityMemberId = owner == null ? null : owner.getSecurityMemberId();
      data = data.setOwnerId(securityMemberId);
      writeData(transaction, data);
    });
  }

  @Override
  public ISecurityMember getOwner()
  {
    // Reads the data inside a transaction and resolves the owner id to its security member, which
    // can be null when no owner is set or the member is unknown.
    return transaction().executeAndGet(transaction -> {
      CaseData data = getData(transaction);
      String ownerId = data.getOwnerId();
      return manager.getSecurityManager().securityMembers().findById(ownerId);
    });
  }

  @Override
  public String getOwnerName()
  {
    // Uses the member name of the internal member, whereas getCreatorUserName uses getName; an
    // unknown or missing owner yields null.
    String ownerId = getData().getOwnerId();
    return manager.getSecurityManager().securityMembers().findInternalById(ownerId)
      .map(IInternalSecurityMember::getMemberName)
      .orElse(null);
  }

  @Override
  public Category getCategory()
  {
    return Sudo.get(() -> {
      CategoryPath categoryPath = new CategoryPath(getCategoryPath());
      // The resolver is scoped to the /Categories area of this case's process model version, so
      // category labels come from the model that started the case.
      var localizedTextResolver = ILocalizedTextResolver.createFor("/Categories", getProcessModelVersion());
      return Category.createFor(categoryPath, localizedTextResolver);
    });
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadProcessCategoryCode PERMISSION OR OWNS CaseReadProcessCategoryCode@SYSTEM PERMISSION")
  public String getProcessCategoryCode()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getProcessCategoryCode")
      .insteadUseMethod("getCategory()")
      .log();
    // The deprecated process, category and type getters below read string custom fields named
    // after their CaseProperty values.
    return new Secure(this) { }
      .exec(() -> getLegacyStringField(CaseProperty.PROCESS_CATEGORY_CODE));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadProcessCategoryName PERMISSION OR OWNS CaseReadProcessCategoryName@SYSTEM PERMISSION")
  public String getProcessCategoryName()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getProcessCategoryName")
      .insteadUseMethod("getCategory()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyStringField(CaseProperty.PROCESS_CATEGORY_NAME));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadProcessCode PERMISSION OR OWNS CaseReadProcessCode@SYSTEM PERMISSION")
  public String getProcessCode()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getProcessCode")
      .insteadUseMethod("getCategory()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyStringField(CaseProperty.PROCESS_CODE));
  }

  @Override
  public WorkflowProcessModelVersion getProcessModelVersion()
  {
    return transaction().executeAndGet(tx -> {
      // The version is reached through the task start recorded on the case and that start's task
      // element. A missing task start yields null, and callers such as getStage and getCategory
      // pass that null on.
      TaskStart internalStart = manager.findTaskStart(tx, getData().getTaskStartId());
      if (internalStart == null)
      {
        return null;
      }
      return internalStart.getTaskElement(tx).getProcessModelVersion();
    });
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadProcessName PERMISSION OR OWNS CaseReadProcessName@SYSTEM PERMISSION")
  public String getProcessName()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getProcessName")
      .insteadUseMethod("getCategory()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyStringField(CaseProperty.PROCESS_NAME));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadSubTypeCode PERMISSION OR OWNS CaseReadSubTypeCode@SYSTEM PERMISSION")
  public String getSubTypeCode()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getSubTypeCode")
      .insteadUseMethod("getCategory()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyStringField(CaseProperty.SUB_TYPE_CODE));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadSubTypeName PERMISSION OR OWNS CaseReadSubTypeName@SYSTEM PERMISSION")
  public String getSubTypeName()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getSubTypeName")
      .insteadUseMethod("getCategory()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyStringField(CaseProperty.SUB_TYPE_NAME));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadTypeCode PERMISSION OR OWNS CaseReadTypeCode@SYSTEM PERMISSION")
  public String getTypeCode()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getTypeCode")
      .insteadUseMethod("getCategory()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyStringField(CaseProperty.TYPE_CODE));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseReadTypeName PERMISSION OR OWNS CaseReadTypeName@SYSTEM PERMISSION")
  public String getTypeName()
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "getTypeName")
      .insteadUseMethod("getCategory()")
      .log();
    return new Secure(this) { }
      .exec(() -> getLegacyStringField(CaseProperty.TYPE_NAME));
  }

  @Override
  @PermissionCheck("SESSION OWNS WorkflowEventReadAll PERMISSION OR OWNS WorkflowEventReadAll@SYSTEM PERMISSION")
  public List<IWorkflowEvent> getWorkflowEvents()
  {
    // Returns all workflow events recorded for this case under the read permission listed on the
    // method.
    return new Secure(this) { }
      .exec(() -> workflowEvents.all());
  }

  public WorkflowEvents workflowEvents()
  {
    return workflowEvents;
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseWriteBusinessCorrespondentId PERMISSION OR OWNS CaseWriteBusinessCorrespondentId@SYSTEM PERMISSION")
  public void setBusinessCorrespondentId(Integer businessCorrespondentId)
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "setBusinessCorrespondentId(Integer)")
      .insteadUseMethod("customFields().numberField(\"BusinessCorrespondentId\").set(Number)")
      .log();
    new Secure(this) { }
      .exec(() -> setLegacyField(CaseProperty.BUSINESS_CORRESPONDENT_ID, businessCorrespondentId));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseWriteBusinessCreatorUser PERMISSION OR OWNS CaseWriteBusinessCreatorUser@SYSTEM PERMISSION")
  public void setBusinessCreatorUser(String businessCreatorUser)
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "setBusinessCreatorUser(String)")
      .insteadUseMethod("customFields().stringField(\"BusinessCreatorUser\").set(String)")
      .log();
    new Secure(this) { }
      .exec(() -> setLegacyField(CaseProperty.BUSINESS_CREATOR_USER, businessCreatorUser));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseWriteBusinessMainContactDocumentDatabaseCode PERMISSION OR OWNS CaseWriteBusinessMainContactDocumentDatabaseCode@SYSTEM PERMISSION")
  public void setBusinessMainContactDocumentDatabaseCode(String businessMainContactDocumentDatabaseCode)
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "setBusinessMainContactDocumentDatabaseCode(String)")
      .insteadUseMethod("customFields().stringField(\"BusinessMainContactDocumentDatabaseCode\").set(String)")
      .log();
    new Secure(this) { }
      .exec(() -> setLegacyField(CaseProperty.BUSINESS_MAIN_CONTACT_DOCUMENT_DATABASE_CODE, businessMainContactDocumentDatabaseCode));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseWriteBusinessMainContactFolderId PERMISSION OR OWNS CaseWriteBusinessMainContactFolderId@SYSTEM PERMISSION")
  public void setBusinessMainContactFolderId(String businessMainContactFolderId)
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "setBusinessMainContactFolderId(String)")
      .insteadUseMethod("customFields().stringField(\"BusinessMainContactFolderId\").set(String)")
      .log();
    new Secure(this) { }
      .exec(() -> setLegacyField(CaseProperty.BUSINESS_MAIN_CONTACT_FOLDER_ID, businessMainContactFolderId));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseWriteBusinessMainContactId PERMISSION OR OWNS CaseWriteBusinessMainContactId@SYSTEM PERMISSION")
  public void setBusinessMainContactId(Integer businessMainContactId)
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "setBusinessMainContactId(Integer)")
      .insteadUseMethod("customFields().numberField(\"BusinessMainContactId\").set(Number)")
      .log();
    new Secure(this) { }
      .exec(() -> setLegacyField(CaseProperty.BUSINESS_MAIN_CONTACT_ID, businessMainContactId));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseWriteBusinessMainContactName PERMISSION OR OWNS CaseWriteBusinessMainContactName@SYSTEM PERMISSION")
  public void setBusinessMainContactName(String businessMainContactName)
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "setBusinessMainContactName(String)")
      .insteadUseMethod("customFields().stringField(\"BusinessMainContactName\").set(String)")
      .log();
    new Secure(this) { }
      .exec(() -> setLegacyField(CaseProperty.BUSINESS_MAIN_CONTACT_NAME, businessMainContactName));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseWriteBusinessMainContactType PERMISSION OR OWNS CaseWriteBusinessMainContactType@SYSTEM PERMISSION")
  public void setBusinessMainContactType(String businessMainContactType)
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "setBusinessMainContactType(String)")
      .insteadUseMethod("customFields().stringField(\"BusinessMainContactType\").set(String)")
      .log();
    new Secure(this) { }
      .exec(() -> setLegacyField(CaseProperty.BUSINESS_MAIN_CONTACT_TYPE, businessMainContactType));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseWriteBusinessMilestoneTimestamp PERMISSION OR OWNS CaseWriteBusinessMilestoneTimestamp@SYSTEM PERMISSION")
  public void setBusinessMilestoneTimestamp(Date businessMilestoneTimestamp)
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "setBusinessMilestoneTimestamp(Date)")
      .insteadUseMethod("customFields().timestampField(\"BusinessMilestoneTimestamp\").set(Date)")
      .log();
    new Secure(this) { }
      .exec(() -> setLegacyField(CaseProperty.BUSINESS_MILESTONE_TIMESTAMP, businessMilestoneTimestamp));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseWriteBusinessObjectCode PERMISSION OR OWNS CaseWriteBusinessObjectCode@SYSTEM PERMISSION")
  public void setBusinessObjectCode(String businessObjectCode)
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "setBusinessObjectCode(String)")
      .insteadUseMethod("customFields().stringField(\"BusinessObjectCode\").set(String)")
      .log();
    new Secure(this) { }
      .exec(() -> setLegacyField(CaseProperty.BUSINESS_OBJECT_CODE, businessObjectCode));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseWriteBusinessObjectDocumentDatabaseCode PERMISSION OR OWNS CaseWriteBusinessObjectDocumentDatabaseCode@SYSTEM PERMISSION")
  public void setBusinessObjectDocumentDatabaseCode(String businessObjectDocumentDatabaseCode)
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "setBusinessObjectDocumentDatabaseCode(String)")
      .insteadUseMethod("customFields().stringField(\"BusinessObjectDocumentDatabaseCode\").set(String)")
      .log();
    new Secure(this) { }
      .exec(() -> setLegacyField(CaseProperty.BUSINESS_OBJECT_DOCUMENT_DATABASE_CODE, businessObjectDocumentDatabaseCode));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseWriteBusinessObjectFolderId PERMISSION OR OWNS CaseWriteBusinessObjectFolderId@SYSTEM PERMISSION")
  public void setBusinessObjectFolderId(String businessObjectFolderId)
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "setBusinessObjectFolderId(String)")
      .insteadUseMethod("customFields().stringField(\"BusinessObjectFolderId\").set(String)")
      .log();
    new Secure(this) { }
      .exec(() -> setLegacyField(CaseProperty.BUSINESS_OBJECT_FOLDER_ID, businessObjectFolderId));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseWriteBusinessObjectName PERMISSION OR OWNS CaseWriteBusinessObjectName@SYSTEM PERMISSION")
  public void setBusinessObjectName(String businessObjectName)
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "setBusinessObjectName(String)")
      .insteadUseMethod("customFields().stringField(\"BusinessObjectName\").set(String)")
      .log();
    new Secure(this) { }
      .exec(() -> setLegacyField(CaseProperty.BUSINESS_OBJECT_NAME, businessObjectName));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseWriteBusinessPriority PERMISSION OR OWNS CaseWriteBusinessPriority@SYSTEM PERMISSION")
  public void setBusinessPriority(String businessPriority)
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "setBusinessPriority(String)")
      .insteadUseMethod("customFields().stringField(\"BusinessPriority\").set(String)")
      .log();
    new Secure(this) { }
      .exec(() -> setLegacyField(CaseProperty.BUSINESS_PRIORITY, businessPriority));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseWriteBusinessStartTimestamp PERMISSION OR OWNS CaseWriteBusinessStartTimestamp@SYSTEM PERMISSION")
  public void setBusinessStartTimestamp(Date businessStartTimestamp)
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "setBusinessStartTimestamp(Date)")
      .insteadUseMethod("customFields().timestampField(\"BusinessStartTimestamp\").set(Date)")
      .log();
    new Secure(this) { }
      .exec(() -> setLegacyField(CaseProperty.BUSINESS_START_TIMESTAMP, businessStartTimestamp));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseWriteCustomDecimalField1 PERMISSION OR OWNS CaseWriteCustomDecimalField1@SYSTEM PERMISSION")
  public void setCustomDecimalField1(Number customDecimalField1)
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "setCustomDecimalField1(Number)")
      .insteadUseMethod("customFields().numberField(\"CustomDecimalField1\").set(Number)")
      .log();
    new Secure(this) { }
      .exec(() -> setLegacyField(CaseProperty.CUSTOM_DECIMAL_FIELD_1, customDecimalField1));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseWriteCustomDecimalField2 PERMISSION OR OWNS CaseWriteCustomDecimalField2@SYSTEM PERMISSION")
  public void setCustomDecimalField2(Number customDecimalField2)
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "setCustomDecimalField2(Number)")
      .insteadUseMethod("customFields().numberField(\"CustomDecimalField2\").set(Number)")
      .log();
    new Secure(this) { }
      .exec(() -> setLegacyField(CaseProperty.CUSTOM_DECIMAL_FIELD_2, customDecimalField2));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseWriteCustomDecimalField3 PERMISSION OR OWNS CaseWriteCustomDecimalField3@SYSTEM PERMISSION")
  public void setCustomDecimalField3(Number customDecimalField3)
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "setCustomDecimalField3(Number)")
      .insteadUseMethod("customFields().numberField(\"CustomDecimalField3\").set(Number)")
      .log();
    new Secure(this) { }
      .exec(() -> setLegacyField(CaseProperty.CUSTOM_DECIMAL_FIELD_3, customDecimalField3));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseWriteCustomDecimalField4 PERMISSION OR OWNS CaseWriteCustomDecimalField4@SYSTEM PERMISSION")
  public void setCustomDecimalField4(Number customDecimalField4)
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "setCustomDecimalField4(Number)")
      .insteadUseMethod("customFields().numberField(\"CustomDecimalField4\").set(Number)")
      .log();
    new Secure(this) { }
      .exec(() -> setLegacyField(CaseProperty.CUSTOM_DECIMAL_FIELD_4, customDecimalField4));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseWriteCustomDecimalField5 PERMISSION OR OWNS CaseWriteCustomDecimalField5@SYSTEM PERMISSION")
  public void setCustomDecimalField5(Number customDecimalField5)
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "setCustomDecimalField5(Number)")
      .insteadUseMethod("customFields().numberField(\"CustomDecimalField5\").set(Number)")
      .log();
    new Secure(this) { }
      .exec(() -> setLegacyField(CaseProperty.CUSTOM_DECIMAL_FIELD_5, customDecimalField5));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseWriteCustomTimestampField1 PERMISSION OR OWNS CaseWriteCustomTimestampField1@SYSTEM PERMISSION")
  public void setCustomTimestampField1(Date customTimestampField1)
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "setCustomTimestampField1(Date)")
      .insteadUseMethod("customFields().timestampField(\"CustomTimestampField1\").set(Date)")
      .log();
    new Secure(this) { }
      .exec(() -> setLegacyField(CaseProperty.CUSTOM_TIMESTAMP_FIELD_1, customTimestampField1));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseWriteCustomTimestampField2 PERMISSION OR OWNS CaseWriteCustomTimestampField2@SYSTEM PERMISSION")
  public void setCustomTimestampField2(Date customTimestampField2)
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "setCustomTimestampField2(Date)")
      .insteadUseMethod("customFields().timestampField(\"CustomTimestampField2\").set(Date)")
      .log();
    new Secure(this) { }
      .exec(() -> setLegacyField(CaseProperty.CUSTOM_TIMESTAMP_FIELD_2, customTimestampField2));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseWriteCustomTimestampField3 PERMISSION OR OWNS CaseWriteCustomTimestampField3@SYSTEM PERMISSION")
  public void setCustomTimestampField3(Date customTimestampField3)
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "setCustomTimestampField3(Date)")
      .insteadUseMethod("customFields().timestampField(\"CustomTimestampField3\").set(Date)")
      .log();
    new Secure(this) { }
      .exec(() -> setLegacyField(CaseProperty.CUSTOM_TIMESTAMP_FIELD_3, customTimestampField3));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseWriteCustomTimestampField4 PERMISSION OR OWNS CaseWriteCustomTimestampField4@SYSTEM PERMISSION")
  public void setCustomTimestampField4(Date customTimestampField4)
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "setCustomTimestampField4(Date)")
      .insteadUseMethod("customFields().timestampField(\"CustomTimestampField4\").set(Date)")
      .log();
    new Secure(this) { }
      .exec(() -> setLegacyField(CaseProperty.CUSTOM_TIMESTAMP_FIELD_4, customTimestampField4));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseWriteCustomTimestampField5 PERMISSION OR OWNS CaseWriteCustomTimestampField5@SYSTEM PERMISSION")
  public void setCustomTimestampField5(Date customTimestampField5)
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "setCustomTimestampField5(Date)")
      .insteadUseMethod("customFields().timestampField(\"CustomTimestampField5\").set(Date)")
      .log();
    new Secure(this) { }
      .exec(() -> setLegacyField(CaseProperty.CUSTOM_TIMESTAMP_FIELD_5, customTimestampField5));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseWriteCustomVarCharField1 PERMISSION OR OWNS CaseWriteCustomVarCharField1@SYSTEM PERMISSION")
  public void setCustomVarCharField1(String customVarCharField1)
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "setCustomVarCharField1(String)")
      .insteadUseMethod("customFields().stringField(\"CustomVarCharField1\").set(String)")
      .log();
    new Secure(this) { }
      .exec(() -> setLegacyField(CaseProperty.CUSTOM_VARCHAR_FIELD_1, customVarCharField1));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseWriteCustomVarCharField2 PERMISSION OR OWNS CaseWriteCustomVarCharField2@SYSTEM PERMISSION")
  public void setCustomVarCharField2(String customVarCharField2)
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "setCustomVarCharField2(String)")
      .insteadUseMethod("customFields().stringField(\"CustomVarCharField2\").set(String)")
      .log();
    new Secure(this) { }
      .exec(() -> setLegacyField(CaseProperty.CUSTOM_VARCHAR_FIELD_2, customVarCharField2));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseWriteCustomVarCharField3 PERMISSION OR OWNS CaseWriteCustomVarCharField3@SYSTEM PERMISSION")
  public void setCustomVarCharField3(String customVarCharField3)
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "setCustomVarCharField3(String)")
      .insteadUseMethod("customFields().stringField(\"CustomVarCharField3\").set(String)")
      .log();
    new Secure(this) { }
      .exec(() -> setLegacyField(CaseProperty.CUSTOM_VARCHAR_FIELD_3, customVarCharField3));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseWriteCustomVarCharField4 PERMISSION OR OWNS CaseWriteCustomVarCharField4@SYSTEM PERMISSION")
  public void setCustomVarCharField4(String customVarCharField4)
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "setCustomVarCharField4(String)")
      .insteadUseMethod("customFields().stringField(\"CustomVarCharField4\").set(String)")
      .log();
    new Secure(this) { }
      .exec(() -> setLegacyField(CaseProperty.CUSTOM_VARCHAR_FIELD_4, customVarCharField4));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseWriteCustomVarCharField5 PERMISSION OR OWNS CaseWriteCustomVarCharField5@SYSTEM PERMISSION")
  public void setCustomVarCharField5(String customVarCharField5)
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "setCustomVarCharField5(String)")
      .insteadUseMethod("customFields().stringField(\"CustomVarCharField5\").set(String)")
      .log();
    new Secure(this) { }
      .exec(() -> setLegacyField(CaseProperty.CUSTOM_VARCHAR_FIELD_5, customVarCharField5));
  }


  @Override
  @PermissionCheck("SESSION OWNS CaseWritePriority PERMISSION OR OWNS CaseWritePriority@SYSTEM PERMISSION")
  public void setPriority(WorkflowPriority priority)
  {
    new Secure(this) { }
      .exec(() -> lockAndExecuteDataManipulator((innerTransaction, currentData) -> {
        var data = (CaseData) currentData;
        return data.setPriority(priority);
      }));
  }

  @SuppressWarnings("deprecation")
  @Override
  @PermissionCheck("SESSION OWNS CaseWriteProcess PERMISSION OR OWNS CaseWriteProcess@SYSTEM PERMISSION")
  public void setProcess(String processCode, String processName)
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "setProcess(String, String)")
      .insteadUseMethod("setCategoryPath(String)")
      .log();
    new Secure(this) { }
      .exec(() -> {
        process(processCode, processName);
      });
  }

  private void process(String processCode, String processName)
  {
    // Both legacy fields are written within one transaction() call, so the code and name pair is
    // saved as one unit; subType, type and processCategory follow the same pattern.
    transaction().execute(transaction -> {
      setLegacyField(CaseProperty.PROCESS_CODE, processCode);
      setLegacyField(CaseProperty.PROCESS_NAME, processName);
    });
  }

  @SuppressWarnings("deprecation")
  @PermissionCheck("SESSION OWNS CaseWriteProcessCategory PERMISSION OR OWNS CaseWriteProcessCategory@SYSTEM PERMISSION")
  @Override
  public void setProcessCategory(String processCategoryCode, String processCategoryName)
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "setProcessCategory(String, String)")
      .insteadUseMethod("setCategoryPath(String)")
      .log();
    new Secure(this) { }
      .exec(() -> {
        processCategory(processCategoryCode, processCategoryName);
      });
  }

  private void processCategory(String processCategoryCode, String processCategoryName)
  {
    transaction().execute(transaction -> {
      setLegacyField(CaseProperty.PROCESS_CATEGORY_CODE, processCategoryCode);
      setLegacyField(CaseProperty.PROCESS_CATEGORY_NAME, processCategoryName);
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseWriteSubType PERMISSION OR OWNS CaseWriteSubType@SYSTEM PERMISSION")
  @SuppressWarnings("deprecation")
  public void setSubType(String subTypeCode, String subTypeName)
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "setSubType(String, String)")
      .insteadUseMethod("setCategoryPath(String)")
      .log();
    new Secure(this) { }
      .exec(() -> {
        subType(subTypeCode, subTypeName);
      });
  }

  private void subType(String subTypeCode, String subTypeName)
  {
    transaction().execute(transaction -> {
      setLegacyField(CaseProperty.SUB_TYPE_CODE, subTypeCode);
      setLegacyField(CaseProperty.SUB_TYPE_NAME, subTypeName);
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseWriteType PERMISSION OR OWNS CaseWriteType@SYSTEM PERMISSION")
  @SuppressWarnings("deprecation")
  public void setType(String typeCode, String typeName)
  {
    DeprecationLogger.deprecatedMethod(ICase.class, "setType(String, String)")
      .insteadUseMethod("setCategoryPath(String)")
      .log();
    new Secure(this) { }
      .exec(() -> {
        type(typeCode, typeName);
      });
  }

  private void type(String typeCode, String typeName)
  {
    transaction().execute(transaction -> {
      setLegacyField(CaseProperty.TYPE_CODE, typeCode);
      setLegacyField(CaseProperty.TYPE_NAME, typeName);
    });
  }

  /**
   * Each setLegacyField overload picks the field type from the value's static type: String to
   * stringField, Number to numberField, Date to timestampField.
   */
  private void setLegacyField(IProperty property, String value)
  {
    String customFieldName = getCustomFieldName(property);
    // Uses the customFields field directly, so on a transient case before setTransientFirstTask
    // this would throw NullPointerException.
    customFields.stringField(customFieldName).set(value);
  }
  
  private void setLegacyField(IProperty property, Number value)
  {
    String customFieldName = getCustomFieldName(property);
    customFields.numberField(customFieldName).set(value);
  }

  private void setLegacyField(IProperty property, Date value)
  {
    String customFieldName = getCustomFieldName(property);
    customFields.timestampField(customFieldName).set(value);
  }

  /**
   * Returns null when the named custom field has no value.
   */
  private String getLegacyStringField(IProperty property)
  {
    String customFieldName = getCustomFieldName(property);
    return customFields().stringField(customFieldName).getOrNull();
  }

  private Number getLegacyNumberField(IProperty property)
  {
    String customFieldName = getCustomFieldName(property);
    return customFields().numberField(customFieldName).getOrNull();
  }

  private Integer getLegacyNumberFieldAsInteger(IProperty property)
  {
    String customFieldName = getCustomFieldName(property);
    // Narrows with intValue, dropping any fraction: 7.99 becomes 7, and null stays null.
    Number value = customFields().numberField(customFieldName).getOrNull();
    return value == null ? null : value.intValue();
  }
  
  private Date getLegacyTimestampField(IProperty property)
  {
    String customFieldName = getCustomFieldName(property);
    return customFields().timestampField(customFieldName).getOrNull();
  }
  
  private static String getCustomFieldName(IProperty property)
  {
    // The legacy property name is turned into a custom field name by CustomFieldJoiner, the same
    // mapping that reading and writing both rely on.
    return CustomFieldJoiner.getCustomFieldNameFor(property);
  }
  
  @Override
  @PermissionCheck("SESSION OWNS DocumentRead PERMISSION OR MATCHES THIS.IsInvolved AND OWNS DocumentOfInvolvedCaseRead PERMISSION OR OWNS DocumentRead@SYSTEM PERMISSION")
  public IDocumentService documents()
  {
    // The permission expression also lets involved users read documents: MATCHES THIS.IsInvolved
    // is answered by matchesAttribute below.
    return new Secure(this) { }
      .exec(() -> getWorkflowContext().getDocumentServiceProvider().getDocumentServiceFor(this));
  }

  @Override
  public IDefaultBusinessCalendar getBusinessCalendar()
  {
    return Sudo.get(() -> 
    {
      // The stored calendar name is looked up in the application's calendar settings.
      String name = getData().getBusinessCalendar();
      IBusinessCalendarSettings settings = getApplication().getBusinessCalendarSettings();
      IBusinessCalendarConfiguration config = settings.findBusinessCalendarConfiguration(name);
      // When no configuration matches the stored name (or no name is stored), the actual
      // environment's business calendar is used instead.
      if (config == null)
      {
        return getApplication().getActualEnvironment().getBusinessCalendar();
      }
      return new DefaultBusinessCalendar(settings, config);
    });
  }
  
  @Override
  public void setBusinessCalendar(IBusinessCalendar calendar)
  {
    Sudo.run(() -> {
      // getNameOrNull turns the calendar into the name to store; a null result makes later reads
      // of the business calendar fall back to the environment calendar.
      String calendarName = DefaultBusinessCalendar.getNameOrNull(calendar);
      lockAndExecuteDataManipulator((innerTransaction, currentData) -> {
        var data = (CaseData) currentData;
        return data.setBusinessCalendar(calendarName);
      });
    });
  }
  
  @Override
  public boolean matchesAttribute(IPersistentTransaction transaction, ISession session, String attributeName)
  {
    // Only the IsInvolved attribute is supported; any other name matches nothing, so permission
    // rules that use other attributes never pass through this case.
    if (ATTRIBUTE_IS_INVOLVED.equals(attributeName))
    {
      return CaseFilterFactory.isInvolved(session, this);
    }
    return false;
  }
  
  
  public void makePersistent(IPersistentTransaction transaction)
  {
    // Storing a transient case, together with swapping its handle and helpers, is left to
    // MakeCasePersistent; on an already persistent case this call is expected to change nothing.
    new MakeCasePersistent(transaction, this).execute();
  }

  void setTransientFirstTask(IPersistentTransaction transaction, Task task)
  {
    // These preconditions are asserts, so they only run when the JVM runs with assertions enabled;
    // in normal runs a second call or a wrong task is not rejected.
    assert task != null : "Parameter task must not be null";
    assert !isPersistent(transaction) : "Field isPersistent must be false";
    assert transientFirstTaskOfCase == null : "Field transientFirstTaskOfCase must be null";
    assert task.getCase().equals(this) : "The task must belong to this case";
    transientFirstTaskOfCase = task;
    // From here on the transient case keeps custom fields and names in memory, using metadata from
    // this case and the workflow context's localization.
    customFields = new CustomFields(IMetaProvider.forCase(this));
    namesAndDescriptions = new MemoryNamesAndDescriptions(getWorkflowContext());
  }

  private ICaseKindSpecificBehaviour getCaseKindSpecificBehaviour()
  {
    // Resolved again on every call, so a change of case kind, for example by
    // ensureKindBusinessCase, takes effect at once.
    return ICaseKindSpecificBehaviour.get(this);
  }

  public List<ITask> joiningTasks(WorkflowSession workflowSession, Task task, WorkflowProcessElement element,
          TaskElementKind joinTaskElementKind, JoinTaskOptions options)
  {
    // Runs the join detection in a transaction that can retry, so a conflict with another join on
    // the same case is retried instead of failing at once.
    return transaction()
            .executeAndGetWithRetry(transaction -> joiningTasks(transaction, workflowSession, task, element, joinTaskElementKind, options));
  }

  List<ITask> joiningTasks(IPersistentTransaction transaction, WorkflowSession workflowSession, Task arrivingTask, WorkflowProcessElement element,
          TaskElementKind joinTaskElementKind, JoinTaskOptions options)
  {
    // TaskJoiner decides which of this case's tasks take part in the join for the arriving task
    // and join kind.
    TaskJoiner taskJoiner = new TaskJoiner(transaction, workflowSession, this, arrivingTask, joinTaskElementKind, element,  options);
    return taskJoiner.getJoiningTasks();
  }

  public Task endJoiningTasksAndStartNewTasks(WorkflowSession workflowSession, List<ITask> joiningTasks, IProcessData startProcessData,
          NewTasksDefinition taskDefinitions)
  {
    // Retries the whole step like joiningTasks, so ending the joined tasks and creating the new
    // tasks are repeated together.
    return transaction()
            .executeAndGetWithRetry(transaction -> endJoiningTasksAndStartNewTasks(transaction, workflowSession, joiningTasks, startProcessData, taskDefinitions));
  }

  public Task endJoiningTasksAndStartNewTasks(IPersistentTransaction transaction, WorkflowSession workflowSession, List<ITask> joiningTasks, IProcessData startProcessData,
          NewTasksDefinition newTasksDefinition)
  {
    var selfs = new ActivatorResolver.Selfs();

    // Every joining task must be in state JOINING; one task in any other state makes the whole
    // call fail before anything changes.
    API.checkParameterNotEmpty(joiningTasks, "joiningTasks");
    for (ITask joiningTask : joiningTasks)
    {
      API.checkObjectState(joiningTask.getState(), "Task", Task.WRONG_TASK_STATE_HINTS, TaskState.JOINING);
    }
    API.checkParameterNotNull(newTasksDefinition, "taskDefinitions");
    API.checkParameterNotNull(startProcessData, "startProcessData");

    // Locks the case data before reading the active tasks, so two joins on the same case cannot
    // both act on the same snapshot of active tasks.
    getAndLockData(transaction);

    // Copies the active task list so that ended joining tasks can be removed and new tasks added.
    // Example: active tasks A, B and C, with A and B joining and no new definitions, leave only C.
    ArrayList<ITask> activeTasks = new ArrayList<>(tasks().ownActive(transaction));
    // The end task element is taken from the first joining task only; all joining tasks are
    // assumed to end at the same element.
    TaskElement taskElement = ((Task) joiningTasks.get(0)).getEndTaskElement(transaction);
    // One task switch event stands for the whole join: each joining task is ended against it and
    // each new task is created under it.
    TaskSwitchEvent taskSwitchEvent = createTaskSwitchEvent(transaction, taskElement, new Date());
    for (ITask joiningTask : joiningTasks)
    {
      // Each ended task's result is collected in selfs, which FollowUpTaskDataBuilder later uses
      // when setting up the activators of the new tasks.
      selfs.add(((Task) joiningTask).endJoiningTask(transaction, taskSwitchEvent));
      activeTasks.remove(joiningTask);
    }

    // Start process data is stored only when at least one task will be created; an empty
    // definition list leaves nothing to hand data to.
    if (!newTasksDefinition.getTaskDefinitions().isEmpty())
    {
      getWorkflowContext().getProcessDataCache().writeStartProcessData(transaction, taskSwitchEvent, startProcessData);
    }

    List<Task> autoStartTasks = new ArrayList<>(2);
    List<ITask> createdTasks = new ArrayList<>();
    for (TaskDefinition taskDefinition : newTasksDefinition.getTaskDefinitions())
    {
      Task task = createNewTask(transaction, taskElement, taskSwitchEvent, taskDefinition, selfs);
      if (isAutoStartTask(workflowSession, taskDefinition, task))
      {
        autoStartTasks.add(task);
      }
      activeTasks.add(task);
      createdTasks.add(task);
    }

    // If any task is still active, signal events are registered for the newly created tasks, once
    // for each signal definition. If none is left, the case is told that its child work is done.
    if (!activeTasks.isEmpty())
    {
      List<SignalDefinition> signalDefinition = newTasksDefinition.getSignalDefinitions();
      for (SignalDefinition signalCode : signalDefinition)
      {
        getWorkflowContext().signals().createTaskSignalEvents(transaction, createdTasks, signalCode);
      }
    }
    else
    {
      changeStateAfterChildIsDone(transaction);
    }

    // Exactly one auto-start task is resumed at once in this session, except offline tasks, which
    // are returned without resuming. With two or more, none is resumed, an error is logged and
    // null is returned, as when there are none.
    if (autoStartTasks.size() == 1)
    {
      Task autoStartTask = autoStartTasks.get(0);
      if (autoStartTask.isOfflineTask())
      {
        return autoStartTask;
      }
      autoStartTask.resume(transaction, workflowSession, null);
      return autoStartTask;
    }
    if (autoStartTasks.size() > 1)
    {
      LOGGER.error("There is more than one tasks with skip tasklist enabled. Its impossible to skip tasklist for both. " +
                           "Therefore the tasklist is not skiped.");
    }
    return null;
  }

  private boolean isAutoStartTask(WorkflowSession workflowSession, TaskDefinition taskDefinition, Task task)
  {
    // A new task is resumed at once only if all of these hold: its definition asks for it, it is
    // still SUSPENDED, the session user may work on it, and the session is not a test session.
    if (!taskDefinition.isAutoStartTask())
    {
      return false;
    }
    if (task.getData().getState() != TaskState.SUSPENDED)
    {
      return false;
    }
    if (!task.activator().isMember(workflowSession))
    {
      return false;
    }
    if (WorkflowTestSession.isTestSession(workflowSession))
    {
      return false;
    }
    IUser systemUser = workflowSession.getSecurityContext().users().system();
    // A session running as the system user may only auto-start a task whose activator is the
    // system user too.
    if (systemUser.equals(workflowSession.getSessionUser()) && !task.activator().isSystemUser())
    {
      return false;
    }
    return true;
  }

  public TaskSwitchEvent createTaskSwitchEvent(IPersistentTransaction transaction, ITaskElement taskElement, Date executionTimestamp)
  {
    // The event is created with a null id and refers to this case and the given task element.
    TaskSwitchEventData data = new TaskSwitchEventData(null, getId(), taskElement.getId(), executionTimestamp);
    return taskSwitchEvents.createChild(transaction, data);
  }

  public void changeStateAfterChildIsDone(IPersistentTransaction transaction)
  {
    getCaseKindSpecificBehaviour().changeStateAfterChildIsDone(transaction);
  }

  public void changeStateAfterChildIsDestroyed(IPersistentTransaction transaction)
  {
    getCaseKindSpecificBehaviour().changeStateAfterChildIsDestroyed(transaction);
  }

  public void changeStateAfterChildIsZombie(IPersistentTransaction transaction)
  {
    getCaseKindSpecificBehaviour().changeStateAfterChildIsZombie(transaction);
  }

  private Task createNewTask(IPersistentTransaction transaction, TaskElement taskElement,
          TaskSwitchEvent taskSwitchEvent, TaskDefinition taskDefinition, ActivatorResolver.Selfs selfs)
  {
    // Gets or creates the task start under the element for the definition's request path; this is
    // the start the new task will use.
    TaskStart taskStart = taskElement.getOrCreateTaskStart(transaction, taskDefinition.getStartRequestPath());
    if (taskDefinition.getIntermediateEventDefinition() != null)
    {
      // A definition with an intermediate event needs a matching intermediate event element in the
      // process model version; without one the task creation fails with PersistencyException.
      IntermediateEventElement intermediateEventElement = getProcessModelVersion().findIntermediateEventElement(taskElement.getProcessElementId());
      if (intermediateEventElement == null)
      {
        throw new PersistencyException("Cannot start an task on an intermediate event element that has a wrong request path");
      }
    }

    final TaskData data = new FollowUpTaskDataBuilder(this, taskStart, taskSwitchEvent, taskDefinition, getCreatorUser())
            .withSelfs(selfs)
            .toTaskData();

    IntermediateEvent intermediateEvent = null;
    TaskData finalData = data;
    if (taskDefinition.getIntermediateEventDefinition() != null)
    {
      intermediateEvent = createIntermediateEvent(transaction, finalData.getTaskStartId(), taskDefinition.getIntermediateEventDefinition());
      // The task waits only if its intermediate event has not already been processed; an event
      // that came first leaves the task in the state the builder gave it.
      if (intermediateEvent.getState(transaction) != IntermediateEventState.PROCESSED)
      {
        finalData = finalData.setState(TaskState.WAITING_FOR_INTERMEDIATE_EVENT);
      }
    }

    // The task is created before its custom fields and names, which are then written for the new
    // task in the same transaction.
    Task task = tasks.createChild(transaction, finalData);
    task.customFields().createAll(transaction, taskDefinition.getCustomFields());
    task.namesAndDescriptions().createAll(transaction, taskDefinition.getName(), taskDefinition.getDescription());

    if (intermediateEvent != null)
    {
      // Links the intermediate event back to its task only after the task exists, so the event has
      // a task to refer to.
      intermediateEvent.setTask(transaction, task);
    }

    if (taskDefinition.isOfflineTask())
    {
      task.setOfflineTask(true);
    }

    // The definition's creation listener runs after the task is fully set up, including offline
    // mode.
    taskDefinition.getCreationListener().accept(task);

    workflowEvents.create(transaction, finalData, WorkflowEventKind.EVENT_CREATE_TASK_BY_JOINED_TASKS);
    // An extra event notes that the intermediate event had already arrived when the task was
    // created.
    if (taskDefinition.getIntermediateEventDefinition() != null && finalData.getState() != TaskState.WAITING_FOR_INTERMEDIATE_EVENT)
    {
      workflowEvents.create(transaction, finalData, WorkflowEventKind.EVENT_INTERMEDIATE_EVENT_ALREADY_RECEIVED);
    }
    return task;
  }

  private IntermediateEvent createIntermediateEvent(IPersistentTransaction transaction, long taskStartId, IntermediateEventDefinition intermediateEventDefinition)
  {
    // Looks for an existing intermediate event by task start id and event identifier, so an event
    // that arrived before its task can be matched.
    IntermediateEvent intermediateEvent = (IntermediateEvent) manager.getIntermediateEvents().find(transaction)
            .withFilter(DbIntermediateEventData.COLUMN_TASK_START_ID, taskStartId)
            .withFilter(DbIntermediateEventData.COLUMN_EVENT_ID, intermediateEventDefinition.getEventIdentifier())
            .any();
    // No match means the event has not arrived yet, so a new event is created in state WAITING
    // with a timeout action of NOTHING.
    if (intermediateEvent == null)
    {
      IntermediateEventData data = new IntermediateEventData(
              null,
              taskStartId,
              getSecuritySystemId(),
              getApplication().getId(),
              null,
              intermediateEventDefinition.getEventIdentifier(),
              IntermediateEventState.WAITING.intValue(),
              null,
              null,
              null,
              IntermediateEventTimeoutAction.NOTHING.intValue(),
              null);
      intermediateEvent = (IntermediateEvent) manager.getIntermediateEvents().createChild(transaction, data);
    }
    else
    {
      // A match that already belongs to a task means a second task would share the same event
      // identifier, so the call fails with IllegalStateException.
      if (intermediateEvent.getTask() != null)
      {
        throw new IllegalStateException(new StringBuilder("An intermediate event for task #")
                .append(intermediateEvent.getTask().getId())
                .append(" with the identical event identifier '")
                .append(intermediateEventDefinition.getEventIdentifier())
                .append("' already exists. ")
                .append("The event identifier of an intermediate event element must always be unique!")
                .toString());
      }
      else
      {
        // A match with no task is an event that arrived first; it is marked PROCESSED, so
        // createNewTask does not put the task into the waiting state.
        intermediateEvent.setState(transaction, IntermediateEventState.PROCESSED);
      }
    }

    // The timeout is set from the definition in every case, whether the event is new or matched.
    intermediateEvent.setTimeout(transaction, intermediateEventDefinition);
    return intermediateEvent;
  }

  @Override
  public boolean isPersistent()
  {
    // Checks persistence in its own transaction and rethrows a PersistencyException as an
    // unchecked IvyRuntimeException, so callers need not declare the checked exception.
    try
    {
      return transaction().executeAndGet(transaction -> isPersistent(transaction));
    }
    catch (PersistencyException ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }

  public boolean isPersistent(IPersistentTransaction transaction)
  {
    IPersistentObjectHandle<CaseData> dataHandle = getDataHandle();
    return isPersistent(transaction, dataHandle);
  }

  private boolean isPersistent(IPersistentTransaction transaction, IPersistentObjectHandle<CaseData> dataHandle)
  {
    // a transient handle only counts as persistent inside its own uncommitted creator transaction
    if (dataHandle instanceof TransientObjectHandle)
    {
      if (!((TransientObjectHandle<CaseData>)dataHandle).isUncommitedCreatorTransaction(transaction))
      {
        return false;
      }
    }
    // Any handle that is not a TransientObjectHandle, such as one loaded through factory, counts
    // as persistent without asking the transaction.
    return true;
  }

  public ISignaledTask startSignaledTask(IPersistentTransaction transaction, ITaskBoundarySignalEventReceiver signalAttachedToDestroyedTask,
          ISignalEvent receivedSignalEvent)
  {
    Task destroyedTask = (Task) signalAttachedToDestroyedTask.getWaitingTask();
    SignalCode signalPattern = signalAttachedToDestroyedTask.getSignalPattern();
    TaskStart taskStart = (TaskStart) signalAttachedToDestroyedTask.getSignaledTaskTaskStart();
    // Locks the case data before adding the task, the same step startExpiryTask and
    // startIntermediateEventTimeoutTask take.
    final CaseData caseData = (CaseData) getAndLockData(transaction);

    // Builds the new task from the destroyed task's data, but without withExpiredTask, so it is
    // not marked as an expiry follow-up.
    TaskData taskData = new ExpiryTaskDataBuilder(this, caseData, destroyedTask, taskStart).toTaskData();
    Task newTask = (Task) tasks.createChild(transaction, taskData);
    // Custom fields and names are copied from the destroyed task, so the signaled task shows the
    // same values.
    newTask.customFields().copyFrom(transaction, destroyedTask.customFields());
    newTask.namesAndDescriptions().copyFrom(transaction, destroyedTask.namesAndDescriptions());
    ISignaledTask signaledTask = new SignaledTaskService(getWorkflowContext())
            .create(transaction, newTask, signalPattern, receivedSignalEvent);
    // The workflow event records both the waiting signal pattern and the code that actually
    // arrived, which can differ when the pattern matches several codes.
    workflowEvents.create(transaction, taskData, WorkflowEventKind.EVENT_CREATE_TASK_BY_SIGNAL,
                          signalPattern.getRawCode(), receivedSignalEvent.getSignalCode().getRawCode());
    return signaledTask;
  }

  public void startExpiryTask(IPersistentTransaction transaction, Task expiredTask, String expiryTaskStartElementPid)
  {
    // The expiry task start sits under the expired task's own task element, addressed by the given
    // element PID.
    TaskStart taskStart = getTaskStart(transaction, expiredTask, expiryTaskStartElementPid);
    final CaseData caseData = (CaseData) getAndLockData(transaction);

    // withExpiredTask marks the data as following an expired task, which sets it apart from
    // signaled and timeout tasks built by the same builder.
    TaskData taskData = new ExpiryTaskDataBuilder(this, caseData, expiredTask, taskStart).withExpiredTask().toTaskData();
    Task expiryTask = tasks.createChild(transaction, taskData);
    expiryTask.customFields().copyFrom(transaction, expiredTask.customFields());
    expiryTask.namesAndDescriptions().copyFrom(transaction, expiredTask.namesAndDescriptions());
    workflowEvents.create(transaction, taskData, WorkflowEventKind.EVENT_CREATE_TASK_BY_TIMEOUT);
  }

  public void startIntermediateEventTimeoutTask(IPersistentTransaction transaction, Task task, IntermediateEvent timeoutedIntermediateEvent,
          String timeoutTaskStartElementPid)
  {
    TaskStart taskStart = getTaskStart(transaction, task, timeoutTaskStartElementPid);
    final CaseData caseData = (CaseData) getAndLockData(transaction);

    // The builder is told which intermediate event timed out, so the new task's data refers to
    // that event.
    TaskData taskData = new ExpiryTaskDataBuilder(this, caseData, task, taskStart)
            .withTimeoutedIntermediateEvent(timeoutedIntermediateEvent)
            .toTaskData();
    Task timeoutTask = (Task) tasks.createChild(transaction, taskData);
    timeoutTask.customFields().copyFrom(transaction, task.customFields());
    timeoutTask.namesAndDescriptions().copyFrom(transaction, task.namesAndDescriptions());
    workflowEvents.create(transaction, taskData, WorkflowEventKind.EVENT_CREATE_TASK_BY_INTERMEDIATE_EVENT_TIMEOUT);
  }

  public TaskStart getTaskStart(IPersistentTransaction transaction, Task task, String taskStartElementPid)
  {
    String startRequestPath = getStartRequestPath(taskStartElementPid);
    // Task starts are found or created under the task element of the given task's own start, so
    // the new start belongs to the same process as that task.
    return task.getStart(transaction).getTaskElement(transaction).getOrCreateTaskStart(transaction, startRequestPath);
  }

  private String getStartRequestPath(String taskStartElementPid)
  {
    PID pid = PID.of(taskStartElementPid);
    // The start request path is built from the element PID with the fixed start name inject.ivp.
    RequestPath requestPath = new RequestPath(pid, "inject.ivp");
    return requestPath.toPath();
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction transaction)
  {
    // The security context comes from the workflow context of this case's application, read within
    // the caller's transaction.
    WorkflowContext workflowContext = manager.getWorkflowContext(transaction, getData(transaction).getApplicationId());
    return workflowContext.getSecurityContext(transaction);
  }

  public ISecurityContext getSecurityContext()
  {
    // Opens a transaction on the class persistency service for callers that have none and
    // delegates to the transactional overload.
    return getClassPersistencyService().transaction().executeAndGet(tx -> getSecurityContext(tx));
  }

  public void updateWorkingTime(IPersistentTransaction transaction, long durationInSeconds)
  {
    getCaseKindSpecificBehaviour().updateWorkingTime(transaction, durationInSeconds);
  }

  @Override
  public String getActiveEnvironment()
  {
    // A stored environment that the application no longer offers is cleared and reported as null,
    // so a removed environment never stays active.
    String envName = getData().getEnvironment();
    Set<String> availableEnvs = getApplication().getEnvironments().stream()
            .map(IEnvironment::getName)
            .collect(Collectors.toSet());
    if (availableEnvs.contains(envName))
    {
      return envName;
    }
    setActiveEnvironment(null);
    return null;
  }


  @Override
  public void setActiveEnvironment(String environmentName)
  {
    // "Default" is rejected before any other check, even though the application may list an
    // environment with that name.
    if ("Default".equals(environmentName))
    {
      throw new IllegalArgumentException("It is not allowed to set the default environment.");
    }
    // A null, empty or whitespace-only name clears the stored environment instead of being looked
    // up.
    if (StringUtils.isBlank(environmentName))
    {
      setEnvironment(null);
      return;
    }
    IEnvironment env = getApplication().findEnvironment(environmentName);
    // A name that is not blank, is not "Default" and is unknown to the application throws
    // NoSuchElementException and leaves the stored value unchanged.
    if (env == null)
    {
      throw new NoSuchElementException("The environment " + environmentName + " does not exist");
    }
    setEnvironment(environmentName);
  }

  private void setEnvironment(String environmentName)
  {
    lockAndExecuteDataManipulator((innerTransaction, currentData) -> {
      var data = (CaseData) currentData;
      return data.setEnvironment(environmentName);
    });
  }

  private boolean isFirstTask(ITask task)
  {
    // A task is the first one when its start equals the task start of the case's process start.
    return task.getStart().equals(getProcessStart().getTaskStart());
  }
  
  public static Case create(WorkflowSession workflowSession, TaskAndCaseCreationOptions creationOptions)
  {
    // Builds a new case and its first task through CaseCreator within one workflow manager
    // transaction.
    return workflowSession.getWorkflowManager().transaction().executeAndGet(transaction -> {
      var taskAndCaseBuilder = new TaskAndCaseBuilder(creationOptions, workflowSession, null);
      return new CaseCreator(taskAndCaseBuilder).create(transaction);
    });
  }

  public static Case createTriggeredBy(WorkflowSession workflowSession, IProcessStart processStart,
          Task triggeredByTask, IProcessData startProcessData, CaseDefinition caseDefinition,
          TaskDefinition taskDefinition)
  {
    // Creates a case started from another task by the given process start, within one transaction,
    // using TriggeredCaseCreator.
    return workflowSession.getWorkflowManager().transaction()
            .executeAndGet(transaction -> new TriggeredCaseCreator(workflowSession, processStart, triggeredByTask, startProcessData,
                            caseDefinition, taskDefinition).create(transaction));
  }
  
  public WorkflowManager getManager()
  {
    return manager;
  }

  public IBusinessCase createBusinessCaseOutOfCaseIfNeeded()
  {
    // The check and creation run in one data manipulation, after which getBusinessCase returns the
    // new business case, or this case if nothing had to change.
    executeDataManipulator((transaction, data) -> {
      return ensureBusinessCase(transaction, (CaseData) data);
    });
    return getBusinessCase();
  }

  private CaseData ensureBusinessCase(IPersistentTransaction transaction, CaseData data)
  {
    // Only a case without a business case id gets a new one; any other case is returned unchanged.
    if (data.getBusinessCaseId() == null)
    {
      Case businessCase = new BusinessCaseCreator(this).create(transaction);
      long businessCaseId = businessCase.getId();
      data = data.setBusinessCaseId(businessCaseId);
      // Once it points to the new business case this case becomes a sub case, and all its tasks
      // get the new business case id too.
      data = data.setKind(CaseKind.SUB);
      applyNewBusinessCaseIdToTasks(transaction, businessCaseId);
    }
    return data;
  }

  public void applyNewBusinessCaseIdToTasks(IPersistentTransaction transaction, long businessCaseId)
  {
      // Sets the business case id on every task of this case, not only the active ones.
      tasks().all()
        .stream()
        .map(Task.class::cast)
        .forEach(task -> task.setBusinessCaseId(transaction, businessCaseId));
  }
  
  public void ensureRunning(IPersistentTransaction transaction)
  {
    CaseData data = (CaseData) getAndLockData(transaction);
    // Only a case in CREATED moves to RUNNING; a case in any other state is left unchanged and
    // nothing is written.
    if (data.getState() == CaseState.CREATED)
    {
      writeData(transaction, data.setState(CaseState.RUNNING));
    }
  }

  public void ensureKindBusinessCase(IPersistentTransaction transaction)
  {
    CaseData data = (CaseData) getAndLockData(transaction);
    // Writes only when the kind differs, so repeated calls on a business case cause no further
    // writes.
    if (data.getKind() != CaseKind.BUSINESS)
    {
      writeData(transaction, data.setKind(CaseKind.BUSINESS));
    }
  }

  
  public Task getTransientFirstTaskOfCase()
  {
    return transientFirstTaskOfCase;
  }

  void setPersistentDataHandle(IPersistentObjectHandle<CaseData> handle)
  {
    // After the swap the transient first task is dropped, so getFirstTask and isPersistent work
    // from stored data only.
    setDataHandle(handle);
    transientFirstTaskOfCase = null;
  }
  
  public void setPersistentCustomFields(ICustomFieldsInternal persistentCustomFields)
  {
    // Called when the case becomes persistent, to replace the in-memory custom fields with the
    // given database-backed ones.
    customFields = persistentCustomFields;
  }

  public void setPersistentNamesAndDescriptions(INamesAndDescriptions persistentNamesAndDescriptions)
  {
    // Swaps the in-memory names and descriptions for the database-backed ones, like
    // setPersistentCustomFields.
    namesAndDescriptions = persistentNamesAndDescriptions;
  }

  public PersistentClientObjectChildren<TaskData, ITask, Task> getPersistentClientTasks()
  {
    // Exposes the task child collection for code outside this class that needs to add or read
    // stored tasks directly.
    return tasks;
  }

  public CaseKind getKind()
  {
    return getData().getKind();
  }

  public long getSecuritySystemId()
  {
    // Read by createIntermediateEvent to store the security system id on new intermediate events.
    return getData().getSecuritySystemId();
  }
  
}
