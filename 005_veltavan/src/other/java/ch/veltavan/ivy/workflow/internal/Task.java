/*
 * Represents one workflow task as a persistent client object over TaskData and carries out its
 * state transitions: resume, park, wait for join, join, end, fail, delay, expire and destroy.
 * Public accessors run inside an anonymous Secure bound to this task and open their own
 * transaction through tx(). They delegate to overloads that take an IPersistentTransaction and do
 * the work in a fixed pattern: lock the data with getAndLockData (which locks the case first),
 * reassign the result of each TaskData setter, record a workflow event on the case, and call
 * writeData, which also refreshes the modified timestamps of the task and its case. A task can
 * start transient, with an in-memory case, custom fields and names; makePersistentInternal creates
 * the database row and, in a post-commit hook, swaps in the persistent handle and database-backed
 * helpers. Process data travels through the per-session SessionProcessDataCache, which the
 * transitions fill or clear.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.ApplicationRepository;
import ch.veltavan.ivy.application.app.state.ActivityState;
import ch.veltavan.ivy.application.calendar.IBusinessCalendar;
import ch.veltavan.ivy.application.calendar.IBusinessCalendarConfiguration;
import ch.veltavan.ivy.application.calendar.IBusinessCalendarSettings;
import ch.veltavan.ivy.application.calendar.IDefaultBusinessCalendar;
import ch.veltavan.ivy.cm.exec.resolver.LocalizedTextResolver;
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
import ch.veltavan.ivy.workflow.category.impl.CategoryFactory;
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

public class Task extends PersistentClientObject<TaskData> implements ITask, IAuthorisable {

	/**
	 * Passed to API.checkObjectState so that a failed state check on a DESTROYED or DONE task
	 * carries a hint about the likely cause; the map is read-only after class initialisation.
	 */
	public static final Map<Enum<TaskState>, String> WRONG_TASK_STATE_HINTS;

	/**
	 * Event kinds whose first additional-info entry getFailReason returns as the failure text;
	 * fail and endFailed write these kinds together with the reason.
	 */
	private static List<WorkflowEventKind> EVENT_KINDS_WITH_FAIL_REASON;

	/**
	 * Name of the process variable that getStartProcessData and getEndProcessData look up to
	 * extract the composite input object.
	 */
	private static final String IN = IvyScriptProcessVariables.IN.getVariableName();

	static {
		// The hints are built in a mutable map and then wrapped, so callers cannot change them.
		Map<Enum<TaskState>, String> hints = new HashMap<>();
		hints.put(TaskState.DESTROYED, "The task might have been destroyed by a signal.");
		hints.put(TaskState.DONE, "The task might have been finished by another user.");
		WRONG_TASK_STATE_HINTS = Collections.unmodifiableMap(hints);
	}

	static {
		EVENT_KINDS_WITH_FAIL_REASON = Collections.unmodifiableList(Arrays.asList(
				WorkflowEventKind.EVENT_FAIL_TASK,
				WorkflowEventKind.EVENT_JOIN_TASK_FAILED));
	}

	/**
	 * persistent mode: transient case not set, data handle persistent
	 * transient mode: transient case set, data handle not set
	 * uncommited mode: transient case set, data handle persistent
	 */
	private volatile Case transientCase;

	/**
	 * Shared lookup service for cases, task starts and ends, switch events, intermediate events
	 * and security members; it is the same manager for the whole lifetime of this object.
	 */
	private final WorkflowManager manager;

	/**
	 * Not final because makePersistentInternal replaces the in-memory CustomFields with
	 * database-backed TaskCustomFields once the creating transaction commits.
	 */
	private ICustomFieldsInternal customFields;

	/**
	 * Replaced after commit in the same way as customFields: in-memory names and descriptions
	 * become TaskNamesAndDescriptions.
	 */
	private INamesAndDescriptions namesAndDescriptions;

	/**
	 * Minutes after the end timestamp during which shouldCacheProcessData still returns true for a
	 * DONE or READY_FOR_JOIN task; a task ended at 10:00 is still cached at 10:03 but no longer at
	 * 10:06.
	 */
	private static final int CACHED_ENDED_TASK_DATA_MINIMUM = 5;
	/**
	 * Captured once from the data at construction, so uuid() and getDetailLink need no data read.
	 */
	private final String uuid;
	/**
	 * Set only by the transient constructor; makePersistentInternal adds this member as both a
	 * current and an original responsible. Loaded tasks keep it null and skip that step.
	 */
	private final String responsibleSecurityMemberId;

	/**
	 * Used by factory for tasks that already have a database row, so custom fields and names are
	 * database-backed from the start.
	 */
	private Task(WorkflowManager manager, IPersistentObjectHandle<TaskData> dataHandle) {
		super(manager.getPersistencyService(), TaskData.class, dataHandle);
		this.manager = manager;
		this.customFields = new TaskCustomFields(this);
		this.namesAndDescriptions = new TaskNamesAndDescriptions(this);
		uuid = getData().getUUID();
		responsibleSecurityMemberId = null;
	}

	/**
	 * Creates a transient task: the given TaskData sits in a TransientObjectHandle, the case is
	 * held in memory, and custom fields and names live in memory until makePersistentInternal
	 * copies them to the database.
	 */
	public Task(WorkflowManager manager, ISystemDatabasePersistencyService persistencyService, Case caze,
			TaskData transientTaskData, String responsibleSecurityMemberId) {
		super(persistencyService,
				TaskData.class,
				new TransientObjectHandle<>(persistencyService.getClassPersistencyService(TaskData.class), transientTaskData));
		transientCase = caze;
		this.manager = manager;
		this.customFields = new CustomFields(IMetaProvider.forTask(this));
		this.namesAndDescriptions = new MemoryNamesAndDescriptions(getWorkflowContext());
		uuid = getData().getUUID();
		this.responsibleSecurityMemberId = responsibleSecurityMemberId;
	}

	/**
	 * Provider the persistence layer calls to wrap a loaded handle in a Task bound to the given
	 * manager.
	 */
	public static IPersistentClientObjectProvider<TaskData, Task> factory(WorkflowManager workflowManager) {
		return handle -> new Task(workflowManager, handle);
	}

	@Override
	public long getId() {
		// The persistence key is cast to Long, so a task whose key is not yet a Long would fail
		// here.
		return (Long) getKey();
	}

	@Override
	public String uuid() {
		return uuid;
	}

	@Override
	public Case getCase() {
		// Inside one transaction, returns the in-memory case only while the task is not persistent
		// from this transaction's view; otherwise it looks the case up by id and throws
		// PersistentObjectDeletedException when that case no longer exists.
		return tx().executeAndGet(tx -> {
			// The volatile field is read once into a local, so the null check and the return use
			// the same value even if postCommit clears the field in between.
			Case transCase = transientCase;
			if (!isPersistent(tx) && transCase != null) {
				return transCase;
			}
			long caseId = getData(tx).getCaseId();
			Case caze = manager.findCase(caseId);
			if (caze == null) {
				throw new PersistentObjectDeletedException(CaseData.class, caseId);
			}
			return caze;
		});
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskReadState PERMISSION OR OWNS TaskReadState@SYSTEM PERMISSION")
	public TaskState getState() {
		// The empty anonymous Secure subclass binds the check to this task; the lambda runs only
		// if the permission expression on this method is met.
		return new Secure(this) {
		}.exec(() -> getData().getState());
	}

	@Override
	public TaskBusinessState getBusinessState() {
		return getData().getBusinessState();
	}

	@Override
	public String getFailReason() {
		// Only the most recent workflow event is looked at, and only its first additional-info
		// entry is returned; every other case gives an empty string. Because it calls
		// getWorkflowEvents, the WorkflowEventReadAll permission applies here too.
		IWorkflowEvent lastFailedWorkflowEvent = getLastFailedWorkflowEvent();
		if (lastFailedWorkflowEvent != null && lastFailedWorkflowEvent.getAdditionalInfo().size() != 0) {
			return lastFailedWorkflowEvent.getAdditionalInfo().get(0);
		}
		return "";
	}

	/**
	 * Returns the last event only when its kind is a fail kind, so a failure followed by any later
	 * event (for example FAIL then RESUME) yields null; an empty event list also yields null.
	 */
	private IWorkflowEvent getLastFailedWorkflowEvent() {
		List<IWorkflowEvent> workflowEvents = getWorkflowEvents();
		if (workflowEvents.size() == 0) {
			return null;
		}
		IWorkflowEvent lastOne = workflowEvents.get(workflowEvents.size() - 1);
		if (EVENT_KINDS_WITH_FAIL_REASON.contains(lastOne.getEventKind())) {
			return lastOne;
		}
		return null;
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskReadRequestPath PERMISSION OR OWNS TaskReadRequestPath@SYSTEM PERMISSION")
	public String getRequestPath() {
		return new Secure(this) {
		}.exec(() -> tx().executeAndGet(this::getRequestPath));
	}

	/**
	 * Suspended and delayed tasks report the request path of their task start, since they are
	 * resumed from the start; all other states return the path stored in the task data.
	 */
	String getRequestPath(IPersistentTransaction tx) {
		TaskData data = getData(tx);
		if (data.getState() == TaskState.SUSPENDED || data.getState() == TaskState.DELAYED) {
			return getStartRequestPath(tx);
		} else {
			return data.getRequestPath();
		}
	}

	/**
	 * Reads the start element inside the caller's transaction, so the lookup and the path come
	 * from the same transaction.
	 */
	private String getStartRequestPath(IPersistentTransaction tx) {
		return getStart(tx).getStartRequestPath(tx);
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskReadRequestPath PERMISSION OR OWNS TaskReadRequestPath@SYSTEM PERMISSION")
	public String getFullRequestPath() {
		return new Secure(this) {
		}.exec(() -> tx().executeAndGet(this::getFullRequestPath));
	}

	/**
	 * Prefixes the request path with the project name and a slash; for a project "p" and a path
	 * "a/start.ivp" the result is "p/a/start.ivp". startLinkUriBuilder builds links from this
	 * value.
	 */
	String getFullRequestPath(IPersistentTransaction tx) {
		return getProcessModelVersion().project().name() + "/"
				+ getRequestPath(tx);
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskReadName PERMISSION OR OWNS TaskReadName@SYSTEM PERMISSION")
	public String getName() {
		return new Secure(this) {
		}.exec(() -> names().current());
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskWriteName PERMISSION OR OWNS TaskWriteName@SYSTEM PERMISSION")
	public void setName(String nameTemplate) {
		new Secure(this) {
		}.exec(() -> names().expandAndSet(nameTemplate));
	}

	@Override
	public ILocalizedStringsInternal names() {
		// Delegates to the current namesAndDescriptions, so after commit it reads the
		// database-backed strings instead of the in-memory ones.
		return namesAndDescriptions.names();
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskWriteDescription PERMISSION OR OWNS TaskWriteDescription@SYSTEM PERMISSION")
	public void setDescription(String descriptionTemplate) {
		new Secure(this) {
		}.exec(() -> descriptions().expandAndSet(descriptionTemplate));
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskReadDescription PERMISSION OR OWNS TaskReadDescription@SYSTEM PERMISSION")
	public String getDescription() {
		return new Secure(this) {
		}.exec(() -> descriptions().current());
	}

	@Override
	public ILocalizedStringsInternal descriptions() {
		return namesAndDescriptions.descriptions();
	}

	public INamesAndDescriptions namesAndDescriptions() {
		return namesAndDescriptions;
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskReadPriority PERMISSION OR OWNS TaskReadPriority@SYSTEM PERMISSION")
	public WorkflowPriority getPriority() {
		return new Secure(this) {
		}.exec(() -> tx().executeAndGet(tx -> getData(tx).getPriority()));
	}

	@Override
	public Activator activator() {
		// A new CurrentActivator view is created on each call; reads and writes go through this
		// task.
		return new CurrentActivator(this);
	}

	@Override
	public ResponsiblesImpl responsibles() {
		// Returns the CURRENT responsibles view; original().responsibles() in
		// makePersistentInternal addresses the original ones.
		return new ResponsiblesImpl(this, ResponsibleKind.CURRENT);
	}

	@Override
	public ExpiryImpl expiry() {
		return new ExpiryImpl(this);
	}

	public Original original() {
		return new Original(this);
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskReadActivator PERMISSION OR OWNS TaskReadActivator@SYSTEM PERMISSION")
	public ISecurityMember getActivator() {
		return new Secure(this) {
		}.exec(() -> activator().get());
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskReadDelayTimestamp PERMISSION OR OWNS TaskReadDelayTimestamp@SYSTEM PERMISSION")
	public Date getDelayTimestamp() {
		return new Secure(this) {
		}.exec(() -> getData().getDelayTimestamp());
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskReadExpiryTimestamp PERMISSION OR OWNS TaskReadExpiryTimestamp@SYSTEM PERMISSION")
	public Date getExpiryTimestamp() {
		return new Secure(this) {
		}.exec(() -> getData().getExpiryTimestamp());
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskReadWorkerUser PERMISSION OR OWNS TaskReadWorkerUser@SYSTEM PERMISSION")
	public IUser getWorkerUser() {
		return new Secure(this) {
		}.exec(() -> new Worker(this).getUser());
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskDestroy PERMISSION OR OWNS TaskDestroy@SYSTEM PERMISSION")
	public void destroy() {
		new Secure(this) {
		}.exec(() -> tx().execute(this::destroy));
	}

	@Override
	public Activator expiryActivator() {
		return new ExpiryActivator(this);
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskReadExpiryActivator PERMISSION OR OWNS TaskReadExpiryActivator@SYSTEM PERMISSION")
	public ISecurityMember getExpiryActivator() {
		return new Secure(this) {
		}.exec(() -> expiryActivator().get());
	}

	public void setBusinessCaseId(IPersistentTransaction tx, long businessCaseId) {
		// Writes in the caller's transaction through executeDataManipulator, unlike most setters
		// here, which lock the data first.
		executeDataManipulator(tx, (transaction, data) -> data.setBusinessCaseId(businessCaseId));
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskWriteDelayTimestamp PERMISSION OR OWNS TaskWriteDelayTimestamp@SYSTEM PERMISSION")
	public void setDelayTimestamp(Date newDelayTimestamp) {
		new Secure(this) {
		}.exec(() -> tx().execute(tx -> setDelayTimestamp(tx, newDelayTimestamp)));
	}

	/**
	 * The change is recorded as an event holding the old and new timestamps as strings (empty for
	 * null) before the data is replaced. endDelay then runs at once, so setting null or a past
	 * date moves a DELAYED task straight to SUSPENDED.
	 */
	void setDelayTimestamp(IPersistentTransaction tx, Date newDelayTimestamp) {
		TaskData data = getAndLockData(tx);
		workflowEvents().create(tx, data,
				WorkflowEventKind.EVENT_CHANGE_TASK_DELAY_TIMESTAMP,
				Objects.toString(data.getDelayTimestamp(), ""),
				Objects.toString(newDelayTimestamp, ""));
		data = data.setDelayTimestamp(newDelayTimestamp);
		writeData(data);
		endDelay(tx);
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskWriteExpiryTimestamp PERMISSION OR OWNS TaskWriteExpiryTimestamp@SYSTEM PERMISSION")
	public void setExpiryTimestamp(Date newExpiryTimestamp) {
		new Secure(this) {
		}.exec(() -> tx().execute(tx -> setExpiryTimestamp(tx, newExpiryTimestamp)));
	}

	/**
	 * Records the old and new expiry timestamps as an event, writes the new value, then runs
	 * TaskExpiry in the same transaction, so a timestamp that is already past can expire the task
	 * immediately.
	 */
	void setExpiryTimestamp(IPersistentTransaction tx, Date newExpiryTimestamp) {
		TaskData data = getAndLockData(tx);
		workflowEvents().create(tx, data,
				WorkflowEventKind.EVENT_CHANGE_TASK_TIMEOUT_TIMESTAMP,
				Objects.toString(data.getExpiryTimestamp(), ""),
				Objects.toString(newExpiryTimestamp, ""));
		data = data.setExpiryTimestamp(newExpiryTimestamp);
		writeData(data);
		expire(tx);
	}

	@Override
	public Date getStartTimestamp() {
		return getData().getStartTimestamp();
	}

	@Override
	public Date getEndTimestamp() {
		return getData().getEndTimestamp();
	}

	@Override
	public Date getModifiedTimestamp() {
		return getData().getModifiedTimestamp();
	}

	@Override
	public BusinessDuration getBusinessRuntime() {
		// Stored as a number of seconds and null until calculateEndTimes has run, so unfinished
		// tasks report null.
		Long durationInSeconds = getData().getBusinessRuntime();
		if (durationInSeconds == null) {
			return null;
		}
		return new BusinessDuration(durationInSeconds);
	}

	@Override
	public Duration getWorkingTime() {
		// Null until calculateWorkingTime has first run, when the task is parked, ended or waits
		// for a join.
		Long durationInSeconds = getData().getWorkingTime();
		if (durationInSeconds == null) {
			return null;
		}
		return new Duration(durationInSeconds);
	}

	@Override
	public WorkflowProcessModelVersion getProcessModelVersion() {
		return tx().executeAndGet(this::getProcessModelVersion);
	}

	public boolean isActive(IPersistentTransaction tx) {
		// Locks the case and the task rows, not just reads them, so the answer holds until the
		// caller's transaction ends.
		return getAndLockData(tx).getState().isActive();
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskReadActivatorName PERMISSION OR OWNS TaskReadActivatorName@SYSTEM PERMISSION")
	public String getActivatorName() {
		return new Secure(this) {
		}.exec(() -> activator().name());
	}

	@Override
	public Application getApplication() {
		// Returns null when no application with the stored id is found.
		return ApplicationRepository.instance().findById(getData().getApplicationId()).orElse(null);
	}

	@Override
	public ICustomFieldsInternal customFields() {
		return customFields;
	}

	@Override
	public TaskEnd getEnd() {
		// The end id is set only by waitForJoin or by end on a persistent task, so the result is
		// null before either has run.
		Long taskEndId = getData().getTaskEndId();
		if (taskEndId == null) {
			return null;
		}
		return manager.findTaskEnd(taskEndId);
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskSwitchEventRead PERMISSION OR OWNS TaskSwitchEventRead@SYSTEM PERMISSION")
	public TaskSwitchEvent getEndSwitchEvent() {
		return new Secure(this) {
		}.exec(() -> {
			// Returns null when the task has not ended through a switch event.
			Long endTaskSwitchEventId = getData().getEndTaskSwitchEventId();
			if (endTaskSwitchEventId == null) {
				return null;
			}
			return manager.findTaskSwitchEvent(endTaskSwitchEventId);
		});
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskReadOwnCaseTasks PERMISSION OR OWNS TaskRead PERMISSION OR OWNS TaskRead@SYSTEM PERMISSION")
	public Task getExpiredCreatorTask() {
		return new Secure(this) {
		}.exec(() -> {
			// Only expiry tasks carry a creator task id; for other tasks this returns null, which
			// is also what isExpiryTask tests.
			Long taskId = getData().getExpiredCreatorTaskId();
			if (taskId != null) {
				return manager.findTask(taskId);
			}
			return null;
		});
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskReadExpiryActivatorName PERMISSION OR OWNS TaskReadExpiryActivatorName@SYSTEM PERMISSION")
	public String getExpiryActivatorName() {
		return new Secure(this) {
		}.exec(() -> expiryActivator().name());
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskReadExpiryTaskStartElementPid PERMISSION OR OWNS TaskReadExpiryTaskStartElementPid@SYSTEM PERMISSION")
	public String getExpiryTaskStartElementPid() {
		return new Secure(this) {
		}.exec(() -> getData().getExpiryTaskStartElementPid());
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskWriteCategory PERMISSION OR OWNS TaskWriteCategory@SYSTEM PERMISSION")
	public void setCategoryPath(String categoryPath) {
		new Secure(this) {
		}.exec(() -> setCategoryPath(CategoryPath.of(categoryPath)));
	}

	private void setCategoryPath(CategoryPath categoryPath) {
		// Locks and writes in its own transaction; the path is normalised by the case's rule,
		// which also receives the entity kind "Task" and this id.
		lockAndExecuteDataManipulator((transaction, data) -> data.setCategory(cleanUpCategoryPath(categoryPath)));
	}

	private String cleanUpCategoryPath(CategoryPath categoryPath) {
		return Case.cleanUpCategoryPath(categoryPath, "Task", getId());
	}

	@Override
	public String getCategoryPath() {
		// Runs under Sudo, so reading the category path needs no permission, unlike most other
		// getters here.
		return Sudo
				.get(() -> {
					return getData().getCategory();
				});
	}

	@Override
	public Category getCategory() {
		return Sudo
				.get(() -> {
					// Builds the category from the stored path and resolves its localized texts
					// under "/Categories" in the project of this task's process model version.
					CategoryPath categoryPath = CategoryPath.of(getCategoryPath());
					LocalizedTextResolver localizedTextResolver = LocalizedTextResolver.createFor("/Categories",
							getProcessModelVersion().project());

					return CategoryFactory.createFor(categoryPath, localizedTextResolver);
				});
	}

	@Override
	public IActivator originalActivator() {
		return new OriginalActivator(this);
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskReadOriginalActivator PERMISSION OR OWNS TaskReadOriginalActivator@SYSTEM PERMISSION")
	public ISecurityMember getOriginalActivator() {
		return new Secure(this) {
		}.exec(() -> originalActivator().get());
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskReadOriginalActivatorName PERMISSION OR OWNS TaskReadOriginalActivatorName@SYSTEM PERMISSION")
	public String getOriginalActivatorName() {
		return new Secure(this) {
		}.exec(() -> originalActivator().name());
	}

	@Override
	@PermissionCheck("SESSION IS SYSTEM")
	public IProcessData getInternalProcessData() {
		return new Secure(this) {
		}.exec(() -> {
			// Read from the current session's process data cache inside a transaction; only a
			// system session may call this.
			IProcessData data = tx().executeAndGet(tx -> SessionProcessDataCache.current().getCurrentProcessData(tx, this));
			return data;
		});
	}

	@Override
	public WorkflowContext getWorkflowContext() {
		// Sudo is needed because getApplication reads task data, which the caller may not be
		// allowed to read.
		return Sudo
				.get(() -> manager.getWorkflowContext(getApplication()));
	}

	@Override
	@PermissionCheck("SESSION IS SYSTEM")
	public IProcessData getInternalProcessElementProcessData(String processElementId) {
		return new Secure(this) {
		}.exec(() -> {
			IProcessData processElementProcessData = tx().executeAndGet(tx -> SessionProcessDataCache.current()
					.getProcessElementProcessData(tx, this, processElementId));
			return processElementProcessData;
		});
	}

	@Override
	public TaskStart getStart() {
		return tx().executeAndGet(this::getStart);
	}

	public TaskStart getStart(IPersistentTransaction tx) {
		// The start id is read as a primitive long, so every task is expected to carry a task
		// start id.
		long taskStartId = getData(tx).getTaskStartId();
		return manager.findTaskStart(tx, taskStartId);
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskSwitchEventRead PERMISSION OR OWNS TaskSwitchEventRead@SYSTEM PERMISSION")
	public TaskSwitchEvent getStartSwitchEvent() {
		return new Secure(this) {
		}.exec(() -> tx().executeAndGet(this::getStartSwitchEvent));
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskReadWorkerUserName PERMISSION OR OWNS TaskReadWorkerUserName@SYSTEM PERMISSION")
	public String getWorkerUserName() {
		return new Secure(this) {
		}.exec(() -> new Worker(this).getUserName());
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskReadIsExpiry PERMISSION OR OWNS TaskReadIsExpiry@SYSTEM PERMISSION")
	public boolean isExpired() {
		return new Secure(this) {
		}.exec(() -> tx().executeAndGet(this::isExpired));
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskReadIsExpiry PERMISSION OR OWNS TaskReadIsExpiry@SYSTEM PERMISSION")
	public boolean isExpiryTask() {
		return new Secure(this) {
		}.exec(() -> getData().getExpiredCreatorTaskId() != null);
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskReset PERMISSION OR OWNS TaskReset@SYSTEM PERMISSION")
	public void reset() {
		new Secure(this) {
		}.exec(() -> tx().execute(tx -> new TaskResetter(tx, this).reset()));
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskWriteExpiryActivator PERMISSION OR OWNS TaskWriteExpiryActivator@SYSTEM PERMISSION")
	public void setExpiryActivator(ISecurityMember expiryActivator) {
		new Secure(this) {
		}.exec(() -> expiryActivator().set(expiryActivator));
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskWriteOriginalActivator PERMISSION OR OWNS TaskWriteOriginalActivator@SYSTEM PERMISSION")
	public void setOriginalActivator(ISecurityMember activator) {
		new Secure(this) {
		}.exec(() -> originalActivator().set(activator));
	}

	@Override
	public Notes notes() {
		return new TaskNotes(manager, this);
	}

	public void makePersistent() {
		// Persisting goes through the transient case, not through this task directly.
		tx().execute(this::makePersistent);
	}

	public void makePersistent(IPersistentTransaction tx) {
		// In the transient state the transientCase field is set, so this branch relies on that
		// field being non-null.
		if (!isPersistent(tx)) {
			transientCase.makePersistent(tx);
		}
	}

	@SuppressWarnings("unchecked")
	public void makePersistentInternal(IPersistentTransaction tx, ITaskSwitchEvent taskSwitchEvent) {
		// The handle is captured before the persistence check because it is cast to
		// TransientObjectHandle below.
		IPersistentObjectHandle<TaskData> transientHandle = getDataHandle();
		if (isPersistent(tx)) {
			return;
		}

		TaskData data = getData(tx);
		// The start switch event id must be on the data before the row is created, since
		// getStartSwitchEvent and start process data read it from the stored row.
		data = data.setStartTaskSwitchEventId(taskSwitchEvent.getId());
		IPersistentObjectHandle<TaskData> handle = getClassPersistencyService().create(tx, data);

		if (responsibleSecurityMemberId != null) {
			// WriteEvent.NO: the initial responsible is added without a workflow event, both as
			// current and original responsible.
			responsibles().add(tx, responsibleSecurityMemberId, ResponsiblesImpl.WriteEvent.NO);
			original().responsibles().add(tx, responsibleSecurityMemberId, ResponsiblesImpl.WriteEvent.NO);
		}

		((TransientObjectHandle<TaskData>) transientHandle).setUncommitedDataHandle(tx, handle);

		// New database-backed helpers are filled from the in-memory ones now, inside the
		// transaction, and only assigned to the fields in postCommit.
		TaskCustomFields taskCustomFields = new TaskCustomFields(this);
		taskCustomFields.copyFrom(tx, this.customFields);
		TaskNamesAndDescriptions taskNamesAndDescriptions = new TaskNamesAndDescriptions(this);
		taskNamesAndDescriptions.copyFrom(tx, this.namesAndDescriptions);

		// The creation event is dated with the task's start timestamp, not with the commit time.
		workflowEvents().create(tx, data, data.getStartTimestamp(),
				WorkflowEventKind.EVENT_CREATE_FIRST_TASK_OF_CASE);

		tx.executeCommand(new PersistentTransactionCommand() {
			@Override
			public void postCommit() {
				setDataHandle(handle);
				transientCase = null;
				customFields = taskCustomFields;
				namesAndDescriptions = taskNamesAndDescriptions;
			}
		});
	}

	@Override
	public void writeData(IPersistentTransaction tx, TaskData data) {
		// Stamps a new modified timestamp and propagates it to the case before storing. Persistent
		// data goes through the normal write. Transient data is set on the transient handle by a
		// transaction command and registered as a modified object, which requires the transaction
		// to be an AbstractPersistentTransaction.
		IPersistentObjectHandle<TaskData> dataHandle = getDataHandle();
		TaskData newData = data.setModifiedTimestamp(Now.asDate("task.modified"));
		updateParentModifiedTimestamp(tx, newData);
		if (isPersistent(tx, dataHandle)) {
			super.writeData(tx, newData);
		} else {
			tx.executeCommand(new SetDataToTransientObjectHandle<>(
					(TransientObjectHandle<TaskData>) dataHandle,
					newData));
			((AbstractPersistentTransaction) tx).setModifiedObject(getClassPersistencyService(), newData);
		}
	}

	/**
	 * Rewrites the unchanged locked data only so that writeData refreshes the modified timestamps
	 * of the task and its case.
	 */
	public void updateModifiedTimestamp(IPersistentTransaction tx) {
		TaskData data = getAndLockData(tx);
		writeData(data);
	}

	private void updateParentModifiedTimestamp(IPersistentTransaction tx, TaskData data) {
		getCase(tx, data).updateModifiedTimestamp(tx);
	}

	@Override
	public boolean isPersistent() {
		// Runs under Sudo, so any caller can ask whether the task is persistent.
		return Sudo.get(() -> tx().executeAndGet(this::isPersistent));
	}

	boolean isPersistent(IPersistentTransaction tx) {
		return isPersistent(tx, getDataHandle());
	}

	@SuppressWarnings("unchecked")
	private boolean isPersistent(IPersistentTransaction tx, IPersistentObjectHandle<TaskData> dataHandle) {
		if (dataHandle instanceof TransientObjectHandle) {
			TransientObjectHandle<TaskData> transientHandle = (TransientObjectHandle<TaskData>) dataHandle;
			if (!transientHandle.isUncommitedCreatorTransaction(tx)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Throws if the application is not active; otherwise returns a result instead of throwing. A
	 * suspended task needs the session to be a member of at least one responsible; a parked task
	 * needs the session to match the stored worker. Suspended tasks always read start process
	 * data; parked tasks read it only when the request path equals the start path, so a parked
	 * task resumed at its current path keeps its cached data.
	 */
	public ResumeTaskResult resume(IPersistentTransaction tx, WorkflowSession workflowSession, String requestPath) {
		if (getProcessModelVersion(tx).app().state().activityState() != ActivityState.ACTIVE) {
			throw new IllegalStateException("Cannot resume task on a process model version that is not active");
		}

		// This repeats the state and request path checks under lock before the branch-specific
		// user checks below.
		ResumeTaskResult canResumeWithRequestPath = canResumeWithRequestPath(tx, requestPath);
		if (!canResumeWithRequestPath.wasSuccessful()) {
			return canResumeWithRequestPath;
		}

		TaskData data = getAndLockData(tx);
		boolean useStartData = true;
		TaskState state = data.getState();
		if (state == TaskState.SUSPENDED) {
			if (responsibles().all().stream().map(r -> r.get()).noneMatch(r -> r.isMember(workflowSession))) {
				return ResumeTaskResult.wrongUser(this, state);
			}
		} else if (state == TaskState.PARKED) {
			if (!isWorkerUser(data, workflowSession)) {
				return ResumeTaskResult.wrongUser(this, state);
			}
			useStartData = isStartRequestPath(tx, requestPath);
		} else {
			return ResumeTaskResult.wrongState(this, state);
		}

		resumeTask(tx, workflowSession, data);
		if (useStartData) {
			SessionProcessDataCache.getOrCreate(workflowSession).setReadProcessDataFromStartSwitchEvent(this);
		}
		return ResumeTaskResult.success(this, state);
	}

	private boolean isStartRequestPath(IPersistentTransaction tx, String requestPath) {
		return Objects.equals(getStartRequestPath(tx), requestPath);
	}

	/**
	 * The state becomes RESUMED when the case is running and CREATED otherwise. The resume
	 * counter, worker id and worker session id are updated, the resume event records the activator
	 * name, and the session gains the task as working before the data is written.
	 */
	private void resumeTask(IPersistentTransaction tx, WorkflowSession workflowSession, TaskData data) {
		if (getCase(tx, data).getState() == CaseState.RUNNING) {
			data = TaskStateSetter.set(data, TaskState.RESUMED);
		} else {
			data = TaskStateSetter.set(data, TaskState.CREATED);
		}

		data = data.setNumberOfResumes(data.getNumberOfResumes() + 1)
				.setWorkerId(workflowSession.getSessionUser().getSecurityMemberId())
				.setWorkerSessionId(workflowSession.getIdentifier());

		workflowEvents().create(tx, workflowSession, data,
				WorkflowEventKind.EVENT_RESUME_TASK, activator().name());

		workflowSession.addWorkingTask(tx, this);
		writeData(tx, data);
	}

	public WorkflowEvents workflowEvents() {
		// Goes through getCase(), which opens its own transaction, even when called from a
		// transactional method.
		return getCase().workflowEvents();
	}

	/**
	 * Same choice as getCase(), but it works in the caller's transaction on already loaded data
	 * and finds the case through a CaseFinder of this task's workflow context.
	 */
	private Case getCase(IPersistentTransaction tx, TaskData data) {
		Case transCase = transientCase;
		if (transCase != null && !isPersistent(tx)) {
			return transCase;
		}
		long caseId = data.getCaseId();
		Case caze = new CaseFinder(getWorkflowContext()).find(tx, caseId);
		if (caze == null) {
			throw new PersistentObjectDeletedException(CaseData.class, caseId);
		}
		return caze;
	}

	/**
	 * Returns false when no worker id is stored or the member with that id no longer exists.
	 */
	private boolean isWorkerUser(TaskData data, WorkflowSession session) {
		String userId = data.getWorkerId();
		if (userId != null) {
			ISecurityMember user = manager.getSecurityManager().securityMembers().findById(userId);
			if (user != null) {
				return user.isMember(session);
			}
		}
		return false;
	}

	/**
	 * Requires non-null options, state CREATED or RESUMED, and that the calling session is the one
	 * stored as worker session. It sets the task end for the join path, the end times and working
	 * time, moves to READY_FOR_JOIN, clears the session and records the worker. It then persists
	 * the task, drops it from the session, logs the wait event with the join request path, and
	 * caches process data.
	 */
	void waitForJoin(IPersistentTransaction tx, WorkflowSession session, TaskElement taskElement, JoinTaskOptions options) {
		API.checkParameterNotNull(options, "options");

		TaskData data = getAndLockData(tx);
		API.checkObjectState(data.getState(), "Task", WRONG_TASK_STATE_HINTS, TaskState.CREATED,
				TaskState.RESUMED);

		if (session.getIdentifier() != data.getWorkerSessionId()) {
			throw new IllegalStateException("Task cannot be joined because it was not resumed by the current session");
		}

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

		workflowEvents().create(tx, data,
				WorkflowEventKind.EVENT_WAIT_FOR_JOIN_TASK,
				taskElement.getProcessElementId(),
				taskEnd.getJoinRequestPath());

		SessionProcessDataCache.getOrCreate(session)
				.writeCurrentProcessData(tx, this, false);
	}

	/**
	 * Returns false when the task has no end or end element; otherwise compares the process
	 * element id of the element the task ended on with the given id.
	 */
	boolean isWaitingOrJoiningOnTaskElement(IPersistentTransaction tx, String joinTaskElementProcessElementId) {
		TaskData data = getAndLockData(tx);
		TaskElement taskElement = getEndTaskElement(tx, data);
		if (taskElement == null) {
			return false;
		}
		return taskElement.getProcessElementId().equals(joinTaskElementProcessElementId);
	}

	private TaskElement getEndTaskElement(IPersistentTransaction tx, TaskData data) {
		TaskEnd taskEnd = getEnd(tx, data);
		if (taskEnd == null) {
			return null;
		}
		return taskEnd.getTaskElement(tx);
	}

	/**
	 * Moves to JOINING and sets a failure timeout of now plus 600,000 ms (10 minutes); the JOINING
	 * branch of endFailed is the matching transition to JOIN_FAILED.
	 */
	void joining(IPersistentTransaction tx) {
		TaskData data = getAndLockData(tx);
		data = TaskStateSetter.set(data, TaskState.JOINING);
		data = data.setFailedTimeoutTimestamp(new Date(Now.asDate("task.failed").getTime() + 10 * 60 * 1000));
		writeData(tx, data);
		workflowEvents().create(tx, data, WorkflowEventKind.EVENT_JOINING_TASK);
	}

	/**
	 * Accepts only JOINING tasks: it marks them DONE, clears the failure timeout, stores the end
	 * switch event, drops cached process data and logs JOINED then FINISH. The returned Self
	 * carries the join path id of the task end set in waitForJoin and the stored worker user.
	 */
	public ResponsibleResolver.Self endJoiningTask(IPersistentTransaction tx, WorkflowSession workflowSession, ITaskSwitchEvent taskSwitchEvent) {
		TaskData data = getAndLockData(tx);
		API.checkObjectState(data.getState(), "Task", WRONG_TASK_STATE_HINTS, TaskState.JOINING);

		data = TaskStateSetter.set(data, TaskState.DONE);
		data = data.setFailedTimeoutTimestamp(null);
		data = data.setEndTaskSwitchEventId(taskSwitchEvent.getId());
		writeData(tx, data);

		SessionProcessDataCache.get(workflowSession).ifPresent(c -> c.removeProcessDataFromCache(tx, this));
		workflowEvents().create(tx, data, WorkflowEventKind.EVENT_JOINED_TASK);
		workflowEvents().create(tx, data, WorkflowEventKind.EVENT_FINISH_TASK);
		return new ResponsibleResolver.Self(getEnd(tx, data).getJoinPathId(), getWorkerUser(data));
	}

	/**
	 * The member is cast to IUser, so a stored worker id is expected to belong to a user; without
	 * a worker id the result is null.
	 */
	private IUser getWorkerUser(TaskData data) {
		if (data.getWorkerId() != null) {
			return (IUser) manager.getSecurityManager().securityMembers().findById(data.getWorkerId());
		}
		return null;
	}

	private TaskEnd getEnd(IPersistentTransaction tx, TaskData data) {
		// Returns null when no end id is stored.
		if (data.getTaskEndId() != null) {
			return manager.findTaskEnd(tx, data.getTaskEndId());
		}
		return null;
	}

	public TaskElement getEndTaskElement(IPersistentTransaction tx) {
		return getEndTaskElement(tx, getData(tx));
	}

	void park(WorkflowSession session) {
		tx().execute(tx -> park(tx, session));
	}

	/**
	 * Allowed only in working or suspended states and only for sessions with a known user. The
	 * task is stored PARKED with the accumulated working time, no worker session and the session
	 * user as worker. It then leaves the session's working tasks, is persisted, and its current
	 * process data is cached (flag true) so a later resume can continue from it.
	 */
	void park(IPersistentTransaction tx, WorkflowSession workflowSession) {
		TaskData data = getAndLockData(tx);
		API.checkObjectState(data.getState(), "Task", TaskState.WORKING_OR_SUSPENDED_STATES);
		if (workflowSession.getSessionUser() == null) {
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

	void end(WorkflowSession workflowSession, WorkflowProcessElement element) {
		// Runs with retry, so the body may execute more than once; each run locks and rereads the
		// data.
		tx().executeWithRetry(tx -> end(tx, workflowSession, element));
	}

	/**
	 * The case's own active tasks are copied before this task changes state. This task is then
	 * removed from the copy; if nothing remains, the case is told its last child is done. For
	 * example, with [this, t2] the case is left alone, and with [this] it changes state. Only
	 * persistent tasks get a process end element, a task end, an end switch event and a FINISH
	 * event; transient tasks just become DONE.
	 */
	void end(IPersistentTransaction tx, WorkflowSession session, WorkflowProcessElement element) {
		TaskData data = getAndLockData(tx);
		API.checkObjectState(data.getState(), "Task", WRONG_TASK_STATE_HINTS, TaskState.WORKING_STATES.toArray(new TaskState[0]));

		Case caze = getCase(tx, data);
		ArrayList<ITask> activeTasks = new ArrayList<>(caze.tasks().ownActive(tx));

		if (isPersistent(tx)) {
			SessionProcessDataCache.getOrCreate(session)
					.writeCurrentProcessData(tx, this, true);
		}

		data = calculateEndTimes(data);
		data = calculateWorkingTime(tx, session, data);
		data = TaskStateSetter.set(data, TaskState.DONE);
		data = data.setWorkerSessionId(null);

		if (isPersistent(tx)) {
			TaskElement taskElement = caze.getProcessModelVersion()
					.updateOrCreateTaskElement(tx, element, TaskElementKind.PROCESS_END, 1);
			TaskEnd taskEnd = taskElement.getOrCreateTaskEnd(tx, null);
			TaskSwitchEvent endTaskSwitchEvent = caze.createTaskSwitchEvent(tx, taskElement, new Date());
			data = data.setTaskEndId(taskEnd.getId());
			data = data.setEndTaskSwitchEventId(endTaskSwitchEvent.getId());
			data = setWorkerUser(session, data);

			workflowEvents().create(tx, data, WorkflowEventKind.EVENT_FINISH_TASK);
		}
		writeData(tx, data);

		activeTasks.remove(this);
		if (activeTasks.isEmpty()) {
			caze.changeStateAfterChildIsDone(tx);
		}

		session.removeWorkingTask(tx, this);
	}

	private TaskData calculateEndTimes(TaskData data) {
		// Business runtime is measured with this task's business calendar from the start timestamp
		// to the new end timestamp and stored as a number.
		Date endTimestamp = Now.asDate("task.end");
		data = data.setEndTimestamp(endTimestamp);
		BusinessDuration businessDuration = BusinessRuntimeCalculator.compute(getBusinessCalendar(),
				data.getStartTimestamp(), endTimestamp);
		return data.setBusinessRuntime(businessDuration.toNumber());
	}

	/**
	 * The interval starts at the session's resume time for this task, or at the task start if the
	 * session has none, and ends now; both ends are rounded to whole seconds. The delta is added
	 * to the stored working time (null counts as 0) and to the case's working time. Example:
	 * resumed at 10:00:00.4 (rounds to 10:00:00), now 10:05:00.6 (rounds to 10:05:01), so 301
	 * seconds are added.
	 */
	private TaskData calculateWorkingTime(IPersistentTransaction tx, WorkflowSession workflowSession, TaskData data) {
		Date resumeTimestamp = workflowSession.getWorkingTaskInfo(getId())
				.map(wi -> wi.resumeTime()).orElse(data.getStartTimestamp());
		resumeTimestamp = DateUtils.round(resumeTimestamp, Calendar.SECOND);
		Date currentTime = DateUtils.round(Now.asDate("task.working"), Calendar.SECOND);

		Duration duration = new DateTime(currentTime).minus(new DateTime(resumeTimestamp));
		long durationInSeconds = duration.toNumber();
		Long workingTimeInSeconds = data.getWorkingTime();
		if (workingTimeInSeconds == null) {
			workingTimeInSeconds = 0L;
		}
		workingTimeInSeconds += durationInSeconds;
		data = data.setWorkingTime(workingTimeInSeconds);
		updateWorkingTimeOfCase(tx, durationInSeconds);
		return data;
	}

	void updateWorkingTimeOfCase(IPersistentTransaction tx, long durationInSeconds) {
		// Resolves the case in the given transaction and adds the same delta there, so case and
		// task working times grow together.
		Case caseOfTask = getCase(tx);
		caseOfTask.updateWorkingTime(tx, durationInSeconds);
	}

	private TaskData setWorkerUser(WorkflowSession workflowSession, TaskData data) {
		// A session without a user clears the worker id instead of keeping an old one.
		if (workflowSession.getSessionUser() != null) {
			return data.setWorkerId(workflowSession.getSessionUser().getSecurityMemberId());
		} else {
			return data.setWorkerId(null);
		}
	}

	public Case getCase(IPersistentTransaction tx) {
		TaskData data = getData(tx);
		return getCase(tx, data);
	}

	@PermissionCheck("SESSION OWNS TaskSwitchEventRead PERMISSION OR OWNS TaskSwitchEventRead@SYSTEM PERMISSION")
	public TaskSwitchEvent getStartSwitchEvent(IPersistentTransaction tx) {
		return new Secure(this) {
		}.exec(() -> {
			// The start switch event id is read as a primitive long, so the stored row is expected
			// to carry one; this is set in makePersistentInternal.
			long startTaskSwitchEventId = getData(tx).getStartTaskSwitchEventId();
			return manager.findTaskSwitchEvent(tx, startTaskSwitchEventId);
		});
	}

	public WorkflowProcessModelVersion getProcessModelVersion(IPersistentTransaction tx) {
		return getCase(tx).getProcessModelVersion();
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskReadExpiryPriority PERMISSION OR OWNS TaskReadExpiryPriority@SYSTEM PERMISSION")
	public WorkflowPriority getExpiryPriority() {
		return new Secure(this) {
		}.exec(() -> tx().executeAndGet(this::getExpiryPriority));

	}

	private WorkflowPriority getExpiryPriority(IPersistentTransaction tx) {
		return getData(tx).getExpiryPriority();
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskReadOriginalPriority PERMISSION OR OWNS TaskReadOriginalPriority@SYSTEM PERMISSION")
	public WorkflowPriority getOriginalPriority() {
		return new Secure(this) {
		}.exec(() -> tx().executeAndGet(this::getOriginalPriority));
	}

	private WorkflowPriority getOriginalPriority(IPersistentTransaction tx) {
		return getData(tx).getOriginalPriority();
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskWriteExpiryPriority PERMISSION OR OWNS TaskWriteExpiryPriority@SYSTEM PERMISSION")
	public void setExpiryPriority(WorkflowPriority expiryPriority) {
		new Secure(this) {
		}.exec(() -> tx().execute(tx -> setExpiryPriority(tx, expiryPriority)));
	}

	/**
	 * Rejects null. The effective priority changes only if the task is already expired; otherwise
	 * only the stored expiry priority changes and is meant for later use.
	 */
	void setExpiryPriority(IPersistentTransaction tx, WorkflowPriority expiryPriority) {
		API.checkParameterNotNull(expiryPriority, "expiryPriority");
		lockAndExecuteDataManipulator(tx, (transaction, data) -> {
			if (data.getIsExpired()) {
				data = data.setPriority(expiryPriority);
			}
			return data.setExpiryPriority(expiryPriority);
		});
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskWriteOriginalPriority PERMISSION OR OWNS TaskWriteOriginalPriority@SYSTEM PERMISSION")
	public void setOriginalPriority(WorkflowPriority originalPriority) {
		new Secure(this) {
		}.exec(() -> tx().execute(tx -> setOriginalPriority(tx, originalPriority)));
	}

	/**
	 * Mirror of setExpiryPriority: the effective priority follows the new original priority only
	 * while the task is not expired.
	 */
	void setOriginalPriority(IPersistentTransaction tx, WorkflowPriority originalPriority) {
		API.checkParameterNotNull(originalPriority, "originalPriority");
		lockAndExecuteDataManipulator(tx, (transaction, data) -> {
			if (!data.getIsExpired()) {
				data = data.setPriority(originalPriority);
			}
			return data.setOriginalPriority(originalPriority);
		});
	}

	void expire() {
		tx().execute(this::expire);
	}

	void expire(IPersistentTransaction tx) {
		new TaskExpiry(tx, this).expire();
	}

	void suspend(IPersistentTransaction tx) {
		// Clears the worker and writes no workflow event.
		TaskData data = getAndLockData(tx);
		data = TaskStateSetter.set(data, TaskState.SUSPENDED);
		data = data.setWorkerId(null);
		writeData(tx, data);
	}

	private void cancelIntermediateEvent(IPersistentTransaction tx) {
		// Looks for any intermediate event with this task's id and cancels it; if there is none,
		// nothing happens.
		IntermediateEvent event = getIntermediateEvent(tx);
		if (event != null) {
			event.cancel(tx);
		}
	}

	private IntermediateEvent getIntermediateEvent(IPersistentTransaction tx) {
		return manager.getIntermediateEvents()
				.find(tx)
				.withFilter(DbIntermediateEventData.COLUMN_TASK_ID, getId())
				.any();
	}

	void endDelay() {
		tx().execute(this::endDelay);
	}

	/**
	 * Only a DELAYED task whose delay is null or already past moves to SUSPENDED and gets the
	 * delay-expired event; in every other case the data is not written.
	 */
	private void endDelay(IPersistentTransaction tx) {
		TaskData data = getAndLockData(tx);
		if (data.getState() == TaskState.DELAYED &&
				(data.getDelayTimestamp() == null
				|| TaskExpiry.isPastDate(data.getDelayTimestamp()))) {
			data = TaskStateSetter.set(data, TaskState.SUSPENDED);

			workflowEvents().create(tx, data,
					WorkflowEventKind.EVENT_TASK_DELAY_EXPIRED);

			writeData(tx, data);
		}
	}

	/**
	 * Rejects DONE and DESTROYED and accepts every state in the list. The case's active tasks are
	 * copied before the change, the destroy event is written only for persistent tasks, and the
	 * case is told its last child is gone when no other active task remains.
	 */
	public void destroy(IPersistentTransaction tx) {
		TaskData data = getAndLockData(tx);
		API.checkObjectState(data.getState(), "Task", WRONG_TASK_STATE_HINTS, TaskState.DELAYED,
				TaskState.SUSPENDED, TaskState.PARKED, TaskState.RESUMED,
				TaskState.FAILED, TaskState.READY_FOR_JOIN, TaskState.JOINING, TaskState.JOIN_FAILED, TaskState.CREATED, TaskState.WAITING_FOR_INTERMEDIATE_EVENT);

		Case caze = getCase(tx, data);
		ArrayList<ITask> activeTasks = new ArrayList<>(caze.tasks().ownActive(tx));

		// Persistence is read before the destroy so the event decision uses the state at entry.
		boolean isPersistent = isPersistent(tx);
		destroy(tx, data);

		if (isPersistent) {
			workflowEvents().create(tx, data, WorkflowEventKind.EVENT_DESTROY_TASK);
		}

		activeTasks.remove(this);
		if (activeTasks.isEmpty()) {
			caze.changeStateAfterChildIsDestroyed(tx);
		}
	}

	/**
	 * A RESUMED or CREATED task is detached from its worker session: cached process data is
	 * removed, the session drops the task and the session id is cleared. A task waiting for an
	 * intermediate event gets that event cancelled before the state becomes DESTROYED.
	 */
	private void destroy(IPersistentTransaction tx, TaskData data) {
		if ((data.getState() == TaskState.RESUMED ||
				data.getState() == TaskState.CREATED)) {
			// The session is found from the stored data, which still holds the worker session id
			// at this point.
			WorkflowSession session = getWorkerSession(tx);
			SessionProcessDataCache.get(session)
					.ifPresent(c -> c.removeProcessDataFromCache(tx, this));

			session.removeWorkingTask(tx, this);
			data = data.setWorkerSessionId(null);
		}
		if ((data.getState() == TaskState.WAITING_FOR_INTERMEDIATE_EVENT)) {
			cancelIntermediateEvent(tx);
		}

		data = TaskStateSetter.set(data, TaskState.DESTROYED);
		writeData(data);
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskReadWorkerSession PERMISSION OR OWNS TaskReadWorkerSession@SYSTEM PERMISSION")
	public WorkflowSession getWorkerSession() {
		return new Secure(this) {
		}.exec(() -> tx().executeAndGet(this::getWorkerSession));
	}

	WorkflowSession getWorkerSession(IPersistentTransaction tx) {
		TaskData data = getData(tx);
		// Returns null when no worker session id is stored; otherwise asks the workflow context
		// for the session with that id.
		if (data.getWorkerSessionId() == null) {
			return null;
		}
		return getWorkflowContext().findWorkflowSession(data.getWorkerSessionId());
	}

	void fail(String failReason, boolean retryAfterFailedTimeout) {
		tx().execute(tx -> fail(tx, failReason, retryAfterFailedTimeout));
	}

	/**
	 * Accepts RESUMED or JOINING; a JOINING task may fail only with retry. Each call increases the
	 * failure count. With retry, the next processing time comes from that count (first failure,
	 * count 1); without retry the timeout is cleared. A RESUMED task becomes FAILED and leaves its
	 * worker session; a JOINING task becomes JOIN_FAILED. The event carries failReason for
	 * getFailReason.
	 */
	void fail(IPersistentTransaction tx, String failReason, boolean retryAfterFailedTimeout) {
		TaskData data = getAndLockData(tx);
		API.checkObjectState(data.getState(), "Task", WRONG_TASK_STATE_HINTS, TaskState.RESUMED, TaskState.JOINING);
		if (data.getState() == TaskState.JOINING) {
			API.checkParameterTrue(retryAfterFailedTimeout, "retryAfterFailedTimeout");
		}

		data = data.setNumberOfFailures(data.getNumberOfFailures() + 1);
		if (retryAfterFailedTimeout) {
			data = data.setFailedTimeoutTimestamp(getNextFailedTimeoutTimestamp(data.getNumberOfFailures()));
		} else {
			data = data.setFailedTimeoutTimestamp(null);
		}
		if (data.getState() == TaskState.RESUMED) {
			data = TaskStateSetter.set(data, TaskState.FAILED);
			data = data.setWorkerId(null);
			data = data.setWorkerSessionId(null);

			// The session is read from the stored data, which still holds the old session id
			// because the cleared data is written only at the end of this method.
			WorkflowSession workerSession = getWorkerSession(tx);
			workerSession.removeWorkingTask(tx, this);

			SessionProcessDataCache.get(workerSession).ifPresent(c -> c.removeProcessDataFromCache(tx, this));
			workflowEvents().create(tx, data,
					WorkflowEventKind.EVENT_FAIL_TASK, failReason);
		} else {
			data = TaskStateSetter.set(data, TaskState.JOIN_FAILED);
			workflowEvents().create(tx, data,
					WorkflowEventKind.EVENT_JOIN_TASK_FAILED, failReason);

		}
		writeData(tx, data);
	}

	private static Date getNextFailedTimeoutTimestamp(int numberOfFailures) {
		// The count passed is the already increased one, so the first failure asks for the time
		// after failure number 1.
		return NextProcessingAfterFailureTimestamp.getNext(numberOfFailures);
	}

	public void endFailed() {
		tx().execute(this::endFailed);
	}

	/**
	 * Runs when a failure timeout is due. FAILED goes to SUSPENDED; JOINING goes to JOIN_FAILED
	 * with one more failure and a new retry time; JOIN_FAILED goes back to READY_FOR_JOIN. Any
	 * other state is written unchanged, which only refreshes the modified timestamps, and no event
	 * is created.
	 */
	void endFailed(IPersistentTransaction tx) {
		TaskData data = getAndLockData(tx);
		WorkflowEventKind eventKind = null;
		if (data.getState() == TaskState.FAILED) {
			data = TaskStateSetter.set(data, TaskState.SUSPENDED);
			eventKind = WorkflowEventKind.EVENT_FAILED_TASK_TIMEOUT_EXPIRED;
		} else if (data.getState() == TaskState.JOINING) {
			data = TaskStateSetter.set(data, TaskState.JOIN_FAILED);
			data = data.setNumberOfFailures(data.getNumberOfFailures() + 1);
			data = data.setFailedTimeoutTimestamp(getNextFailedTimeoutTimestamp(data.getNumberOfFailures()));
			eventKind = WorkflowEventKind.EVENT_JOINING_TASK_TIMEOUT_EXPIRED;
		} else if (data.getState() == TaskState.JOIN_FAILED) {
			data = TaskStateSetter.set(data, TaskState.READY_FOR_JOIN);
			eventKind = WorkflowEventKind.EVENT_JOIN_FAILED_TASK_TIMEOUT_EXPIRED;
		}
		writeData(tx, data);

		if (eventKind != null) {
			workflowEvents().create(tx, data, eventKind);
		}
	}

	@Override
	public void setActivator(ISecurityMember activator) {
		// Runs under Sudo, so it carries no permission check, unlike setExpiryActivator and
		// setOriginalActivator.
		Sudo.run(() -> activator().set(activator));
	}

	protected boolean isExpired(IPersistentTransaction tx) {
		return getData(tx).getIsExpired();
	}

	@Override
	@PermissionCheck("SESSION OWNS IntermediateEventRead PERMISSION OR OWNS IntermediateEventRead@SYSTEM PERMISSION")
	public IntermediateEvent getIntermediateEvent() {
		return new Secure(this) {
		}.exec(() -> {
			return tx().executeAndGet(this::getIntermediateEvent);
		});
	}

	@Override
	@PermissionCheck("SESSION OWNS IntermediateEventRead PERMISSION OR OWNS IntermediateEventRead@SYSTEM PERMISSION")
	public IntermediateEvent getTimeoutedCreatorIntermediateEvent() {
		return new Secure(this) {
		}.exec(() -> {
			// Only tasks created by a timed-out intermediate event carry this id; others get null.
			Long timeoutedCreatorIntermediateEventId = getData().getTimeoutedCreatorIntrmdtEventId();
			if (timeoutedCreatorIntermediateEventId == null) {
				return null;
			}
			return manager.getIntermediateEvents().find().byId(timeoutedCreatorIntermediateEventId);
		});
	}

	/**
	 * Throws unless the task is waiting for an intermediate event. It logs either the timeout or
	 * the received event, then moves to DELAYED if a delay timestamp lies in the future, or else
	 * to SUSPENDED. Example: with a delay one hour ahead the task becomes DELAYED and endDelay
	 * resumes it later.
	 */
	void endWaitingForIntermediateEvent(IPersistentTransaction tx, boolean timeouted) {
		lockAndExecuteDataManipulator(tx, (trans, data) -> {
			if (!TaskState.WAITING_FOR_INTERMEDIATE_EVENT.equals(data.getState())) {
				throw new IllegalStateException("Task " + getData().getKey()
						+ " must be in state " + TaskState.WAITING_FOR_INTERMEDIATE_EVENT + " to process an intermediate event."
						+ " Current state is " + data.getState());
			}
			if (timeouted) {
				workflowEvents().create(trans, data, WorkflowEventKind.EVENT_INTERMEDIATE_EVENT_TIMEOUT_EXPIRED);
			} else {
				workflowEvents().create(trans, data, WorkflowEventKind.EVENT_INTERMEDIATE_EVENT_RECEIVED);
			}
			if (data.getDelayTimestamp() != null && data.getDelayTimestamp().after(new Date())) {
				data = TaskStateSetter.set(data, TaskState.DELAYED);
			} else {
				data = TaskStateSetter.set(data, TaskState.SUSPENDED);
			}
			return data;
		});
	}

	/**
	 * Returns false for an already destroyed task and true otherwise. Unlike destroy(tx) it has no
	 * allowed-state list and does not update the case state. The event records the signal pattern
	 * and the received code.
	 */
	public boolean destroyBySignalEvent(IPersistentTransaction tx, SignalCode signalPattern, SignalCode receivedSignalCode) {
		TaskData taskData = getAndLockData(tx);

		if (taskData.getState() == TaskState.DESTROYED) {
			return false;
		}
		destroy(tx, taskData);
		workflowEvents().create(tx, taskData, WorkflowEventKind.EVENT_DESTROY_TASK_BY_SIGNAL,
				signalPattern.getRawCode(), receivedSignalCode.getRawCode());
		return true;
	}

	/**
	 * The active-task list is copied before the change. The case is updated only when no timeout
	 * task was started and this was its last active task; when a timeout task was started, that
	 * task keeps the case going.
	 */
	void destroyByIntermediateEventTimeout(IPersistentTransaction tx, boolean timeoutTaskStarted) {
		ArrayList<ITask> activeTasks = new ArrayList<>(getCase().tasks().ownActive(tx));

		lockAndExecuteDataManipulator(tx, (trans, data) -> {
			data = TaskStateSetter.set(data, TaskState.DESTROYED);
			workflowEvents().create(trans, data, WorkflowEventKind.EVENT_DESTROY_TASK_BY_INTERMEDIATE_EVENT_TIMEOUT);
			return data;
		});
		if (!timeoutTaskStarted) {
			activeTasks.remove(this);
			if (activeTasks.isEmpty()) {
				getCase(tx).changeStateAfterChildIsDestroyed(tx);
			}
		}
	}

	/**
	 * Runs under Sudo and only reads. A RESUMED task without a worker is judged as SUSPENDED. A
	 * RESUMED or PARKED task with a worker succeeds only for members of that worker. A SUSPENDED
	 * task succeeds for members of any responsible. Other states are wrong state, and a deleted
	 * referenced object counts as wrong user.
	 */
	@Override
	public ResumeTaskResult canUserResumeTask(IUserToken userToken) {
		return Sudo.get(() -> {
			TaskData data = getData();
			TaskState state = data.getState();
			try {
				if (state == TaskState.RESUMED || state == TaskState.PARKED) {
					IUser workerUser = new Worker(this).getUser(data);
					if (workerUser == null && state == TaskState.RESUMED) {
						state = TaskState.SUSPENDED;
					} else {
						if (workerUser != null && workerUser.isMember(userToken)) {
							return ResumeTaskResult.success(this, state);
						} else {
							return ResumeTaskResult.wrongUser(this, state);
						}
					}
				}
				if (state == TaskState.SUSPENDED) {
					if (responsibles().all().stream()
							.map(r -> r.get())
							.anyMatch(r -> r.isMember(userToken))) {
						return ResumeTaskResult.success(this, state);
					} else {
						return ResumeTaskResult.wrongUser(this, state);
					}
				}
				return ResumeTaskResult.wrongState(this, state);
			} catch (PersistentObjectDeletedException ex) {
				return ResumeTaskResult.wrongUser(this, state);
			}
		});
	}

	@Override
	public TaskData getAndLockData(IPersistentTransaction tx) {
		getCase().getAndLockData();
		return super.getAndLockData(tx);
	}

	@Override
	public ISecurityContext getSecurityContext(IPersistentTransaction tx) {
		// The security context comes from the workflow context of the application stored on the
		// task.
		WorkflowContext workflowContext = manager.getWorkflowContext(getData(tx).getApplicationId());
		return workflowContext.getSecurityContext(tx);
	}

	public ISecurityContext getSecurityContext() {
		return getClassPersistencyService().tx().executeAndGet(this::getSecurityContext);
	}

	@Override
	@PermissionCheck("SESSION IS SYSTEM")
	public IProcessData getInternalStartProcessData() {
		// Start process data is read from the start switch event, not from the session cache.
		return new Secure(this) {
		}.exec(() -> tx().executeAndGet(tx -> new StartProcessDataReader(getStartSwitchEvent(tx), tx).read()));
	}

	@Override
	@PermissionCheck("SESSION IS SYSTEM")
	public boolean isUpdatedOnStart() {
		return new Secure(this) {
		}.exec(() -> getData().getIsUpdatedOnStart());
	}

	@Override
	public boolean isOfflineTask() {
		// Reads the stored flag without a permission check.
		return getData().getIsOffline();
	}

	public void setOfflineTask(boolean isOffline) {
		// Locks and writes in its own transaction.
		lockAndExecuteDataManipulator((transaction, data) -> data.setIsOffline(isOffline));
	}

	@Override
	@PermissionCheck("SESSION IS SYSTEM")
	public void writeInternalStartProcessData(IProcessData startProcessData) {
		new Secure(this) {
		}.exec(() -> {
			// Writes through the start switch event, so getStartProcessData and
			// getInternalStartProcessData read back what is written here.
			tx().execute(tx -> new StartProcessDataWriter(getStartSwitchEvent(tx), startProcessData, tx).write());
		});
	}

	@Override
	@PermissionCheck("SESSION IS SYSTEM")
	public void updateTask(TaskUpdateDefinition updateDefinition, ISecurityMember expiryResponsible) {
		// A null expiry responsible becomes an empty list, which leaves the existing expiry
		// responsibles untouched.
		List<ISecurityMember> expiryResponsibles = expiryResponsible == null ? List.of() : List.of(expiryResponsible);
		new Secure(this) {
		}.exec(() -> updateTask(updateDefinition, expiryResponsibles));
	}

	public void updateTask(TaskUpdateDefinition updateDefinition, List<ISecurityMember> expiryResponsible) {
		tx().execute(tx -> updateTask(tx, updateDefinition, expiryResponsible));
	}

	@SuppressWarnings("unchecked")
	private void updateTask(IPersistentTransaction tx, TaskUpdateDefinition updateDefinition, List<ISecurityMember> expiryResponsibles) {
		TaskData task = getAndLockData(tx);
		task = task.setIsUpdatedOnStart(true);
		if (updateDefinition.getName().isChanged()) {
			names().set(tx, updateDefinition.getName().getValue());
		}
		if (updateDefinition.getCategoryPath().isChanged()) {
			task = task.setCategory(updateDefinition.getCategoryPath().getValue());
		}
		if (updateDefinition.getDescription().isChanged()) {
			descriptions().set(tx, updateDefinition.getDescription().getValue());
		}
		if (updateDefinition.getBusinessCalendar().isChanged()) {
			task = task.setBusinessCalendar(updateDefinition.getBusinessCalendar().getValue());
		}
		if (updateDefinition.getPriority().isChanged()) {
			WorkflowPriority priority = updateDefinition.getPriority().getValue();
			task = task.setPriority(priority);
			task = task.setOriginalPriority(priority);
		}
		if (updateDefinition.getExpiryTimestamp().isChanged() || task.getExpiryTimestamp() != null) {
			if (updateDefinition.getExpiryStartTaskElementPid().isChanged()) {
				task = task.setExpiryTaskStartElementPid(updateDefinition.getExpiryStartTaskElementPid().getValue());
			}
			if (updateDefinition.getExpiryPriority().isChanged()) {
				task = task.setExpiryPriority(updateDefinition.getExpiryPriority().getValue());
			}

			if (updateDefinition.getExpiryResponsible().isChanged() && !expiryResponsibles.isEmpty()) {
				// The expiry responsibles are cleared and rebuilt, so the listed members replace
				// any earlier ones.
				ExpiryResponsiblesImpl resp = expiry().responsibles();
				resp.set(tx, null);
				for (ISecurityMember expiryResponsible : expiryResponsibles) {
					resp.add(tx, expiryResponsible);
				}
			}
			if (updateDefinition.getExpiryTimestamp().isChanged()) {
				task = task.setExpiryTimestamp(updateDefinition.getExpiryTimestamp().getValue());
			}
		}
		writeData(tx, task);
		customFields().setAll(tx, updateDefinition.getCustomFields());
		updateDefinition.getCreationListener().accept(this);
	}

	@PermissionCheck("SESSION OWNS TaskRead PERMISSION OR OWNS TaskRead@SYSTEM PERMISSION")
	void checkReadPermission() {
		// The empty body means only the permission check runs; it throws if the TaskRead
		// permission is missing.
		new Secure(this) {
		}.exec(() -> {
		});
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskReadProcessData PERMISSION OR OWNS TaskReadProcessData@SYSTEM PERMISSION")
	public CompositeObject getEndProcessData() {
		return new Secure(this) {
		}.exec(() -> {
			// End process data exists only once the task has ended or reached a join state; for
			// any other state the result is null.
			TaskState[] states = { TaskState.DONE, TaskState.READY_FOR_JOIN, TaskState.JOINING, TaskState.JOIN_FAILED };
			if (!ArrayUtils.contains(states, getState())) {
				return null;
			}

			// Read the current process data
			return tx().executeAndGet(tx -> {
				// Taken from the current session's cache, so the result depends on the cache still
				// holding this task's data (see shouldCacheProcessData).
				IProcessData processData = SessionProcessDataCache.current()
						.getCurrentProcessData(tx, this);

				// Extract the $in data
				if (processData != null && ArrayUtils.contains(processData.getValueNames(), IN)) {
					Object inObject = processData.getValue(IN);
					if (inObject instanceof CompositeObject) {
						return (CompositeObject) inObject;
					}
				}

				return null;
			});
		});
	}

	@Override
	@PermissionCheck("SESSION OWNS TaskReadProcessData PERMISSION OR OWNS TaskReadProcessData@SYSTEM PERMISSION")
	public CompositeObject getStartProcessData() {
		return new Secure(this) {
		}.exec(() -> {
			// Returns null when the task has no start switch event.
			TaskSwitchEvent taskSwitchEvent = getStartSwitchEvent();
			if (taskSwitchEvent == null) {
				return null;
			}

			return tx().executeAndGet(tx -> {

				// Read the start object process data
				ProcessData processData = new StartProcessDataReader(taskSwitchEvent, tx).read();

				// Returns the input variable only when it is present and composite; any other
				// value yields null.
				if (processData != null && ArrayUtils.contains(processData.getValueNames(), IN)) {
					Object inObject = processData.getValue(IN);
					if (inObject instanceof CompositeObject) {
						return (CompositeObject) inObject;
					}
				}

				return null;
			});
		});
	}

	@Override
	public int getNumberOfFailures() {
		return getData().getNumberOfFailures();
	}

	@Override
	@PermissionCheck("SESSION OWNS WorkflowEventReadAll PERMISSION OR OWNS WorkflowEventReadAll@SYSTEM PERMISSION")
	public List<IWorkflowEvent> getWorkflowEvents() {
		return new Secure(this) {
		}.exec(() -> getCase().workflowEvents().all(this));
	}

	void timeoutIntermediateEventWithNoAction(IPersistentTransaction tx) {
		// Uses getData() rather than locked data, so only the event is recorded and the task state
		// stays as it is.
		workflowEvents().create(tx, getData(), WorkflowEventKind.EVENT_INTERMEDIATE_EVENT_TIMEOUT_EXPIRED);
	}

	@Override
	public ResumeTaskResult canResumeWithRequestPath(String requestPath) {
		// Runs under Sudo in its own transaction.
		return Sudo.get(() -> tx().executeAndGet(tx -> canResumeWithRequestPath(tx, requestPath)));
	}

	@Override
	public Integer getNumberOfResumes() {
		return getData().getNumberOfResumes();
	}

	/**
	 * Checks in order: application active (wrongRequestPath otherwise), then state SUSPENDED or
	 * PARKED (wrongState otherwise), then the path. A null path or one ending in
	 * autoDialogClose.ivp passes; any other path must equal getRequestPath(tx), the start path for
	 * suspended tasks and the stored path for parked ones.
	 */
	private ResumeTaskResult canResumeWithRequestPath(IPersistentTransaction tx, String requestPath) {
		TaskData data = getAndLockData(tx);

		if (getProcessModelVersion(tx).app().state().activityState() != ActivityState.ACTIVE) {
			return ResumeTaskResult.wrongRequestPath(this, getState());
		}

		if (data.getState() != TaskState.SUSPENDED && data.getState() != TaskState.PARKED) {
			return ResumeTaskResult.wrongState(this, getState());
		}
		// request paths ending with autoDialogClose.ivp are always accepted
		if (requestPath != null
				&& !requestPath.endsWith("autoDialogClose.ivp")
				&& !requestPath.equals(getRequestPath(tx))) {
			return ResumeTaskResult.wrongRequestPath(this, getState());
		}
		return ResumeTaskResult.success(this, getState());
	}

	/**
	 * True for RESUMED, CREATED and JOINING tasks, and for DONE or READY_FOR_JOIN tasks that ended
	 * less than CACHED_ENDED_TASK_DATA_MINIMUM minutes ago; false for all other states and when
	 * the task has been deleted.
	 */
	public boolean shouldCacheProcessData() {
		try {
			return tx().executeAndGet(tx -> {
				TaskData data = getAndLockData(tx);
				TaskState taskState = data.getState();
				if (taskState == TaskState.RESUMED || taskState == TaskState.CREATED || taskState == TaskState.JOINING) {
					return true;
				}
				if (taskState == TaskState.DONE || taskState == TaskState.READY_FOR_JOIN) {
					Date endTimestamp = data.getEndTimestamp();
					Date minTime = DateUtils.addMinutes(new Date(), -CACHED_ENDED_TASK_DATA_MINIMUM);
					if (minTime.before(endTimestamp)) {
						return true;
					}
				}
				return false;
			});
		} catch (PersistentObjectDeletedException ex) {
			return false;
		}
	}

	@Override
	public BusinessDuration getExpiresInBusinessDuration() {
		// Returns null without an expiry timestamp; otherwise measures from now to the expiry with
		// this task's business calendar. getExpiryTimestamp is permission-checked, so this method
		// is as well.
		Date expiryTimestamp = getExpiryTimestamp();
		if (expiryTimestamp == null) {
			return null;
		}
		IDefaultBusinessCalendar calendar = getBusinessCalendar();
		DateTime now = new DateTime();
		DateTime expiryTime = new DateTime(expiryTimestamp);
		return calendar.getBusinessDuration(now, expiryTime);
	}

	@Override
	public IDefaultBusinessCalendar getBusinessCalendar() {
		// Uses the calendar named in the task data when the application's settings have a
		// configuration for it; otherwise falls back to the case's business calendar.
		return Sudo.get(() -> {
			String name = getData().getBusinessCalendar();
			IBusinessCalendarSettings settings = IBusinessCalendarSettings.of(getApplication());
			IBusinessCalendarConfiguration config = settings.findBusinessCalendarConfiguration(name);
			if (config == null) {
				return getCase().getBusinessCalendar();
			}
			return IDefaultBusinessCalendar.create(settings, config);
		});
	}

	@Override
	public void setBusinessCalendar(IBusinessCalendar calendar) {
		Sudo.run(() -> {
			// Only the calendar name is stored; a null calendar stores a null name.
			String businessCalendarName = calendar == null ? null : calendar.getName();
			lockAndExecuteDataManipulator((transaction, data) -> data.setBusinessCalendar(businessCalendarName));
		});
	}

	@Override
	public ILocationService locations() {
		// A new location service bound to this task is created on each call.
		return new TaskLocationService(getWorkflowContext().getWorkflowManager(), this);
	}

	@Override
	public WebLink getStartLink() {
		// Builds "<application context path>/pro/<full request path>?taskId=<id>"; see
		// getFullRequestPath for the path part.
		URI uri = startLinkUriBuilder().toUri();
		return IWebLinkFactory.create(uri);
	}

	@Override
	public WebLink getStartLinkEmbedded() {
		// Same link as getStartLink with an additional embedInFrame query parameter that carries
		// no value.
		URI uri = startLinkUriBuilder().queryParam("embedInFrame", null).toUri();
		return IWebLinkFactory.create(uri);
	}

	@Override
	public WebLink getDetailLink() {
		// Points to the security context path plus "go/task" and identifies the task by uuid
		// rather than by numeric id.
		URI uri = UriBuilder.create()
				.path(getSecurityContext().contextPath())
				.path("go").path("task")
				.queryParam("id", uuid)
				.toUri();
		return IWebLinkFactory.create(uri);
	}

	private UriBuilder startLinkUriBuilder() {
		return UriBuilder.create()
				.path(getApplication().unversionizedContextPath())
				.path("pro")
				.path(getFullRequestPath())
				.queryParam("taskId", getId());
	}

	public WorkflowManager getWorkflowManager() {
		return manager;
	}

	/**
	 * A session is involved if it could resume the task now or can act as its stored worker user.
	 */
	public boolean isInvolved(ISession session) {
		if (canWorkOn(session) || hasWorkedOn(session)) {
			return true;
		}
		return false;
	}

	private boolean canWorkOn(ISession session) {
		return canUserResumeTask(session).wasSuccessful();
	}

	/**
	 * No stored worker means no involvement. Otherwise the session may act as the worker, and
	 * whether substitutes count follows the workflow configuration.
	 */
	private boolean hasWorkedOn(ISession session) {
		IUser workerUser = getWorkerUser();
		if (workerUser == null) {
			return false;
		}
		IUserToken.SubstituteInclusion substituteInclusion = WorkflowConfiguration.getWorkflowSubstituteHistory();
		return session.canActAsUser(workerUser, substituteInclusion);
	}
}
