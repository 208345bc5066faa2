/*
 * Represents one workflow task and runs it through its states: created or resumed, parked, done,
 * waiting for and joining a join, failed, delayed, suspended and destroyed. A task is either
 * loaded from a persistent handle through factory, or built in memory with its case, with
 * memory-backed custom fields and names, until makePersistentInternal writes its row and swaps in
 * the database-backed objects after commit. Most changes follow one path: getAndLockData locks the
 * case and then the task, TaskData setters return new copies that are reassigned, and writeData
 * stamps the modified time, touches the case and stores the result. Workflow events are logged
 * through the case's event log, and process data goes through the session's
 * SessionProcessDataCache. Public accessors annotated with @PermissionCheck run their bodies
 * inside a Secure created in that method, while Sudo bodies skip the permission check.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.calendar.IBusinessCalendar;
import ch.veltavan.ivy.application.calendar.IBusinessCalendarConfiguration;
import ch.veltavan.ivy.application.calendar.IBusinessCalendarSettings;
import ch.veltavan.ivy.application.calendar.IDefaultBusinessCalendar;
import ch.veltavan.ivy.application.calendar.restricted.DefaultBusinessCalendar;
import ch.veltavan.ivy.application.restricted.di.ILocalizedTextResolver;
import ch.veltavan.ivy.location.ILocationService;
import ch.veltavan.ivy.model.value.WebLink;
import ch.veltavan.ivy.model.value.factory.IWebLinkFactory;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistentObjectDeletedException;
import ch.veltavan.ivy.persistence.base.AbstractPersistentTransaction;
import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.ITaskSwitchEvent;
import ch.veltavan.ivy.workflow.IWorkflowEvent;
import ch.veltavan.ivy.workflow.JoinTaskOptions;
import ch.veltavan.ivy.workflow.ResumeTaskResult;
import ch.veltavan.ivy.workflow.TaskElementKind;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.TaskUpdateDefinition;
import ch.veltavan.ivy.workflow.WorkflowEventKind;
import ch.veltavan.ivy.workflow.WorkflowPriority;
import ch.veltavan.ivy.workflow.WorkflowProcessElement;
import ch.veltavan.ivy.workflow.category.Category;
import ch.veltavan.ivy.workflow.category.CategoryPath;
import ch.veltavan.ivy.workflow.internal.caze.Case;
import ch.veltavan.ivy.workflow.internal.caze.CaseFinder;
import ch.veltavan.ivy.workflow.internal.caze.WorkflowEvents;
import ch.veltavan.ivy.workflow.internal.caze.businesscase.BusinessRuntimeCalculator;
import ch.veltavan.ivy.workflow.internal.custom.field.ICustomFieldsInternal;
import ch.veltavan.ivy.workflow.internal.custom.field.IMetaProvider;
import ch.veltavan.ivy.workflow.internal.custom.field.db.TaskCustomFields;
import ch.veltavan.ivy.workflow.internal.custom.field.memory.CustomFields;
import ch.veltavan.ivy.workflow.internal.data.CaseData;
import ch.veltavan.ivy.workflow.internal.data.TaskData;
import ch.veltavan.ivy.workflow.internal.db.DbIntermediateEventData;
import ch.veltavan.ivy.workflow.internal.element.TaskElement;
import ch.veltavan.ivy.workflow.internal.element.TaskEnd;
import ch.veltavan.ivy.workflow.internal.element.TaskStart;
import ch.veltavan.ivy.workflow.internal.localized.ILocalizedStringsInternal;
import ch.veltavan.ivy.workflow.internal.localized.INamesAndDescriptions;
import ch.veltavan.ivy.workflow.internal.localized.db.TaskNamesAndDescriptions;
import ch.veltavan.ivy.workflow.internal.localized.memory.MemoryNamesAndDescriptions;
import ch.veltavan.ivy.workflow.internal.location.TaskLocationService;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.internal.process.data.ProcessData;
import ch.veltavan.ivy.workflow.internal.process.data.StartProcessDataReader;
import ch.veltavan.ivy.workflow.internal.process.data.StartProcessDataWriter;
import ch.veltavan.ivy.workflow.internal.process.data.cache.SessionProcessDataCache;
import ch.veltavan.ivy.workflow.internal.task.Activator;
import ch.veltavan.ivy.workflow.internal.task.CurrentActivator;
import ch.veltavan.ivy.workflow.internal.task.ExpiryActivator;
import ch.veltavan.ivy.workflow.internal.task.OriginalActivator;
import ch.veltavan.ivy.workflow.internal.task.TaskStateSetter;
import ch.veltavan.ivy.workflow.internal.task.Worker;
import ch.veltavan.ivy.workflow.note.Notes;
import ch.veltavan.ivy.workflow.note.impl.TaskNotes;
import ch.veltavan.ivy.workflow.restricted.WorkflowConfiguration;
import ch.veltavan.ivy.workflow.task.IActivator;
import ch.veltavan.ivy.workflow.task.TaskBusinessState;
import ch.veltavan.ivy.workflow.task.expiry.impl.ExpiryImpl;
import ch.veltavan.ivy.workflow.task.expiry.responsible.impl.ExpiryResponsiblesImpl;
import ch.veltavan.ivy.workflow.task.original.impl.Original;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsibleKind;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsibleResolver;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsiblesImpl;
import ch.veltavan.util.date.Now;
import ch.veltavan.util.failure.NextProcessingAfterFailureTimestamp;
import ch.veltavan.util.net.UriBuilder;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * Every mutating method below first calls getAndLockData, which locks the case row before the task
 * row. New code that changes a task should keep that order, because the case callbacks take the
 * same two locks in the same order.
 */
public class Task extends PersistentClientObject<TaskData> implements ITask, IAuthorisable
{
  /**
   * Hints handed to API.checkObjectState so that a failed state check can add a likely cause. Only
   * DESTROYED and DONE have a hint; any other wrong state gets none. The map is unmodifiable once
   * the static block has run.
   */
  public static final Map<Enum<TaskState>, String> WRONG_TASK_STATE_HINTS;
  static
  {
    Map<Enum<TaskState>, String> hints = new HashMap<>();
    hints.put(TaskState.DESTROYED, "The task might have been destroyed by a signal.");
    hints.put(TaskState.DONE, "The task might have been finished by another user.");
    WRONG_TASK_STATE_HINTS = Collections.unmodifiableMap(hints);
  }

  /**
   * Event kinds whose first additional-info entry carries a fail reason. fail logs one of these
   * two kinds with the reason text, and getFailReason reads it back.
   */
  private static List<WorkflowEventKind> EVENT_KINDS_WITH_FAIL_REASON = Collections.unmodifiableList(
          Arrays.asList(WorkflowEventKind.EVENT_FAIL_TASK, WorkflowEventKind.EVENT_JOIN_TASK_FAILED));

  /**
   * Name of the process input variable, looked up once; getEndProcessData and getStartProcessData
   * use it to pull the input object out of the stored process data.
   */
  private static final String IN = IvyScriptProcessVariables.IN.getVariableName();

  /**
   * Set only by the in-memory constructor and cleared in the post-commit step of
   * makePersistentInternal. Readers copy it into a local first, so the null check and the use see
   * the same value even if another thread clears the field in between.
   */
  private volatile Case transientCase;
  private final WorkflowManager manager;
  /**
   * Starts as memory CustomFields for an in-memory task; makePersistentInternal copies the values
   * into a database-backed TaskCustomFields and swaps the field after commit.
   */
  private ICustomFieldsInternal customFields;
  /**
   * Same life cycle as customFields: memory names and descriptions are copied to the database and
   * replaced once the creating transaction commits.
   */
  private INamesAndDescriptions namesAndDescriptions;
  /**
   * Minutes after the end timestamp during which shouldCacheProcessData still keeps data of a DONE
   * or READY_FOR_JOIN task.
   */
  private static final int CACHED_ENDED_TASK_DATA_MINIMUM = 5;
  private final String uuid;
  /**
   * Only the in-memory constructor sets this; it becomes the first current and original
   * responsible when the task is written. Loaded tasks keep null, so they add no responsible.
   */
  private final String responsibleSecurityMemberId;

  /**
   * Used through factory for tasks that already have a database row, so custom fields and names
   * are the database-backed kinds from the start and there is no in-memory case.
   */
  private Task(WorkflowManager manager, IPersistentObjectHandle<TaskData> dataHandle)
  {
    super(manager.getPersistencyService(), TaskData.class, dataHandle);
    this.manager = manager;
    customFields = new TaskCustomFields(this);
    namesAndDescriptions = new TaskNamesAndDescriptions(this);
    uuid = getData().getUUID();
    responsibleSecurityMemberId = null;
  }

  /**
   * Builds a task that exists only in memory inside its not yet persisted case. Its data sits in a
   * TransientObjectHandle until makePersistentInternal creates the row.
   */
  public Task(WorkflowManager manager,
          ISystemDatabasePersistencyService persistencyService,
          Case caze,
          TaskData transientTaskData,
          String responsibleSecurityMemberId)
  {
    super(persistencyService, TaskData.class,
          new TransientObjectHandle<>(persistencyService.getClassPersistencyService(TaskData.class), transientTaskData));
    this.transientCase = caze;
    this.manager = manager;
    this.customFields = new CustomFields(IMetaProvider.forTask(this));
    // The names need the workflow context, which getWorkflowContext finds through the application
    // id in the data, so the data handle must be set before this line.
    this.namesAndDescriptions = new MemoryNamesAndDescriptions(getWorkflowContext());
    this.uuid = getData().getUUID();
    this.responsibleSecurityMemberId = responsibleSecurityMemberId;
  }

  public static IPersistentClientObjectProvider<TaskData, Task> factory(WorkflowManager workflowManager)
  {
    // Provider used by the persistence layer to wrap each loaded TaskData handle in a Task bound
    // to the given manager.
    return handle -> new Task(workflowManager, handle);
  }

  @Override
  public long getId()
  {
    return (long)getKey();
  }

  @Override
  public String uuid()
  {
    return uuid;
  }

  @Override
  public Case getCase()
  {
    // Inside one transaction, a task that has its row, or has no in-memory case, looks its case up
    // by the case id in its data; a missing case raises PersistentObjectDeletedException instead
    // of returning null. Only an in-memory task that still holds its case gets that case object
    // directly.
    return tx().executeAndGet(tx ->
    {
      Case transCase = transientCase;
      // isPersistent(tx) is also true inside the transaction that created the row, so that
      // transaction already loads the case by id.
      if (isPersistent(tx) || transCase == null)
      {
        long caseId = getData(tx).getCaseId();
        Case caze = manager.findCase(caseId);
        if (caze == null)
        {
          throw new PersistentObjectDeletedException(CaseData.class, caseId);
        }
        return caze;
      }
      return transCase;
    });
  }

  @SuppressWarnings("unused")
  @Override
  @PermissionCheck("SESSION OWNS TaskReadState PERMISSION "
                   + "OR OWNS TaskReadState@SYSTEM PERMISSION")
  public TaskState getState()
  {
    return new Secure(this){}.exec(() -> getData().getState());
  }

  @Override
  public TaskBusinessState getBusinessState()
  {
    return getData().getBusinessState();
  }

  @Override
  public String getFailReason()
  {
    // Returns the first additional-info entry of the last event only when that event is a fail or
    // join-failed event. Once any later event is logged, such as a resume, the result becomes the
    // empty string even though the task did fail earlier.
    IWorkflowEvent lastFailedWorkflowEvent = getLastFailedWorkflowEvent();
    if ((lastFailedWorkflowEvent != null) && (lastFailedWorkflowEvent.getAdditionalInfo().size() != 0))
    {
      return lastFailedWorkflowEvent.getAdditionalInfo().get(0);
    }
    return "";
  }

  private IWorkflowEvent getLastFailedWorkflowEvent()
  {
    // getWorkflowEvents needs WorkflowEventReadAll, so a caller without that permission fails
    // here, and getFailReason with it.
    List<IWorkflowEvent> workflowEvents = getWorkflowEvents();
    if (workflowEvents.size() == 0)
    {
      return null;
    }
    // Only the newest event is looked at; older fail events are never searched for.
    IWorkflowEvent lastOne = workflowEvents.get(workflowEvents.size() - 1);
    if (EVENT_KINDS_WITH_FAIL_REASON.contains(lastOne.getEventKind()))
    {
      return lastOne;
    }
    return null;
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskReadRequestPath PERMISSION "
                   + "OR OWNS TaskReadRequestPath@SYSTEM PERMISSION")
  public String getRequestPath()
  {
    return new Secure(this){}.exec(() -> tx().executeAndGet(this::getRequestPath));
  }

  String getRequestPath(IPersistentTransaction tx)
  {
    TaskData data = getData(tx);
    // A suspended or delayed task is not at a user step yet, so its path comes from the TaskStart
    // element; every other state returns the path stored in the task data.
    if (data.getState() == TaskState.SUSPENDED || data.getState() == TaskState.DELAYED)
    {
      return getStartRequestPath(tx);
    }
    return data.getRequestPath();
  }

  private String getStartRequestPath(IPersistentTransaction tx)
  {
    return getStart(tx).getStartRequestPath(tx);
  }

  @SuppressWarnings("unused")
  @Override
  @PermissionCheck("SESSION OWNS TaskReadRequestPath PERMISSION "
                   + "OR OWNS TaskReadRequestPath@SYSTEM PERMISSION")
  public String getFullRequestPath()
  {
    return new Secure(this){}.exec(() -> tx().executeAndGet(this::getFullRequestPath));
  }

  String getFullRequestPath(IPersistentTransaction tx)
  {
    // Example: version name "v2" and request path "abc/start.ivp" give "v2/abc/start.ivp", which
    // startLinkUriBuilder places after "pro".
    return getProcessModelVersion().getVersionName() + "/" + getRequestPath(tx);
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskReadName PERMISSION "
                   + "OR OWNS TaskReadName@SYSTEM PERMISSION")
  public String getName()
  {
    return new Secure(this){}.exec(() -> names().current());
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskWriteName PERMISSION "
                   + "OR OWNS TaskWriteName@SYSTEM PERMISSION")
  public void setName(String nameTemplate)
  {
    // The argument is a template; expandAndSet expands it before storing, so the stored name may
    // differ from the text passed in.
    new Secure(this){}.exec(() -> names().expandAndSet(nameTemplate));
  }

  @Override
  public ILocalizedStringsInternal names()
  {
    return namesAndDescriptions.names();
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskWriteDescription PERMISSION "
                   + "OR OWNS TaskWriteDescription@SYSTEM PERMISSION")
  public void setDescription(String descriptionTemplate)
  {
    new Secure(this){}.exec(() -> descriptions().expandAndSet(descriptionTemplate));
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskReadDescription PERMISSION "
                   + "OR OWNS TaskReadDescription@SYSTEM PERMISSION")
  public String getDescription()
  {
    return new Secure(this){}.exec(() -> descriptions().current());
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

  @SuppressWarnings("unused")
  @Override
  @PermissionCheck("SESSION OWNS TaskReadPriority PERMISSION "
                   + "OR OWNS TaskReadPriority@SYSTEM PERMISSION")
  public WorkflowPriority getPriority()
  {
    // The anonymous Secure body is empty and split over lines only to keep the formatter from
    // reflowing it; the priority is read within one transaction.
    return new Secure(this)
    {
      // @formatter:off
    }.exec(() -> tx().executeAndGet(tx -> getData(tx).getPriority()));
    // @formatter:on
  }

  /**
   * Each call builds a new CurrentActivator view over this task, so nothing is cached between
   * calls; reads and writes go through the task data.
   */
  @Override
  public Activator activator()
  {
    return new CurrentActivator(this);
  }

  @Override
  public ResponsiblesImpl responsibles()
  {
    // A fresh view of the current responsibles on every call; original().responsibles() gives the
    // original kind.
    return new ResponsiblesImpl(this, ResponsibleKind.CURRENT);
  }

  @Override
  public ExpiryImpl expiry()
  {
    // Expiry settings view, used by updateTask to replace the expiry responsibles.
    return new ExpiryImpl(this);
  }

  public Original original()
  {
    // View of the values the task was created with, as opposed to what expiry or reassignment
    // later changed.
    return new Original(this);
  }

  @PermissionCheck("SESSION OWNS TaskReadActivator PERMISSION "
                   + "OR OWNS TaskReadActivator@SYSTEM PERMISSION")
  @Override
  public ISecurityMember getActivator()
  {
    return new Secure(this){}.exec(() -> activator().get());
  }

  @PermissionCheck("SESSION OWNS TaskReadDelayTimestamp PERMISSION "
                   + "OR OWNS TaskReadDelayTimestamp@SYSTEM PERMISSION")
  @Override
  public Date getDelayTimestamp()
  {
    return new Secure(this){}.exec(() -> getData().getDelayTimestamp());
  }

  @PermissionCheck("SESSION OWNS TaskReadExpiryTimestamp PERMISSION "
                   + "OR OWNS TaskReadExpiryTimestamp@SYSTEM PERMISSION")
  @Override
  public Date getExpiryTimestamp()
  {
    return new Secure(this){}.exec(() -> getData().getExpiryTimestamp());
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskReadWorkerUser PERMISSION "
                   + "OR OWNS TaskReadWorkerUser@SYSTEM PERMISSION")
  public IUser getWorkerUser()
  {
    // Worker resolves the worker id in the data to a user; the permission check wraps that lookup.
    return new Secure(this){}.exec(() -> new Worker(this).getUser());
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskDestroy PERMISSION OR OWNS TaskDestroy@SYSTEM PERMISSION")
  public void destroy()
  {
    // The transactional destroy(tx) below checks the state and updates the case when this was its
    // last active task.
    new Secure(this){}.exec(() -> tx().execute(this::destroy));
  }

  @Override
  public Activator expiryActivator()
  {
    return new ExpiryActivator(this);
  }

  @PermissionCheck("SESSION OWNS TaskReadExpiryActivator PERMISSION "
                   + "OR OWNS TaskReadExpiryActivator@SYSTEM PERMISSION")
  @Override
  public ISecurityMember getExpiryActivator()
  {
    return new Secure(this){}.exec(() -> expiryActivator().get());
  }

  /**
   * Writes without getAndLockData, so the case is not locked first; callers are expected to
   * already hold a suitable transaction.
   */
  public void setBusinessCaseId(IPersistentTransaction tx, long businessCaseId)
  {
    executeDataManipulator(tx, (trans, data) -> data.setBusinessCaseId(businessCaseId));
  }

  @PermissionCheck("SESSION OWNS TaskWriteDelayTimestamp PERMISSION "
                   + "OR OWNS TaskWriteDelayTimestamp@SYSTEM PERMISSION")
  @Override
  public void setDelayTimestamp(Date newDelayTimestamp)
  {
    new Secure(this){}.exec(() -> tx().execute(tx -> setDelayTimestamp(tx, newDelayTimestamp)));
  }

  /**
   * Logs the change with old and new timestamps as text, null written as the empty string.
   * endDelay then runs right away, so setting a null or past timestamp on a DELAYED task moves it
   * to SUSPENDED in the same transaction, while a future timestamp leaves it delayed.
   */
  void setDelayTimestamp(IPersistentTransaction tx, Date newDelayTimestamp)
  {
    TaskData data = getAndLockData(tx);
    workflowEvents().create(tx, data, WorkflowEventKind.EVENT_CHANGE_TASK_DELAY_TIMESTAMP,
                            Objects.toString(data.getDelayTimestamp(), ""),
                            Objects.toString(newDelayTimestamp, ""));
    data = data.setDelayTimestamp(newDelayTimestamp);
    writeData(data);
    endDelay(tx);
  }

  @PermissionCheck("SESSION OWNS TaskWriteExpiryTimestamp PERMISSION "
                   + "OR OWNS TaskWriteExpiryTimestamp@SYSTEM PERMISSION")
  @Override
  public void setExpiryTimestamp(Date newExpiryTimestamp)
  {
    new Secure(this){}.exec(() -> tx().execute(tx -> setExpiryTimestamp(tx, newExpiryTimestamp)));
  }

  /**
   * Same pattern as setDelayTimestamp, but expire follows, so a timestamp already in the past can
   * put the task into its expired handling in this same transaction.
   */
  void setExpiryTimestamp(IPersistentTransaction tx, Date newExpiryTimestamp)
  {
    TaskData data = getAndLockData(tx);
    workflowEvents().create(tx, data, WorkflowEventKind.EVENT_CHANGE_TASK_TIMEOUT_TIMESTAMP,
                            Objects.toString(data.getExpiryTimestamp(), ""),
                            Objects.toString(newExpiryTimestamp, ""));
    data = data.setExpiryTimestamp(newExpiryTimestamp);
    writeData(data);
    expire(tx);
  }

  @Override
  public Date getStartTimestamp()
  {
    return getData().getStartTimestamp();
  }

  @Override
  public Date getEndTimestamp()
  {
    return getData().getEndTimestamp();
  }

  @Override
  public Date getModifiedTimestamp()
  {
    return getData().getModifiedTimestamp();
  }

  @Override
  public BusinessDuration getBusinessRuntime()
  {
    // Null until calculateEndTimes has stored a value when the task ends or waits for a join.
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
    // Null until calculateWorkingTime first adds time, which happens when the task is parked,
    // ended or waits for a join.
    Long durationInSeconds = getData().getWorkingTime();
    if (durationInSeconds == null)
    {
      return null;
    }
    return new Duration(durationInSeconds);
  }

  @Override
  public WorkflowProcessModelVersion getProcessModelVersion()
  {
    return tx().executeAndGet(this::getProcessModelVersion);
  }

  /**
   * Uses getAndLockData, so this read also takes the case and task locks for the rest of the
   * transaction.
   */
  public boolean isActive(IPersistentTransaction tx)
  {
    return getAndLockData(tx).getState().isActive();
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskReadActivatorName PERMISSION "
                   + "OR OWNS TaskReadActivatorName@SYSTEM PERMISSION")
  public String getActivatorName()
  {
    return new Secure(this){}.exec(() -> activator().name());
  }

  @Override
  public IApplication getApplication()
  {
    // Null when the application id in the data no longer matches any application.
    return IApplicationRepository.instance().findById(getData().getApplicationId()).orElse(null);
  }

  @Override
  public ICustomFieldsInternal customFields()
  {
    return customFields;
  }

  @Override
  public TaskEnd getEnd()
  {
    // Null until the task has been ended or has waited for a join, because only then is a task end
    // id stored.
    Long taskEndId = getData().getTaskEndId();
    if (taskEndId == null)
    {
      return null;
    }
    return manager.findTaskEnd(taskEndId);
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskSwitchEventRead PERMISSION "
                   + "OR OWNS TaskSwitchEventRead@SYSTEM PERMISSION")
  public TaskSwitchEvent getEndSwitchEvent()
  {
    return new Secure(this){}.exec(() ->
    {
      Long endTaskSwitchEventId = getData().getEndTaskSwitchEventId();
      if (endTaskSwitchEventId == null)
      {
        return null;
      }
      return manager.findTaskSwitchEvent(endTaskSwitchEventId);
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskReadOwnCaseTasks PERMISSION "
                   + "OR OWNS TaskRead PERMISSION OR OWNS TaskRead@SYSTEM PERMISSION")
  public Task getExpiredCreatorTask()
  {
    return new Secure(this){}.exec(() ->
    {
      Long taskId = getData().getExpiredCreatorTaskId();
      if (taskId != null)
      {
        return manager.findTask(taskId);
      }
      return null;
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskReadExpiryActivatorName PERMISSION "
                   + "OR OWNS TaskReadExpiryActivatorName@SYSTEM PERMISSION")
  public String getExpiryActivatorName()
  {
    return new Secure(this){}.exec(() -> expiryActivator().name());
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskReadExpiryTaskStartElementPid PERMISSION "
                   + "OR OWNS TaskReadExpiryTaskStartElementPid@SYSTEM PERMISSION")
  public String getExpiryTaskStartElementPid()
  {
    return new Secure(this){}.exec(() ->
      getData().getExpiryTaskStartElementPid()
    );
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskWriteCategory PERMISSION "
                   + "OR OWNS TaskWriteCategory@SYSTEM PERMISSION")
  public void setCategoryPath(String categoryPath)
  {
    // Parses the text into a CategoryPath; the private overload then normalises it through
    // Case.cleanUpCategoryPath, which is given "Task" and this id, and stores the result under
    // lock.
    new Secure(this){}.exec(() -> setCategoryPath(CategoryPath.of(categoryPath)));
  }

  private void setCategoryPath(CategoryPath categoryPath)
  {
    lockAndExecuteDataManipulator((trans, data) -> data.setCategory(cleanUpCategoryPath(categoryPath)));
  }

  private String cleanUpCategoryPath(CategoryPath categoryPath)
  {
    return Case.cleanUpCategoryPath(categoryPath, "Task", getId());
  }

  @Override
  public String getCategoryPath()
  {
    // Read under Sudo, so no permission is needed for the category path, unlike most other getters
    // here.
    return Sudo.get(() -> getData().getCategory());
  }

  @Override
  public Category getCategory()
  {
    return Sudo.get(() ->
    {
      // The localized category texts come from the "/Categories" entries of this task's process
      // model version.
      CategoryPath categoryPath = CategoryPath.of(getCategoryPath());
      ILocalizedTextResolver localizedTextResolver = ILocalizedTextResolver.createFor("/Categories", getProcessModelVersion());
      return Category.createFor(categoryPath, localizedTextResolver);
    });
  }

  @Override
  public IActivator originalActivator()
  {
    return new OriginalActivator(this);
  }

  @PermissionCheck("SESSION OWNS TaskReadOriginalActivator PERMISSION "
                   + "OR OWNS TaskReadOriginalActivator@SYSTEM PERMISSION")
  @Override
  public ISecurityMember getOriginalActivator()
  {
    return new Secure(this){}.exec(() -> originalActivator().get());
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskReadOriginalActivatorName PERMISSION "
                   + "OR OWNS TaskReadOriginalActivatorName@SYSTEM PERMISSION")
  public String getOriginalActivatorName()
  {
    return new Secure(this){}.exec(() -> originalActivator().name());
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public IProcessData getInternalProcessData()
  {
    // Data comes from the current session's process data cache, not straight from the task row, so
    // it reflects the running session's state.
    return new Secure(this){}.exec(() -> tx().executeAndGet(tx -> SessionProcessDataCache.current().getCurrentProcessData(tx, this)));
  }

  @SuppressWarnings("unused")
  @Override
  public WorkflowContext getWorkflowContext()
  {
    // Run as Sudo because getApplication and the manager lookup must work for any caller,
    // including the constructors.
    return Sudo.get(() -> manager.getWorkflowContext(getApplication()));
  }

  @PermissionCheck("SESSION IS SYSTEM")
  @Override
  public IProcessData getInternalProcessElementProcessData(String processElementId)
  {
    return new Secure(this){}.exec(() -> tx().executeAndGet(tx -> SessionProcessDataCache.current()
            .getProcessElementProcessData(tx, this, processElementId)));
  }

  @SuppressWarnings("unused")
  @Override
  public IProcessModel getProcessModel()
  {
    // Looked up by the process model id stored in the data, without a permission check.
    return manager.getApplicationConfigurationManager().getProcessModel(getData().getProcessModelId());
  }

  @Override
  public TaskStart getStart()
  {
    return tx().executeAndGet(this::getStart);
  }
  
  public TaskStart getStart(IPersistentTransaction tx)
  {
    // The start element is found by id in the given transaction; getStartRequestPath relies on it
    // for suspended and delayed tasks.
    long taskStartId = getData(tx).getTaskStartId();
    return manager.findTaskStart(tx, taskStartId);
  }
  
  @Override
  @PermissionCheck("SESSION OWNS TaskSwitchEventRead PERMISSION "
                   + "OR OWNS TaskSwitchEventRead@SYSTEM PERMISSION")
  public TaskSwitchEvent getStartSwitchEvent()
  {
    return new Secure(this){}.exec(() -> tx().executeAndGet(this::getStartSwitchEvent));
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskReadWorkerUserName PERMISSION "
                   + "OR OWNS TaskReadWorkerUserName@SYSTEM PERMISSION")
  public String getWorkerUserName()
  {
    return new Secure(this){}.exec(() -> new Worker(this).getUserName());
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskReadIsExpiry PERMISSION "
                   + "OR OWNS TaskReadIsExpiry@SYSTEM PERMISSION")
  public boolean isExpired()
  {
    return new Secure(this){}.exec(() -> tx().executeAndGet(this::isExpired));
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskReadIsExpiry PERMISSION "
                   + "OR OWNS TaskReadIsExpiry@SYSTEM PERMISSION")
  public boolean isExpiryTask()
  {
    // True only for a task created by the expiry of another task, since only then is the creator
    // task id set.
    return new Secure(this){}.exec(() -> getData().getExpiredCreatorTaskId() != null);
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskReset PERMISSION "
          + "OR OWNS TaskReset@SYSTEM PERMISSION")
  public void reset()
  {
    // TaskResetter does the work within one transaction started here.
    new Secure(this){}.exec(() -> tx().execute(tx -> new TaskResetter(tx, this).reset()));
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskWriteExpiryActivator PERMISSION "
                   + "OR OWNS TaskWriteExpiryActivator@SYSTEM PERMISSION")
  public void setExpiryActivator(ISecurityMember expiryActivator)
  {
    new Secure(this){}.exec(() -> expiryActivator().set(expiryActivator));
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskWriteOriginalActivator PERMISSION "
                   + "OR OWNS TaskWriteOriginalActivator@SYSTEM PERMISSION")
  public void setOriginalActivator(ISecurityMember activator)
  {
    new Secure(this){}.exec(() -> originalActivator().set(activator));
  }

  @Override
  public Notes notes()
  {
    return new TaskNotes(manager, this);
  }

  public void makePersistent()
  {
    // A no-op for a task that already has its row. For an in-memory task, the persisting is handed
    // to its in-memory case.
    tx().execute(this::makePersistent);
  }

  public void makePersistent(IPersistentTransaction tx)
  {
    if (isPersistent(tx))
    {
      return;
    }
    // The case is expected to persist its tasks in turn, which leads to makePersistentInternal for
    // this task.
    transientCase.makePersistent(tx);
  }

  /**
   * Writes the row for an in-memory task. The start switch event id goes into the data first; then
   * the row is created, the first responsible is added as current and original without events, and
   * the in-memory handle is pointed at the uncommitted row so that isPersistent(tx) becomes true
   * in this transaction. Custom fields and names are then copied to the database, and the create
   * event uses the start timestamp.
   */
  public void makePersistentInternal(IPersistentTransaction tx, ITaskSwitchEvent taskSwitchEvent)
  {
    IPersistentObjectHandle<TaskData> transientHandle = getDataHandle();
    // The handle is read before this check so that the cast further down works on the same handle
    // the check saw.
    if (isPersistent(tx))
    {
      return;
    }
    TaskData data = getData(tx);
    data = data.setStartTaskSwitchEventId(taskSwitchEvent.getId());
    IPersistentObjectHandle<TaskData> handle = getClassPersistencyService().create(tx, data);
    if(responsibleSecurityMemberId != null)
    {
      responsibles().add(tx, responsibleSecurityMemberId, ResponsiblesImpl.WriteEvent.NO);
      original().responsibles().add(tx, responsibleSecurityMemberId, ResponsiblesImpl.WriteEvent.NO);
    }
    ((TransientObjectHandle<TaskData>)transientHandle).setUncommitedDataHandle(tx, handle);
    TaskCustomFields taskCustomFields = new TaskCustomFields(this);
    taskCustomFields.copyFrom(tx, customFields);
    TaskNamesAndDescriptions taskNamesAndDescriptions = new TaskNamesAndDescriptions(this);
    taskNamesAndDescriptions.copyFrom(tx, this.namesAndDescriptions);
    workflowEvents().create(tx, data, data.getStartTimestamp(), WorkflowEventKind.EVENT_CREATE_FIRST_TASK_OF_CASE);
    // Swapping the handle and dropping the memory objects waits for the commit; until then other
    // transactions still see the in-memory task, and after a rollback the task stays in memory.
    tx.executeCommand(new PersistentTransactionCommand()
    {
      @Override
      public void postCommit()
      {
        Task.this.setDataHandle(handle);
        Task.this.transientCase = null;
        Task.this.customFields = taskCustomFields;
        Task.this.namesAndDescriptions = taskNamesAndDescriptions;
      }
    });
  }

  @Override
  public void writeData(IPersistentTransaction tx, TaskData data)
  {
    // Every write stamps a new modified time and also refreshes the case's modified time. A row
    // that exists, or exists in this transaction, is written through the superclass. An in-memory
    // handle gets the new data through a transaction command, and the transaction is told the
    // object changed.
    IPersistentObjectHandle<TaskData> dataHandle = getDataHandle();
    TaskData newData = data.setModifiedTimestamp(Now.asDate("task.modified"));
    updateParentModifiedTimestamp(tx, newData);
    if (isPersistent(tx, dataHandle))
    {
      super.writeData(tx, newData);
    }
    else
    {
      tx.executeCommand(new SetDataToTransientObjectHandle<>((TransientObjectHandle<TaskData>)dataHandle,
              newData));
      ((AbstractPersistentTransaction)tx).setModifiedObject(getClassPersistencyService(),
              newData);
    }
  }

  /**
   * Locks and writes the data back unchanged; the only effect is the new modified timestamps that
   * writeData sets on the task and its case.
   */
  public void updateModifiedTimestamp(IPersistentTransaction tx)
  {
    TaskData data = getAndLockData(tx);
    writeData(data);
  }

  private void updateParentModifiedTimestamp(IPersistentTransaction tx, TaskData data)
  {
    // Uses the data passed in rather than rereading it, so the case id comes from the copy that is
    // being written.
    getCase(tx, data).updateModifiedTimestamp(tx);
  }

  boolean isPersistent(IPersistentTransaction tx)
  {
    return isPersistent(tx, getDataHandle());
  }

  /**
   * An in-memory handle counts as persistent only in the transaction that created its uncommitted
   * row, and any other handle counts as persistent. Example: in the transaction that ran
   * makePersistentInternal this returns true; another transaction sees false until the handle is
   * swapped after commit.
   */
  private boolean isPersistent(IPersistentTransaction tx, IPersistentObjectHandle<TaskData> dataHandle)
  {
    if(dataHandle instanceof TransientObjectHandle &&
            !((TransientObjectHandle<TaskData>)dataHandle).isUncommitedCreatorTransaction(tx))
    {
      return false;
    }
    return true;
  }

  /**
   * Checks in this order: the process model version must be active or an exception is thrown;
   * canResumeWithRequestPath must succeed; a suspended task needs the session to belong to one of
   * its responsibles; a parked task needs the session to be its worker user; any other state is
   * rejected. After resumeTask, the cache reads data from the start switch event, except for a
   * parked task resumed on a path other than its start path.
   */
  public ResumeTaskResult resume(IPersistentTransaction tx, WorkflowSession workflowSession, String requestPath)
  {
    if(getProcessModelVersion(tx).getInheritedActivityState() != ActivityState.ACTIVE)
    {
      throw new IllegalStateException("Cannot resume task on a process model version that is not active");
    }
    ResumeTaskResult canResumeWithRequestPath = canResumeWithRequestPath(tx, requestPath);
    if(!canResumeWithRequestPath.wasSuccessful())
    {
      return canResumeWithRequestPath;
    }
    TaskData data = getAndLockData(tx);
    boolean useStartData = true;
    TaskState state = data.getState();
    if(state == TaskState.SUSPENDED)
    {
      if(responsibles().all().stream().noneMatch(r -> r.get().isMember(workflowSession)))
      {
        return ResumeTaskResult.wrongUser(this, state);
      }
    }
    else if(state == TaskState.PARKED)
    {
      if(!isWorkerUser(data, workflowSession))
      {
        return ResumeTaskResult.wrongUser(this, state);
      }
      // A parked task keeps the process data written by park; it restarts from the start data only
      // when the requested path is the start path.
      useStartData = isStartRequestPath(tx, requestPath);
    }
    else
    {
      return ResumeTaskResult.wrongState(this, state);
    }
    resumeTask(tx, workflowSession, data);
    if(useStartData)
    {
      SessionProcessDataCache.getOrCreate(workflowSession).setReadProcessDataFromStartSwitchEvent(this);
    }
    return ResumeTaskResult.success(this, state);
  }

  private boolean isStartRequestPath(IPersistentTransaction tx, String requestPath)
  {
    return Objects.equals(getStartRequestPath(tx), requestPath);
  }

  private void resumeTask(IPersistentTransaction tx, WorkflowSession workflowSession, TaskData data)
  {
    // Within a running case the task becomes RESUMED; otherwise it becomes CREATED.
    if(getCase(tx, data).getState() == CaseState.RUNNING)
    {
      data = TaskStateSetter.set(data, TaskState.RESUMED);
    }
    else
    {
      data = TaskStateSetter.set(data, TaskState.CREATED);
    }
    data = data.setNumberOfResumes(data.getNumberOfResumes()+1);
    data = data.setWorkerId(workflowSession.getSessionUser().getSecurityMemberId());
    data = data.setWorkerSessionId(workflowSession.getIdentifier());
    // The event carries the activator name as it was before this resume.
    workflowEvents().create(tx, workflowSession, data, WorkflowEventKind.EVENT_RESUME_TASK, activator().name());
    // The session records the task as being worked on; calculateWorkingTime later reads the resume
    // time from this record.
    workflowSession.addWorkingTask(tx, this);
    writeData(tx, data);
  }

  public WorkflowEvents workflowEvents()
  {
    // Goes through getCase(), which runs its own lookup, so it can be called from inside or
    // outside a transaction.
    return getCase().workflowEvents();
  }

  private Case getCase(IPersistentTransaction tx, TaskData data)
  {
    Case transCase = transientCase;
    if (transCase == null || isPersistent(tx))
    {
      long caseId = data.getCaseId();
      // Unlike getCase(), this looks the case up with CaseFinder in the transaction passed in, so
      // a case created in that transaction is found too.
      Case caze = new CaseFinder(getWorkflowContext()).find(tx, caseId);
      if (caze == null)
      {
        throw new PersistentObjectDeletedException(CaseData.class, caseId);
      }
      return caze;
    }
    return transCase;
  }

  private boolean isWorkerUser(TaskData data, WorkflowSession session)
  {
    // False when no worker is stored or the stored security member no longer exists; otherwise
    // session membership decides.
    String userId = data.getWorkerId();
    if(userId != null)
    {
      ISecurityMember user = manager.getSecurityManager().securityMembers().findById(userId);
      if(user != null)
      {
        return user.isMember(session);
      }
    }
    return false;
  }

  /**
   * Moves a CREATED or RESUMED task to READY_FOR_JOIN. Only the session that resumed it may do so;
   * the join path's task end is stored, end times and working time are computed, the worker
   * session is cleared and the worker user set. It is then persisted if still in memory, removed
   * from the session's working tasks, logged with the element id and join request path, and its
   * current process data is written.
   */
  void waitForJoin(IPersistentTransaction tx, WorkflowSession session, TaskElement taskElement, JoinTaskOptions options)
  {
    API.checkParameterNotNull(options, "options");
    TaskData data = getAndLockData(tx);
    API.checkObjectState(data.getState(), "Task", WRONG_TASK_STATE_HINTS, TaskState.CREATED, TaskState.RESUMED);
    // Compared as int values; a task resumed by another session is rejected here before any data
    // changes.
    if(session.getIdentifier() != data.getWorkerSessionId().intValue())
    {
      throw new IllegalStateException("Task cannot be joined because it was not resumed by the current session");
    }
    // The end for the options' join path id is created on first use, so later joins on the same
    // path share one TaskEnd.
    TaskEnd taskEnd = taskElement.getOrCreateTaskEnd(tx, options.joinPathId());
    data = data.setTaskEndId(taskEnd.getId());
    data = calculateEndTimes(data);
    data = calculateWorkingTime(tx, session, data);
    data = TaskStateSetter.set(data, TaskState.READY_FOR_JOIN);
    data = data.setWorkerSessionId(null);
    data = setWorkerUser(session, data);
    writeData(tx, data);
    makePersistent(tx);
    session.removeWorkingTask(tx, this);
    workflowEvents().create(tx,
            data,
            WorkflowEventKind.EVENT_WAIT_FOR_JOIN_TASK,
            taskElement.getProcessElementId(),
            taskEnd.getJoinRequestPath());
    SessionProcessDataCache.getOrCreate(session).writeCurrentProcessData(tx, this, false);
  }

  /**
   * True only when the task has a task end and that end's element has the given process element
   * id; the data is locked as a side effect.
   */
  boolean isWaitingOrJoiningOnTaskElement(IPersistentTransaction tx, String joinTaskElementProcessElementId)
  {
    TaskData data = getAndLockData(tx);
    TaskElement taskElement = getEndTaskElement(tx, data);
    if (taskElement == null)
    {
      return false;
    }
    return taskElement.getProcessElementId().equals(joinTaskElementProcessElementId);
  }

  private TaskElement getEndTaskElement(IPersistentTransaction tx, TaskData data)
  {
    TaskEnd taskEnd = getEnd(tx, data);
    // can be null if the task was not joined yet
    if (taskEnd == null)
    {
      return null;
    }
    return taskEnd.getTaskElement(tx);
  }

  /**
   * Marks a task as being joined and sets a failed timeout; if the task is still JOINING when
   * endFailed runs, it moves to JOIN_FAILED with a new retry time.
   */
  void joining(IPersistentTransaction tx)
  {
    TaskData data = getAndLockData(tx);
    data = TaskStateSetter.set(data, TaskState.JOINING);
    // joining times out after 10 minutes
    data = data.setFailedTimeoutTimestamp(new Date(Now.asDate("task.failed").getTime() + 600000L));
    writeData(tx, data);
    workflowEvents().create(tx, data, WorkflowEventKind.EVENT_JOINING_TASK);
  }

  /**
   * Finishes a join: only a JOINING task is accepted. It becomes DONE, its failed timeout is
   * cleared, the end switch event is stored, its cached process data is dropped, and a joined
   * event and a finish event are logged in that order. The result carries the join path id of the
   * task end from waitForJoin and the worker user.
   */
  public ResponsibleResolver.Self endJoiningTask(
          IPersistentTransaction tx, WorkflowSession workflowSession, ITaskSwitchEvent taskSwitchEvent)
  {
    TaskData data = getAndLockData(tx);
    API.checkObjectState(data.getState(), "Task", WRONG_TASK_STATE_HINTS, TaskState.JOINING);
    data = TaskStateSetter.set(data, TaskState.DONE);
    data = data.setFailedTimeoutTimestamp(null);
    data = data.setEndTaskSwitchEventId(taskSwitchEvent.getId());
    writeData(tx, data);
    SessionProcessDataCache.get(workflowSession)
            .ifPresent(cache -> cache.removeProcessDataFromCache(tx, this));
    workflowEvents().create(tx, data, WorkflowEventKind.EVENT_JOINED_TASK);
    workflowEvents().create(tx, data, WorkflowEventKind.EVENT_FINISH_TASK);
    return new ResponsibleResolver.Self(getEnd(tx, data).getJoinPathId(), getWorkerUser(data));
  }

  private IUser getWorkerUser(TaskData data)
  {
    if(data.getWorkerId() != null)
    {
      // The stored worker is cast to IUser, so a worker id is expected to name a user, not a role.
      return (IUser) manager.getSecurityManager().securityMembers().findById(data.getWorkerId());
    }
    return null;
  }

  private TaskEnd getEnd(IPersistentTransaction tx, TaskData data)
  {
    if (data.getTaskEndId() != null)
    {
      return manager.findTaskEnd(tx,data.getTaskEndId());
    }
    return null;
  }

  public TaskElement getEndTaskElement(IPersistentTransaction tx)
  {
    // Reads the data without locking, unlike isWaitingOrJoiningOnTaskElement.
    return getEndTaskElement(tx, getData(tx));
  }

  void park(WorkflowSession session)
  {
    tx().execute(tx -> park(tx, session));
  }

  /**
   * Parks a working or suspended task for its current user. A session without a user is rejected.
   * Working time up to now is added, the session link is cleared and the parking user is stored as
   * worker, so resume later accepts only that user. The task is persisted if still in memory, and
   * its current process data is written for the next resume.
   */
  void park(IPersistentTransaction tx, WorkflowSession workflowSession)
  {
    TaskData data = getAndLockData(tx);
    API.checkObjectState(data.getState(), "Task", TaskState.WORKING_OR_SUSPENDED_STATES);
    if(workflowSession.getSessionUser() == null)
    {
      throw new IllegalStateException("Unknown session users cannot park tasks");
    }
    data = TaskStateSetter.set(data, TaskState.PARKED);
    data = calculateWorkingTime(tx, workflowSession, data);
    data = data.setWorkerSessionId(null);
    data = data.setWorkerId(workflowSession.getSessionUser().getSecurityMemberId());
    writeData(tx, data);
    workflowSession.removeWorkingTask(tx, this);
    makePersistent(tx);
    workflowEvents().create(tx, data, WorkflowEventKind.EVENT_PARK_TASK);
    SessionProcessDataCache.getOrCreate(workflowSession).writeCurrentProcessData(tx, this, true);
  }

  void end(WorkflowSession workflowSession, WorkflowProcessElement element)
  {
    // Runs with retry, so the transactional end may run more than once; it relocks and rereads the
    // data on each attempt.
    tx().executeWithRetry(tx -> end(tx, workflowSession, element));
  }

  /**
   * Ends a working task. The list of active tasks is taken before the state changes, so it still
   * holds this task; removing this task and finding the list empty means it was the last one and
   * the case changes state. Example: with this task and one other active, one remains and the case
   * is left as it is.
   */
  void end(IPersistentTransaction tx, WorkflowSession session, WorkflowProcessElement element)
  {
    TaskData data = getAndLockData(tx);
    API.checkObjectState(data.getState(), "Task", WRONG_TASK_STATE_HINTS, TaskState.WORKING_STATES.toArray(new TaskState[0]));
    Case caze = getCase(tx, data);
    ArrayList<ITask> activeTasks = new ArrayList<>(caze.tasks().ownActive(tx));
    if (isPersistent(tx))
    {
      // Only a task with a row writes its process data to the session cache at the end.
      SessionProcessDataCache.getOrCreate(session).writeCurrentProcessData(tx, this, true);
    }
    data = calculateEndTimes(data);
    data = calculateWorkingTime(tx, session, data);
    data = TaskStateSetter.set(data, TaskState.DONE);
    data = data.setWorkerSessionId(null);
    // A task still in memory gets no task end, end switch event, worker user or finish event; only
    // its state, times and session link change.
    if (isPersistent(tx)) // updateOrCreateTaskElement creates the TaskElement as a side effect, so only call it when needed
    {
      TaskElement taskElement = caze.getProcessModelVersion().updateOrCreateTaskElement(tx, element, TaskElementKind.PROCESS_END, 1);
      TaskEnd taskEnd = taskElement.getOrCreateTaskEnd(tx, null);
      // The switch event time is taken from the system clock here, while the end time above comes
      // from Now.
      TaskSwitchEvent endTaskSwitchEvent = caze.createTaskSwitchEvent(tx, taskElement, new Date());
      data = data.setTaskEndId(taskEnd.getId());
      data = data.setEndTaskSwitchEventId(endTaskSwitchEvent.getId());
      data = setWorkerUser(session, data);
      workflowEvents().create(tx, data, WorkflowEventKind.EVENT_FINISH_TASK);
    }
    writeData(tx, data);

    activeTasks.remove(this);
    if (activeTasks.isEmpty())
    {
      // Called after writeData so that the case sees this task as DONE.
      caze.changeStateAfterChildIsDone(tx);
    }
    session.removeWorkingTask(tx, this);
  }

  /**
   * Sets the end time to Now and stores the business runtime from the start timestamp to that end,
   * measured with this task's business calendar.
   */
  private TaskData calculateEndTimes(TaskData data)
  {
    Date endTimestamp = Now.asDate("task.end");
    data = data.setEndTimestamp(endTimestamp);
    BusinessDuration businessDuration =
            BusinessRuntimeCalculator.compute(getBusinessCalendar(), data.getStartTimestamp(), endTimestamp);
    return data.setBusinessRuntime(businessDuration.toNumber());
  }

  /**
   * Adds the time since the last resume to the stored working time and to the case. The resume
   * time comes from the session's working-task record, or the start timestamp if the session has
   * none; both ends are rounded to whole seconds. Example: resumed 10:00:00.4 becomes 10:00:00,
   * now 10:05:30.6 becomes 10:05:31, so 331 is added; a stored 120 becomes 451, and null counts as
   * 0.
   */
  private TaskData calculateWorkingTime(IPersistentTransaction tx, WorkflowSession workflowSession, TaskData data)
  {
    Date resumeTimestamp = workflowSession.getWorkingTaskInfo(getId())
            .map(WorkflowSession.WorkingTaskInfo::resumeTime)
            .orElse(data.getStartTimestamp());

    resumeTimestamp = DateUtils.round(resumeTimestamp, Calendar.SECOND);
    Date currentTime = DateUtils.round(Now.asDate("task.working"), Calendar.SECOND);

    Duration duration = new DateTime(currentTime).minus(new DateTime(resumeTimestamp));
    long durationInSeconds = duration.toNumber();

    Long workingTimeInSeconds = data.getWorkingTime();
    if (workingTimeInSeconds == null)
    {
      workingTimeInSeconds = 0L;
    }
    workingTimeInSeconds += durationInSeconds;
    data = data.setWorkingTime(workingTimeInSeconds);

    // The case gets the same added amount, not the task's new total.
    updateWorkingTimeOfCase(tx, durationInSeconds);

    return data;
  }

  void updateWorkingTimeOfCase(IPersistentTransaction tx, long durationInSeconds)
  {
    Case caseOfTask = getCase(tx);
    caseOfTask.updateWorkingTime(tx, durationInSeconds);
  }

  private TaskData setWorkerUser(WorkflowSession workflowSession, TaskData data)
  {
    // An anonymous session clears the worker instead of leaving a stale one.
    if(workflowSession.getSessionUser() != null)
    {
      return data.setWorkerId(workflowSession.getSessionUser().getSecurityMemberId());
    }
    else
    {
      return data.setWorkerId(null);
    }
  }

  @Override
  public boolean isPersistent()
  {
    // Run as Sudo in its own transaction; true once the row exists and is committed, or inside the
    // creating transaction.
    return Sudo.get(() -> tx().executeAndGet(this::isPersistent));
  }

  public Case getCase(IPersistentTransaction tx)
  {
    TaskData data = getData(tx);
    return getCase(tx, data);
  }

  @PermissionCheck("SESSION OWNS TaskSwitchEventRead PERMISSION "
          + "OR OWNS TaskSwitchEventRead@SYSTEM PERMISSION")
  public TaskSwitchEvent getStartSwitchEvent(IPersistentTransaction tx)
  {
    return new Secure(this){}.exec(() -> {
      // Stored start switch event id, set by makePersistentInternal for in-memory tasks; read
      // under the TaskSwitchEventRead check.
      long startTaskSwitchEventId = getData(tx).getStartTaskSwitchEventId();
      return manager.findTaskSwitchEvent(tx, startTaskSwitchEventId);
    });
  }

  public WorkflowProcessModelVersion getProcessModelVersion(IPersistentTransaction tx)
  {
    // The version is taken from the case, not from the task data.
    return getCase(tx).getProcessModelVersion();
  }

  @PermissionCheck("SESSION OWNS TaskReadExpiryPriority PERMISSION "
          + "OR OWNS TaskReadExpiryPriority@SYSTEM PERMISSION")
  @Override
  public WorkflowPriority getExpiryPriority()
  {
    // The empty anonymous Secure body is laid out over lines only for the formatter.
    return new Secure(this) {
      //@formatter:off
    }.exec(() -> tx().executeAndGet(this::getExpiryPriority));
    //@formatter:on
  }

  private WorkflowPriority getExpiryPriority(IPersistentTransaction tx)
  {
    return getData(tx).getExpiryPriority();
  }

  @PermissionCheck("SESSION OWNS TaskReadOriginalPriority PERMISSION "
          + "OR OWNS TaskReadOriginalPriority@SYSTEM PERMISSION")
  @Override
  public WorkflowPriority getOriginalPriority()
  {
    return new Secure(this) {
      //@formatter:off
    }.exec(() -> tx().executeAndGet(this::getOriginalPriority));
    //@formatter:on
  }

  private WorkflowPriority getOriginalPriority(IPersistentTransaction tx)
  {
    return getData(tx).getOriginalPriority();
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskWriteExpiryPriority PERMISSION "
          + "OR OWNS TaskWriteExpiryPriority@SYSTEM PERMISSION")
  public void setExpiryPriority(WorkflowPriority expiryPriority)
  {
    new Secure(this){}.exec(() -> tx().execute(tx -> setExpiryPriority(tx, expiryPriority)));
  }

  /**
   * Always stores the expiry priority. If the task has already expired, the current priority is
   * changed too, because expiry priority is the one in effect. A null priority is rejected before
   * any lock is taken.
   */
  void setExpiryPriority(IPersistentTransaction tx, WorkflowPriority expiryPriority)
  {
    API.checkParameterNotNull(expiryPriority, "expiryPriority");

    lockAndExecuteDataManipulator(tx, (trans, data) ->
    {
      TaskData taskData = data;
      if(taskData.getIsExpired())
      {
        taskData = taskData.setPriority(expiryPriority);
      }
      return taskData.setExpiryPriority(expiryPriority);
    });
  }

  @PermissionCheck("SESSION OWNS TaskWriteOriginalPriority PERMISSION "
          + "OR OWNS TaskWriteOriginalPriority@SYSTEM PERMISSION")
  @Override
  public void setOriginalPriority(WorkflowPriority originalPriority)
  {
    new Secure(this){}.exec(() -> tx().execute(tx -> setOriginalPriority(tx, originalPriority)));
  }

  /**
   * Mirror of setExpiryPriority: the current priority follows the original priority only while the
   * task has not expired.
   */
  void setOriginalPriority(IPersistentTransaction tx, WorkflowPriority originalPriority)
  {
    API.checkParameterNotNull(originalPriority, "originalPriority");

    lockAndExecuteDataManipulator(tx, (trans, data) ->
    {
      TaskData taskData = data;
      if(!taskData.getIsExpired())
      {
        taskData = taskData.setPriority(originalPriority);
      }
      return taskData.setOriginalPriority(originalPriority);
    });
  }

  void expire()
  {
    tx().execute(this::expire);
  }

  void expire(IPersistentTransaction tx)
  {
    // TaskExpiry decides from the expiry timestamp whether anything happens; setExpiryTimestamp
    // calls this right after writing a new timestamp.
    new TaskExpiry(tx, this).expire();
  }

  /**
   * Sets SUSPENDED and clears the worker without checking the current state and without logging an
   * event.
   */
  void suspend(IPersistentTransaction tx)
  {
    TaskData data = getAndLockData(tx);
    data = TaskStateSetter.set(data, TaskState.SUSPENDED);
    data = data.setWorkerId(null);
    writeData(tx, data);
  }

  private void cancelIntermediateEvent(IPersistentTransaction tx)
  {
    IntermediateEvent event = getIntermediateEvent(tx);
    if (event != null)
    {
      event.cancel(tx);
    }
  }

  /**
   * Looks up an intermediate event whose task id column equals this id and returns one match, or
   * null when none matches.
   */
  private IntermediateEvent getIntermediateEvent(IPersistentTransaction tx)
  {
    return manager.getIntermediateEvents()
            .find(tx)
            .withFilter(DbIntermediateEventData.COLUMN_TASK_ID, this.getId())
            .any();
  }

  void endDelay()
  {
    tx().execute(this::endDelay);
  }

  /**
   * Acts only on a DELAYED task: a null delay or one in the past turns it SUSPENDED and logs that
   * the delay expired. A future delay, or any other state, leaves the data unwritten.
   */
  private void endDelay(IPersistentTransaction tx)
  {
    TaskData data = getAndLockData(tx);
    if (data.getState() == TaskState.DELAYED)
    {
      if (data.getDelayTimestamp() == null || TaskExpiry.isPastDate(data.getDelayTimestamp()))
      {
        data = TaskStateSetter.set(data, TaskState.SUSPENDED);
        workflowEvents().create(tx, data, WorkflowEventKind.EVENT_TASK_DELAY_EXPIRED);
        writeData(tx, data);
      }
    }
  }

  /**
   * Destroys a task in any of the listed states; DONE and DESTROYED tasks are rejected with the
   * hints above. The row state is read before destroying, so a task still in memory changes state
   * without a destroy event. The active-tasks list is taken first; if no other active task
   * remains, the case changes its state after the destroy.
   */
  public void destroy(IPersistentTransaction tx)
  {
    TaskData data = getAndLockData(tx);
    API.checkObjectState(data.getState(), "Task", WRONG_TASK_STATE_HINTS,
            TaskState.DELAYED,
            TaskState.SUSPENDED,
            TaskState.PARKED,
            TaskState.RESUMED,
            TaskState.FAILED,
            TaskState.READY_FOR_JOIN,
            TaskState.JOINING,
            TaskState.JOIN_FAILED,
            TaskState.CREATED,
            TaskState.WAITING_FOR_INTERMEDIATE_EVENT);
    Case caze = getCase(tx, data);
    ArrayList<ITask> activeTasks = new ArrayList<>(caze.tasks().ownActive(tx));
    boolean isPersistent = isPersistent(tx);

    destroy(tx, data);
    if (isPersistent)
    {
      workflowEvents().create(tx, data, WorkflowEventKind.EVENT_DESTROY_TASK);
    }
    activeTasks.remove(this);
    if (activeTasks.isEmpty())
    {
      caze.changeStateAfterChildIsDestroyed(tx);
    }
  }

  /**
   * A task being worked on is detached from its worker session first; that session is looked up
   * while the data still holds its id. A task waiting for an intermediate event has that event
   * cancelled. Every path ends in DESTROYED.
   */
  private void destroy(IPersistentTransaction tx, TaskData data)
  {
    if (data.getState() == TaskState.RESUMED || data.getState() == TaskState.CREATED)
    {
      WorkflowSession session = getWorkerSession(tx); // get while task is worked on
      SessionProcessDataCache.get(session)
              .ifPresent(cache -> cache.removeProcessDataFromCache(tx, this));
      session.removeWorkingTask(tx, this);
      data = data.setWorkerSessionId(null);
    }
    if (data.getState() == TaskState.WAITING_FOR_INTERMEDIATE_EVENT)
    {
      cancelIntermediateEvent(tx);
    }
    data = TaskStateSetter.set(data, TaskState.DESTROYED);
    writeData(data);
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskReadWorkerSession PERMISSION "
          + "OR OWNS TaskReadWorkerSession@SYSTEM PERMISSION")
  public WorkflowSession getWorkerSession()
  {
    return new Secure(this){}.exec(() -> tx().executeAndGet(this::getWorkerSession));
  }

  WorkflowSession getWorkerSession(IPersistentTransaction tx)
  {
    TaskData data = getData(tx);
    // Null when no session is working on the task, such as for suspended, parked or ended tasks.
    if (data.getWorkerSessionId() == null)
    {
      return null;
    }
    return getWorkflowContext().findWorkflowSession(data.getWorkerSessionId());
  }

  void fail(String failReason, boolean retryAfterFailedTimeout)
  {
    tx().execute(tx -> fail(tx, failReason, retryAfterFailedTimeout));
  }

  /**
   * Accepts only RESUMED or JOINING tasks, and a joining task must ask for a retry. The failure
   * count grows by one; with retry the next failed timeout comes from
   * NextProcessingAfterFailureTimestamp for that count, otherwise it is cleared. A resumed task
   * becomes FAILED and loses its worker and session; a joining task becomes JOIN_FAILED. Either
   * way the reason is logged where getFailReason finds it.
   */
  void fail(IPersistentTransaction tx, String failReason, boolean retryAfterFailedTimeout)
  {
    TaskData data = getAndLockData(tx);
    API.checkObjectState(data.getState(), "Task", WRONG_TASK_STATE_HINTS, TaskState.RESUMED, TaskState.JOINING);
    if (data.getState() == TaskState.JOINING)
    {
      // a joining task may only fail with a retry
      API.checkParameterTrue(retryAfterFailedTimeout, "retryAfterFailedTimeout");
    }
    data = data.setNumberOfFailures(data.getNumberOfFailures() + 1);
    if (retryAfterFailedTimeout)
    {
      data = data.setFailedTimeoutTimestamp(getNextFailedTimeoutTimestamp(data.getNumberOfFailures()));
    }
    else
    {
      data = data.setFailedTimeoutTimestamp(null);
    }
    if (data.getState() == TaskState.RESUMED)
    {
      data = TaskStateSetter.set(data, TaskState.FAILED);
      data = data.setWorkerId(null);
      data = data.setWorkerSessionId(null);
      // The worker session is looked up from the data in the transaction, which still holds the
      // session id because the cleared copy has not been written yet.
      WorkflowSession workerSession = getWorkerSession(tx);
      workerSession.removeWorkingTask(tx, this);
      SessionProcessDataCache.get(workerSession)
              .ifPresent(cache -> cache.removeProcessDataFromCache(tx, this));
      workflowEvents().create(tx, data, WorkflowEventKind.EVENT_FAIL_TASK, failReason);
    }
    else
    {
      data = TaskStateSetter.set(data, TaskState.JOIN_FAILED);
      workflowEvents().create(tx, data, WorkflowEventKind.EVENT_JOIN_TASK_FAILED, failReason);
    }
    writeData(tx, data);
  }

  private static Date getNextFailedTimeoutTimestamp(int numberOfFailures)
  {
    return NextProcessingAfterFailureTimestamp.getNext(numberOfFailures);
  }

  void endFailed()
  {
    tx().execute(this::endFailed);
  }

  /**
   * Called when a failed timeout is reached. FAILED goes back to SUSPENDED; JOINING becomes
   * JOIN_FAILED, counts a failure and gets the next retry time; JOIN_FAILED returns to
   * READY_FOR_JOIN for another join attempt. Any other state is written back unchanged, which
   * still refreshes the modified timestamps, and no event is logged.
   */
  void endFailed(IPersistentTransaction tx)
  {
    TaskData data = getAndLockData(tx);
    WorkflowEventKind eventKind = null;
    if (data.getState() == TaskState.FAILED)
    {
      data = TaskStateSetter.set(data, TaskState.SUSPENDED);
      eventKind = WorkflowEventKind.EVENT_FAILED_TASK_TIMEOUT_EXPIRED;
    }
    else if (data.getState() == TaskState.JOINING)
    {
      data = TaskStateSetter.set(data, TaskState.JOIN_FAILED);
      data = data.setNumberOfFailures(data.getNumberOfFailures() + 1);
      data = data.setFailedTimeoutTimestamp(getNextFailedTimeoutTimestamp(data.getNumberOfFailures()));
      eventKind = WorkflowEventKind.EVENT_JOINING_TASK_TIMEOUT_EXPIRED;
    }
    else if (data.getState() == TaskState.JOIN_FAILED)
    {
      data = TaskStateSetter.set(data, TaskState.READY_FOR_JOIN);
      eventKind = WorkflowEventKind.EVENT_JOIN_FAILED_TASK_TIMEOUT_EXPIRED;
    }
    writeData(tx, data);
    if(eventKind != null)
    {
      workflowEvents().create(tx, data, eventKind);
    }
  }

  @Override
  public void setActivator(ISecurityMember activator)
  {
    // Runs as Sudo, so unlike the other activator setters this one has no permission check.
    Sudo.run(() -> activator().set(activator));
  }

  protected boolean isExpired(IPersistentTransaction tx)
  {
    // Reads the expired flag from the data without locking.
    return getData(tx).getIsExpired();
  }

  @Override
  @PermissionCheck("SESSION OWNS IntermediateEventRead PERMISSION "
                   + "OR OWNS IntermediateEventRead@SYSTEM PERMISSION")
  public IntermediateEvent getIntermediateEvent()
  {
    return new Secure(this){}.exec(() -> tx().executeAndGet(this::getIntermediateEvent));
  }
  
  @Override
  @PermissionCheck("SESSION OWNS IntermediateEventRead PERMISSION "
          + "OR OWNS IntermediateEventRead@SYSTEM PERMISSION")
  public IntermediateEvent getTimeoutedCreatorIntermediateEvent()
  {
    return new Secure(this){}.exec(() ->
    {
      // Set only on a task created by the timeout of an intermediate event; null for any other
      // task.
      Long timeoutedCreatorIntermediateEventId = getData().getTimeoutedCreatorIntrmdtEventId();
      if (timeoutedCreatorIntermediateEventId == null)
      {
        return null;
      }
      return manager.getIntermediateEvents().find().byId(timeoutedCreatorIntermediateEventId);
    });
  }

  /**
   * Completes a wait for an intermediate event. Any state other than
   * WAITING_FOR_INTERMEDIATE_EVENT throws. An event records whether it timed out or was received;
   * the task then becomes DELAYED if its delay timestamp lies in the future, otherwise SUSPENDED.
   * Example: a delay in one hour gives DELAYED, which endDelay later turns into SUSPENDED.
   */
  void endWaitingForIntermediateEvent(IPersistentTransaction tx, boolean timeouted)
  {
    lockAndExecuteDataManipulator(tx, (trans, data) ->
    {
      TaskData taskData = data;
      if (TaskState.WAITING_FOR_INTERMEDIATE_EVENT.equals(taskData.getState()) == false)
      {
        throw new IllegalStateException("Task " + getData().getKey() +
                " must be in state " + TaskState.WAITING_FOR_INTERMEDIATE_EVENT +
                " to process an intermediate event. Current state is " + taskData.getState());
      }
      if(timeouted)
      {
        workflowEvents().create(trans, taskData, WorkflowEventKind.EVENT_INTERMEDIATE_EVENT_TIMEOUT_EXPIRED);
      }
      else
      {
        workflowEvents().create(trans, taskData, WorkflowEventKind.EVENT_INTERMEDIATE_EVENT_RECEIVED);
      }
      if (taskData.getDelayTimestamp() != null && taskData.getDelayTimestamp().after(new Date()))
      {
        taskData = TaskStateSetter.set(taskData, TaskState.DELAYED);
      }
      else
      {
        taskData = TaskStateSetter.set(taskData, TaskState.SUSPENDED);
      }
      return taskData;
    });

  }

  /**
   * Returns false for a task that is already destroyed, so a repeated signal changes nothing. Any
   * other state is destroyed without the state list that destroy(tx) checks and without changing
   * the case's state; the event stores the pattern and the received signal code.
   */
  public boolean destroyBySignalEvent(IPersistentTransaction tx, SignalCode signalPattern, SignalCode receivedSignalCode)
  {
    TaskData taskData = getAndLockData(tx);
    if (taskData.getState() == TaskState.DESTROYED)
    {
      return false;
    }
    destroy(tx, taskData);
    workflowEvents().create(tx,
                            taskData,
                            WorkflowEventKind.EVENT_DESTROY_TASK_BY_SIGNAL,
                            signalPattern.getRawCode(),
                            receivedSignalCode.getRawCode());
    return true;
  }

  /**
   * The active-tasks list is read before the state changes. When the timeout did not start a new
   * task and no other active task remains, the case changes state as after a destroy; when a
   * timeout task was started, the case is left as it is.
   */
  void destroyByIntermediateEventTimeout(IPersistentTransaction tx, boolean timeoutTaskStarted)
  {
    ArrayList<ITask> activeTasks = new ArrayList<>(getCase().tasks().ownActive(tx));
    lockAndExecuteDataManipulator(tx, (trans, data) ->
    {
      TaskData taskData = TaskStateSetter.set(data, TaskState.DESTROYED);
      workflowEvents().create(trans,
                              taskData,
                              WorkflowEventKind.EVENT_DESTROY_TASK_BY_INTERMEDIATE_EVENT_TIMEOUT);
      return taskData;
    });
    if (timeoutTaskStarted == false)
    {
      activeTasks.remove(this);
      if (activeTasks.isEmpty())
      {
        getCase(tx).changeStateAfterChildIsDestroyed(tx);
      }
    }
  }

  /**
   * Checks, under Sudo, whether the token's user may resume now. For RESUMED or PARKED the worker
   * user must match; a RESUMED task with no worker is treated as SUSPENDED and falls through to
   * the responsible check. A SUSPENDED task accepts any member of a responsible, and other states
   * get wrongState. Unlike resume, the process model version and the request path are not checked
   * here.
   */
  @Override
  public ResumeTaskResult canUserResumeTask(final IUserToken userToken)
  {
    return Sudo.get(() -> {
      TaskData data = getData();
      TaskState state = data.getState();
      try
      {
        if(state == TaskState.RESUMED || state == TaskState.PARKED)
        {
          IUser workerUser = new Worker(this).getUser(data);
          if(workerUser == null && state == TaskState.RESUMED)
          {
            state = TaskState.SUSPENDED;
          }
          else if(workerUser != null && workerUser.isMember(userToken))
          {
            return ResumeTaskResult.success(this, state);
          }
          else
          {
            return ResumeTaskResult.wrongUser(this, state);
          }
        }
        if(state == TaskState.SUSPENDED)
        {
          if(responsibles().all().stream().anyMatch(r -> r.get().isMember(userToken)))
          {
            return ResumeTaskResult.success(this, state);
          }
          else
          {
            return ResumeTaskResult.wrongUser(this, state);
          }
        }
        return ResumeTaskResult.wrongState(this, state);
      }catch (PersistentObjectDeletedException ex)
      {
        // user for security member of task was deleted
        return ResumeTaskResult.wrongUser(this, state);
      }
    });
  }

  @Override
  public TaskData getAndLockData(IPersistentTransaction tx)
  {
    // first lock the case and then the task to prevent deadlocks because
    // case.changeStateAfterChildIsDone, case.changeStateAfterChildIsDestroyed
    // and destroy() are using the same lock order
    getCase().getAndLockData();
    // The case is locked through getCase() in its own lookup before this task is locked in the
    // given transaction.
    return super.getAndLockData(tx);
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx)
  {
    // The security context belongs to the application stored in the task data.
    WorkflowContext workflowContext = manager.getWorkflowContext(tx, getData(tx).getApplicationId());
    return workflowContext.getSecurityContext(tx);
  }

  public ISecurityContext getSecurityContext()
  {
    // Opens a transaction of its own through the class persistency service and delegates to the
    // overload above.
    return getClassPersistencyService().tx().executeAndGet(this::getSecurityContext);
  }

  @SuppressWarnings("unused")
  @PermissionCheck("SESSION IS SYSTEM")
  @Override
  public IProcessData getInternalStartProcessData()
  {
    // Start process data is read from the start switch event, not from the session cache.
    return new Secure(this){}.exec(() -> tx().executeAndGet(tx -> new StartProcessDataReader(getStartSwitchEvent(tx), tx).read()));
  }

  @PermissionCheck("SESSION IS SYSTEM")
  @Override
  public boolean isUpdatedOnStart()
  {
    // Set by updateTask, so it tells whether a start update has been applied to this task.
    return new Secure(this){}.exec(() -> getData().getIsUpdatedOnStart());
  }

  @Override
  public boolean isOfflineTask()
  {
    return getData().getIsOffline();
  }

  public void setOfflineTask(final boolean isOffline)
  {
    // Locks and writes in a transaction opened for this call, with no permission check.
    lockAndExecuteDataManipulator((trans, data) -> data.setIsOffline(isOffline));
  }

  @SuppressWarnings("unused")
  @PermissionCheck("SESSION IS SYSTEM")
  @Override
  public void writeInternalStartProcessData(final IProcessData startProcessData)
  {
    // Stores the given data on the start switch event; resume and getStartProcessData read it back
    // from there.
    new Secure(this){}.exec(() -> tx().execute(tx -> new StartProcessDataWriter(getStartSwitchEvent(tx), startProcessData, tx).write()));
  }

  @PermissionCheck("SESSION IS SYSTEM")
  @Override
  public void updateTask(final TaskUpdateDefinition updateDefinition, final ISecurityMember expiryResponsible)
  {
    // A null responsible becomes an empty list, which leaves the existing expiry responsibles
    // untouched.
    final List<ISecurityMember> expiryResponsibles = (expiryResponsible == null) ? List.of() : List.of(expiryResponsible);
    new Secure(this){}.exec(() -> updateTask(updateDefinition, expiryResponsibles));
  }

  public void updateTask(final TaskUpdateDefinition updateDefinition, final List<ISecurityMember> expiryResponsible)
  {
    tx().execute(tx -> updateTask(tx, updateDefinition, expiryResponsible));
  }

  /**
   * Applies only the parts of the definition marked as changed. Name and description go straight
   * to their stores; a changed priority sets both current and original priority. The expiry part
   * is applied only when the timestamp changes or the task already has one. Example: a definition
   * with a changed expiry element id and no expiry timestamp on a task without one leaves that id
   * unchanged.
   */
  private void updateTask(final IPersistentTransaction tx,
                          final TaskUpdateDefinition updateDefinition,
                          final List<ISecurityMember> expiryResponsibles)
  {
    TaskData task = getAndLockData(tx);
    // Marks the task as updated on start whether or not any part of the definition changed.
    task = task.setIsUpdatedOnStart(true);
    if (updateDefinition.getName().isChanged())
    {
      names().set(tx, updateDefinition.getName().getValue());
    }
    if (updateDefinition.getCategoryPath().isChanged())
    {
      task = task.setCategory(updateDefinition.getCategoryPath().getValue());
    }
    if (updateDefinition.getDescription().isChanged())
    {
      descriptions().set(tx, updateDefinition.getDescription().getValue());
    }
    if (updateDefinition.getBusinessCalendar().isChanged())
    {
      task = task.setBusinessCalendar(updateDefinition.getBusinessCalendar().getValue());
    }
    if (updateDefinition.getPriority().isChanged())
    {
      WorkflowPriority priority = updateDefinition.getPriority().getValue();
      task = task.setPriority(priority);
      task = task.setOriginalPriority(priority);
    }

    if (updateDefinition.getExpiryTimestamp().isChanged() || (task.getExpiryTimestamp() != null))
    {
      if (updateDefinition.getExpiryStartTaskElementPid().isChanged())
      {
        task = task.setExpiryTaskStartElementPid(updateDefinition.getExpiryStartTaskElementPid().getValue());
      }
      if(updateDefinition.getExpiryPriority().isChanged())
      {
        task = task.setExpiryPriority(updateDefinition.getExpiryPriority().getValue());
      }
      // Responsibles are cleared and then each given member is added, so the list replaces the old
      // set; an empty list keeps the old set even when marked as changed.
      if(updateDefinition.getExpiryResponsible().isChanged() && !expiryResponsibles.isEmpty())
      {
        ExpiryResponsiblesImpl resp = expiry().responsibles();
        resp.set(tx, null);
        for (ISecurityMember expiryResponsible : expiryResponsibles)
        {
          resp.add(tx, expiryResponsible);
        }
      }
      if (updateDefinition.getExpiryTimestamp().isChanged())
      {
        task = task.setExpiryTimestamp(updateDefinition.getExpiryTimestamp().getValue());
      }
    }
    // The data is written before custom fields are set and before the listener runs, so the
    // listener sees the updated task.
    writeData(tx, task);
    customFields().setAll(tx, updateDefinition.getCustomFields());
    updateDefinition.getCreationListener().accept(this);
  }

  @PermissionCheck("SESSION OWNS TaskRead PERMISSION "
                   + "OR OWNS TaskRead@SYSTEM PERMISSION")
  void checkReadPermission()
  {
    // The body is empty; the only effect is the TaskRead check attached to this method.
    new Secure(this) {}.exec(() -> {});
  }

  @SuppressWarnings("unused")
  @Override
  @PermissionCheck("SESSION OWNS TaskReadProcessData PERMISSION "
                   + "OR OWNS TaskReadProcessData@SYSTEM PERMISSION")
  public CompositeObject getEndProcessData()
  {
    return new Secure(this){}.exec(() -> 
    {
      // Only tasks that have finished their work have end data; any other state returns null.
      TaskState[] states = new TaskState[] {TaskState.DONE,TaskState.READY_FOR_JOIN, TaskState.JOINING, TaskState.JOIN_FAILED};
      if (!ArrayUtils.contains(states, this.getState()))
      {
        return null;
      }
      
      return tx().executeAndGet(tx -> 
      {
        // The current process data comes from the session cache; the value of the input variable
        // is returned only when it is a CompositeObject, otherwise null.
        IProcessData processData = SessionProcessDataCache.current().getCurrentProcessData(tx, this);
        if (processData != null && ArrayUtils.contains(processData.getValueNames(), IN))
        {
          Object inObject = processData.getValue(IN);
          if (inObject instanceof CompositeObject)
          {
            return (CompositeObject) inObject;
          }
        }
        return null;
      });
    });
  }
  
  @SuppressWarnings("unused")
  @Override
  @PermissionCheck("SESSION OWNS TaskReadProcessData PERMISSION "
                   + "OR OWNS TaskReadProcessData@SYSTEM PERMISSION")
  public CompositeObject getStartProcessData()
  {
    return new Secure(this) {}.exec(() ->
    {
      // No start switch event means no start data, so null is returned instead of reading.
      TaskSwitchEvent taskSwitchEvent = getStartSwitchEvent();
      if (taskSwitchEvent == null)
      {
        return null;
      }
      return tx().executeAndGet(tx ->
      {
        ProcessData processData = new StartProcessDataReader(taskSwitchEvent, tx).read();
        if (processData != null && ArrayUtils.contains(processData.getValueNames(), IN))
        {
          Object inObject = processData.getValue(IN);
          if (inObject instanceof CompositeObject composite)
          {
            return composite;
          }
        }
        return null;
      });
    });
  }
  
  @Override
  public int getNumberOfFailures()
  {
    return getData().getNumberOfFailures();
  }

  @Override
  @PermissionCheck("SESSION OWNS WorkflowEventReadAll PERMISSION "
                   + "OR OWNS WorkflowEventReadAll@SYSTEM PERMISSION")
  public List<IWorkflowEvent> getWorkflowEvents()
  {
    // The case's event log filtered to events that belong to this task.
    return new Secure(this){}.exec(() -> getCase().workflowEvents().all(this));
  }

  void timeoutIntermediateEventWithNoAction(IPersistentTransaction tx)
  {
    // Logs the timeout event only; the state stays as it was and the data is read outside the
    // given transaction.
    workflowEvents().create(tx, getData(), WorkflowEventKind.EVENT_INTERMEDIATE_EVENT_TIMEOUT_EXPIRED);
  }

  @Override
  public ResumeTaskResult canResumeWithRequestPath(String requestPath)
  {
    // Run as Sudo in its own transaction; the private overload locks the task data.
    return Sudo.get(() -> tx().executeAndGet(tx -> canResumeWithRequestPath(tx, requestPath)));
  }
  
  @Override
  public Integer getNumberOfResumes()
  {
    return getData().getNumberOfResumes();
  }

  /**
   * An inactive process model version gives wrongRequestPath, a state other than SUSPENDED or
   * PARKED gives wrongState. A null path, or one ending in "autoDialogClose.ivp", passes without
   * comparison; any other path must equal getRequestPath(tx), which for a suspended task is the
   * start path. Example: a suspended task with start path "a/start.ivp" rejects "a/other.ivp".
   */
  private ResumeTaskResult canResumeWithRequestPath(IPersistentTransaction tx, String requestPath)
  {
    TaskData data = getAndLockData(tx);
    if(getProcessModelVersion(tx).getInheritedActivityState() != ActivityState.ACTIVE)
    {
      return ResumeTaskResult.wrongRequestPath(this, getState());
    }
    if(data.getState() != TaskState.SUSPENDED && data.getState() != TaskState.PARKED)
    {
      return ResumeTaskResult.wrongState(this, getState());
    }
    if(requestPath != null && !requestPath.endsWith("autoDialogClose.ivp") && !requestPath.equals(getRequestPath(tx)))
    {
      return ResumeTaskResult.wrongRequestPath(this, getState());
    }
    return ResumeTaskResult.success(this, getState());
  }

  /**
   * Working tasks keep their process data cached; DONE and READY_FOR_JOIN tasks keep it for five
   * minutes after ending. Example: ended at 10:00 and checked at 10:03, the limit 09:58 is before
   * the end, so true; at 10:06 the limit 10:01 is after it, so false. A deleted task gives false.
   */
  public boolean shouldCacheProcessData()
  {
    try
    {
      return tx().executeAndGet(tx ->
      {
        TaskData data = getAndLockData(tx);
        TaskState taskState = data.getState();
        if (taskState == TaskState.RESUMED ||
                taskState == TaskState.CREATED ||
                taskState == TaskState.JOINING)
        {
          return true;
        }
        if (taskState == TaskState.DONE ||
                taskState == TaskState.READY_FOR_JOIN)
        {
          Date endTimestamp = data.getEndTimestamp();
          Date minTime = DateUtils.addMinutes(new Date(), -CACHED_ENDED_TASK_DATA_MINIMUM);
          if (minTime.before(endTimestamp))
          {
            return true;
          }
        }
        return false;
      });
    } catch (PersistentObjectDeletedException ex)
    {
      return false;
    }
  }

  @Override
  public BusinessDuration getExpiresInBusinessDuration()
  {
    // Goes through the permission-checked getExpiryTimestamp, so the caller needs
    // TaskReadExpiryTimestamp; no expiry timestamp gives null.
    Date expiryTimestamp = getExpiryTimestamp();
    if (expiryTimestamp == null)
    {
      return null;
    }
    IDefaultBusinessCalendar calendar = getBusinessCalendar();
    DateTime now = new DateTime();
    DateTime expiryTime = new DateTime(expiryTimestamp);
    // Business duration from now to expiry on this task's calendar; a past expiry time is passed
    // through as is.
    return calendar.getBusinessDuration(now, expiryTime);
  }

  @Override
  public IDefaultBusinessCalendar getBusinessCalendar()
  {
    return Sudo.get(() ->
    {
      // Uses the calendar named in the task data if the application settings know it; otherwise,
      // including when no name is stored, the case's calendar is used.
      String name = getData().getBusinessCalendar();
      IBusinessCalendarSettings settings = getApplication().getBusinessCalendarSettings();
      IBusinessCalendarConfiguration config = settings.findBusinessCalendarConfiguration(name);
      if (config == null)
      {
        return getCase().getBusinessCalendar();
      }
      return new DefaultBusinessCalendar(settings, config);
    });
  }

  @Override
  public void setBusinessCalendar(IBusinessCalendar calendar)
  {
    Sudo.run(() ->
    {
      // The calendar is reduced to its name, or null, before storing, so getBusinessCalendar can
      // resolve it again through the application settings.
      String businessCalendarName = DefaultBusinessCalendar.getNameOrNull(calendar);
      lockAndExecuteDataManipulator((trans, data) -> data.setBusinessCalendar(businessCalendarName));
    });
  }

  @Override
  public ILocationService locations()
  {
    return new TaskLocationService(getWorkflowContext().getWorkflowManager(), this);
  }

  @Override
  public WebLink getStartLink()
  {
    URI uri = startLinkUriBuilder().toUri();
    return IWebLinkFactory.create(uri);
  }

  @Override
  public WebLink getStartLinkEmbedded()
  {
    URI uri = startLinkUriBuilder()
            .queryParam("embedInFrame", null)
            .toUri();
    return IWebLinkFactory.create(uri);
  }

  @Override
  public WebLink getDetailLink()
  {
    URI uri = detailLinkUriBuilder().toUri();
    return IWebLinkFactory.create(uri);
  }

  private UriBuilder startLinkUriBuilder()
  {
    // Example: context path "/app", full request path "v2/x/start.ivp" and id 42 give
    // "/app/pro/v2/x/start.ivp?taskId=42"; building it needs TaskReadRequestPath.
    return uriBuilder()
            .path("pro")
            .path(getFullRequestPath())
            .queryParam("taskId", getId());
  }

  private UriBuilder detailLinkUriBuilder()
  {
    // The detail link uses the uuid, not the numeric id, under "task".
    return uriBuilder()
            .path("task")
            .queryParam("id", uuid);
  }

  private UriBuilder uriBuilder()
  {
    return UriBuilder.create().path(getApplication().getContextPath());
  }

  public WorkflowManager getWorkflowManager()
  {
    return manager;
  }

  public boolean isInvolved(ISession session)
  {
    // True when the session can resume the task now, or when it can act as the worker user, with
    // substitutes included as the workflow configuration sets.
    if (canWorkOn(session) || hasWorkedOn(session))
    {
      return true;
    }
    return false;
  }

  private boolean canWorkOn(ISession session)
  {
    return canUserResumeTask(session).wasSuccessful();
  }

  private boolean hasWorkedOn(ISession session)
  {
    // getWorkerUser is permission checked, so this part needs TaskReadWorkerUser; no worker stored
    // gives false.
    IUser workerUser = getWorkerUser();
    if (workerUser == null)
    {
      return false;
    }
    IUserToken.SubstituteInclusion substituteInclusion = WorkflowConfiguration.getWorkflowSubstituteHistory();
    return session.canActAsUser(workerUser, substituteInclusion);
  }
}
