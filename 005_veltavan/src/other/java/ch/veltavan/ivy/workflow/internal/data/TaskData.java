/*
 * Holds one task record as a persistent child object, keyed by task id under a parent case id,
 * with cache annotations that tie it to case data and to the entities its id fields point at. Each
 * getter reads one field. Each setter returns a clone with that one field replaced, so callers
 * must keep the returned object. Nested reference checkers compare a foreign entity key against
 * one id field, and the field annotations choose which checker goes with which foreign entity
 * name. Secondary keys, equals and hashCode are built from the fields declared here plus what the
 * superclass contributes.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.WorkflowPriority;
import ch.veltavan.ivy.workflow.task.TaskBusinessState;

import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Both this class annotation and the businessCaseId field name "CaseData", so a record is linked
 * to case data once through its parent key and again through businessCaseId.
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("CaseData")
public final class TaskData extends PersistentChildObject {

  /**
   * Returned by getUUID and used as the last of the three secondary keys, so it must be non-null
   * whenever getSecondaryKeys is called.
   */
  private String uUID;
  /**
   * The annotated primitive id fields (this one, applicationId, startTaskSwitchEventId,
   * taskStartId) keep the annotation's default cascading setting, while every annotated nullable
   * Long id field sets isCascading = false.
   */
  @OnDeleteForeignInvalidateThisCache(value = "CaseData", referenceChecker = BusinessCaseIdReferenceChecker.class)
  private long businessCaseId;
  /**
   * Carries no foreign-reference annotation; it is the first secondary key and is boxed to Long
   * there.
   */
  private long securitySystemId;
  @OnDeleteForeignInvalidateThisCache(value = "ApplicationData", referenceChecker = ApplicationIdReferenceChecker.class)
  private long applicationId;
  @OnDeleteForeignInvalidateThisCache(value = "TaskSwitchEventData", referenceChecker = StartTaskSwitchEventIdReferenceChecker.class)
  private long startTaskSwitchEventId;
  @OnDeleteForeignInvalidateThisCache(value = "TaskSwitchEventData", isCascading = false, referenceChecker = EndTaskSwitchEventIdReferenceChecker.class)
  private Long endTaskSwitchEventId;
  @OnDeleteForeignInvalidateThisCache(value = "TaskStartData", referenceChecker = TaskStartIdReferenceChecker.class)
  private long taskStartId;
  @OnDeleteForeignInvalidateThisCache(value = "TaskEndData", isCascading = false, referenceChecker = TaskEndIdReferenceChecker.class)
  private Long taskEndId;
  private String workerId;
  private Integer workerSessionId;
  private WorkflowPriority expiryPriority;
  private Date expiryTimestamp;
  private String expiryTaskStartElementPid;
  private boolean isExpired;
  @OnDeleteForeignInvalidateThisCache(value = "TaskData", isCascading = false, referenceChecker = ExpiredCreatorTaskIdReferenceChecker.class)
  private Long expiredCreatorTaskId;
  @OnDeleteForeignInvalidateThisCache(value = "IntermediateEventData", isCascading = false, referenceChecker = TimeoutedCreatorIntrmdtEventIdReferenceChecker.class)
  private Long timeoutedCreatorIntrmdtEventId;
  private Date delayTimestamp;
  private TaskState state;
  private TaskBusinessState businessState;
  private String requestPath;
  private WorkflowPriority originalPriority;
  private WorkflowPriority priority;
  private Date startTimestamp;
  private Date endTimestamp;
  /**
   * Second secondary key, so it must be non-null when getSecondaryKeys runs; equals compares it
   * with Date.equals, that is, by millisecond time value.
   */
  private Date modifiedTimestamp;
  private String businessCalendar;
  private Long workingTime;
  private Long businessRuntime;
  private Date failedTimeoutTimestamp;
  /**
   * Only stored and returned here; nothing in this class increments it, so a caller that counts a
   * failure writes setNumberOfFailures(t.getNumberOfFailures() + 1), turning 2 into 3 on the
   * returned copy.
   */
  private int numberOfFailures;
  private int numberOfResumes;
  private String category;
  private boolean isUpdatedOnStart;
  private boolean isOffline;

  /**
   * Does no validation and no copying: each argument is assigned as passed, so Date arguments
   * become the very objects the caller holds, and the parameter named UUID lands in the field
   * uUID.
   */
  public TaskData(Long taskId, long caseId, String UUID, long businessCaseId, long securitySystemId, long applicationId,
          long startTaskSwitchEventId, Long endTaskSwitchEventId, long taskStartId, Long taskEndId, String workerId,
          Integer workerSessionId, WorkflowPriority expiryPriority, Date expiryTimestamp,
          String expiryTaskStartElementPid, boolean isExpired, Long expiredCreatorTaskId,
          Long timeoutedCreatorIntrmdtEventId, Date delayTimestamp, TaskState state, TaskBusinessState businessState,
          String requestPath, WorkflowPriority originalPriority, WorkflowPriority priority, Date startTimestamp,
          Date endTimestamp, Date modifiedTimestamp, String businessCalendar, Long workingTime, Long businessRuntime,
          Date failedTimeoutTimestamp, int numberOfFailures, int numberOfResumes, String category,
          boolean isUpdatedOnStart, boolean isOffline) {
    // taskId and caseId become the superclass key and parent key; getTaskId and getCaseId later
    // read them back through getKey and getParentKey.
    super(taskId, caseId);
    this.uUID = UUID;
    this.businessCaseId = businessCaseId;
    this.securitySystemId = securitySystemId;
    this.applicationId = applicationId;
    this.startTaskSwitchEventId = startTaskSwitchEventId;
    this.endTaskSwitchEventId = endTaskSwitchEventId;
    this.taskStartId = taskStartId;
    this.taskEndId = taskEndId;
    this.workerId = workerId;
    this.workerSessionId = workerSessionId;
    this.expiryPriority = expiryPriority;
    this.expiryTimestamp = expiryTimestamp;
    this.expiryTaskStartElementPid = expiryTaskStartElementPid;
    this.isExpired = isExpired;
    this.expiredCreatorTaskId = expiredCreatorTaskId;
    this.timeoutedCreatorIntrmdtEventId = timeoutedCreatorIntrmdtEventId;
    this.delayTimestamp = delayTimestamp;
    this.state = state;
    this.businessState = businessState;
    this.requestPath = requestPath;
    this.originalPriority = originalPriority;
    this.priority = priority;
    this.startTimestamp = startTimestamp;
    this.endTimestamp = endTimestamp;
    this.modifiedTimestamp = modifiedTimestamp;
    this.businessCalendar = businessCalendar;
    this.workingTime = workingTime;
    this.businessRuntime = businessRuntime;
    this.failedTimeoutTimestamp = failedTimeoutTimestamp;
    this.numberOfFailures = numberOfFailures;
    this.numberOfResumes = numberOfResumes;
    this.category = category;
    this.isUpdatedOnStart = isUpdatedOnStart;
    this.isOffline = isOffline;
  }

  public String getUUID() {
    return uUID;
  }

  /**
   * Copy-on-write: only the object returned by clone() is written. Chaining
   * t.setUUID(a).setWorkerId(b) clones twice and leaves t untouched, and every setter below
   * follows the same pattern.
   */
  public TaskData setUUID(String newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.uUID = newValue;
    return changedModel;
  }

  public long getBusinessCaseId() {
    return businessCaseId;
  }

  public TaskData setBusinessCaseId(long newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.businessCaseId = newValue;
    return changedModel;
  }

  public long getSecuritySystemId() {
    return securitySystemId;
  }

  public TaskData setSecuritySystemId(long newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.securitySystemId = newValue;
    return changedModel;
  }

  public long getApplicationId() {
    return applicationId;
  }

  public TaskData setApplicationId(long newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.applicationId = newValue;
    return changedModel;
  }

  public long getStartTaskSwitchEventId() {
    return startTaskSwitchEventId;
  }

  public TaskData setStartTaskSwitchEventId(long newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.startTaskSwitchEventId = newValue;
    return changedModel;
  }

  public Long getEndTaskSwitchEventId() {
    return endTaskSwitchEventId;
  }

  /**
   * Accepts null and stores it as is, after which the end-event checker matches no key.
   */
  public TaskData setEndTaskSwitchEventId(Long newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.endTaskSwitchEventId = newValue;
    return changedModel;
  }

  public long getTaskStartId() {
    return taskStartId;
  }

  public TaskData setTaskStartId(long newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.taskStartId = newValue;
    return changedModel;
  }

  public Long getTaskEndId() {
    return taskEndId;
  }

  public TaskData setTaskEndId(Long newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.taskEndId = newValue;
    return changedModel;
  }

  public String getWorkerId() {
    return workerId;
  }

  public TaskData setWorkerId(String newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.workerId = newValue;
    return changedModel;
  }

  public Integer getWorkerSessionId() {
    return workerSessionId;
  }

  public TaskData setWorkerSessionId(Integer newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.workerSessionId = newValue;
    return changedModel;
  }

  public WorkflowPriority getExpiryPriority() {
    return expiryPriority;
  }

  public TaskData setExpiryPriority(WorkflowPriority newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.expiryPriority = newValue;
    return changedModel;
  }

  public Date getExpiryTimestamp() {
    return expiryTimestamp;
  }

  public TaskData setExpiryTimestamp(Date newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.expiryTimestamp = newValue;
    return changedModel;
  }

  public String getExpiryTaskStartElementPid() {
    return expiryTaskStartElementPid;
  }

  public TaskData setExpiryTaskStartElementPid(String newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.expiryTaskStartElementPid = newValue;
    return changedModel;
  }

  public boolean getIsExpired() {
    return isExpired;
  }

  /**
   * Changes only the flag; expiryTimestamp, expiryPriority and expiryTaskStartElementPid stay as
   * they were, so an expiry update that spans several fields needs one chained setter per field.
   */
  public TaskData setIsExpired(boolean newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.isExpired = newValue;
    return changedModel;
  }

  public Long getExpiredCreatorTaskId() {
    return expiredCreatorTaskId;
  }

  public TaskData setExpiredCreatorTaskId(Long newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.expiredCreatorTaskId = newValue;
    return changedModel;
  }

  public Long getTimeoutedCreatorIntrmdtEventId() {
    return timeoutedCreatorIntrmdtEventId;
  }

  public TaskData setTimeoutedCreatorIntrmdtEventId(Long newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.timeoutedCreatorIntrmdtEventId = newValue;
    return changedModel;
  }

  public Date getDelayTimestamp() {
    return delayTimestamp;
  }

  public TaskData setDelayTimestamp(Date newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.delayTimestamp = newValue;
    return changedModel;
  }

  public TaskState getState() {
    return state;
  }

  public TaskData setState(TaskState newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.state = newValue;
    return changedModel;
  }

  public TaskBusinessState getBusinessState() {
    return businessState;
  }

  public TaskData setBusinessState(TaskBusinessState newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.businessState = newValue;
    return changedModel;
  }

  public String getRequestPath() {
    return requestPath;
  }

  public TaskData setRequestPath(String newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.requestPath = newValue;
    return changedModel;
  }

  public WorkflowPriority getOriginalPriority() {
    return originalPriority;
  }

  public TaskData setOriginalPriority(WorkflowPriority newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.originalPriority = newValue;
    return changedModel;
  }

  public WorkflowPriority getPriority() {
    return priority;
  }

  /**
   * Leaves originalPriority alone, so after this call priority and originalPriority can hold
   * different values.
   */
  public TaskData setPriority(WorkflowPriority newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.priority = newValue;
    return changedModel;
  }

  public Date getStartTimestamp() {
    return startTimestamp;
  }

  public TaskData setStartTimestamp(Date newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.startTimestamp = newValue;
    return changedModel;
  }

  public Date getEndTimestamp() {
    return endTimestamp;
  }

  public TaskData setEndTimestamp(Date newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.endTimestamp = newValue;
    return changedModel;
  }

  public Date getModifiedTimestamp() {
    return modifiedTimestamp;
  }

  public TaskData setModifiedTimestamp(Date newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.modifiedTimestamp = newValue;
    return changedModel;
  }

  public String getBusinessCalendar() {
    return businessCalendar;
  }

  public TaskData setBusinessCalendar(String newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.businessCalendar = newValue;
    return changedModel;
  }

  public Long getWorkingTime() {
    return workingTime;
  }

  public TaskData setWorkingTime(Long newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.workingTime = newValue;
    return changedModel;
  }

  public Long getBusinessRuntime() {
    return businessRuntime;
  }

  public TaskData setBusinessRuntime(Long newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.businessRuntime = newValue;
    return changedModel;
  }

  public Date getFailedTimeoutTimestamp() {
    return failedTimeoutTimestamp;
  }

  public TaskData setFailedTimeoutTimestamp(Date newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.failedTimeoutTimestamp = newValue;
    return changedModel;
  }

  public int getNumberOfFailures() {
    return numberOfFailures;
  }

  public TaskData setNumberOfFailures(int newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.numberOfFailures = newValue;
    return changedModel;
  }

  public int getNumberOfResumes() {
    return numberOfResumes;
  }

  public TaskData setNumberOfResumes(int newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.numberOfResumes = newValue;
    return changedModel;
  }

  public String getCategory() {
    return category;
  }

  public TaskData setCategory(String newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.category = newValue;
    return changedModel;
  }

  public boolean getIsUpdatedOnStart() {
    return isUpdatedOnStart;
  }

  public TaskData setIsUpdatedOnStart(boolean newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.isUpdatedOnStart = newValue;
    return changedModel;
  }

  public boolean getIsOffline() {
    return isOffline;
  }

  public TaskData setIsOffline(boolean newValue) {
    TaskData changedModel = (TaskData) clone();
    changedModel.isOffline = newValue;
    return changedModel;
  }

  /**
   * Casts getKey() to Long and unboxes it: a null key throws NullPointerException, and a key of
   * another type throws ClassCastException.
   */
  public long getTaskId() {
    return (Long) getKey();
  }

  /**
   * Same cast and unboxing as getTaskId, applied to the parent key.
   */
  public long getCaseId() {
    return (Long) getParentKey();
  }

  @Override
  public List<Object> getSecondaryKeys() {
    // List.of rejects null elements, so this throws NullPointerException if modifiedTimestamp or
    // uUID is null; the result is unmodifiable and ordered securitySystemId, modifiedTimestamp,
    // uUID.
    return List.of(securitySystemId, modifiedTimestamp, uUID);
  }

  /**
   * The long field is autoboxed to Long before equals runs, so a match needs keyOfForeignEntity to
   * be a Long of the same value: Integer 7 against Long 7 gives false. A null key throws
   * NullPointerException, because equals is called on it.
   */
  private static class BusinessCaseIdReferenceChecker implements IReferenceChecker<TaskData> {
    @Override
    public boolean isReferencedObject(TaskData object, Object keyOfForeignEntity) {
      return keyOfForeignEntity.equals(object.businessCaseId);
    }
  }

  private static class ApplicationIdReferenceChecker implements IReferenceChecker<TaskData> {
    @Override
    public boolean isReferencedObject(TaskData object, Object keyOfForeignEntity) {
      return keyOfForeignEntity.equals(object.applicationId);
    }
  }

  /**
   * Same boxing rule as the other primitive-field checkers; only startTaskSwitchEventId is
   * compared, never endTaskSwitchEventId, although both name "TaskSwitchEventData".
   */
  private static class StartTaskSwitchEventIdReferenceChecker implements IReferenceChecker<TaskData> {
    @Override
    public boolean isReferencedObject(TaskData object, Object keyOfForeignEntity) {
      return keyOfForeignEntity.equals(object.startTaskSwitchEventId);
    }
  }

  /**
   * endTaskSwitchEventId may be null, and then key.equals(null) is false, so a task with no end
   * event never counts as referencing one.
   */
  private static class EndTaskSwitchEventIdReferenceChecker implements IReferenceChecker<TaskData> {
    @Override
    public boolean isReferencedObject(TaskData object, Object keyOfForeignEntity) {
      return keyOfForeignEntity.equals(object.endTaskSwitchEventId);
    }
  }

  private static class TaskStartIdReferenceChecker implements IReferenceChecker<TaskData> {
    @Override
    public boolean isReferencedObject(TaskData object, Object keyOfForeignEntity) {
      return keyOfForeignEntity.equals(object.taskStartId);
    }
  }

  private static class TaskEndIdReferenceChecker implements IReferenceChecker<TaskData> {
    @Override
    public boolean isReferencedObject(TaskData object, Object keyOfForeignEntity) {
      return keyOfForeignEntity.equals(object.taskEndId);
    }
  }

  /**
   * The annotation on expiredCreatorTaskId names "TaskData" itself, so this checker matches the
   * key of another task record of the same type; a null field never matches.
   */
  private static class ExpiredCreatorTaskIdReferenceChecker implements IReferenceChecker<TaskData> {
    @Override
    public boolean isReferencedObject(TaskData object, Object keyOfForeignEntity) {
      return keyOfForeignEntity.equals(object.expiredCreatorTaskId);
    }
  }

  /**
   * Compares only timeoutedCreatorIntrmdtEventId; a null field never matches.
   */
  private static class TimeoutedCreatorIntrmdtEventIdReferenceChecker implements IReferenceChecker<TaskData> {
    @Override
    public boolean isReferencedObject(TaskData object, Object keyOfForeignEntity) {
      return keyOfForeignEntity.equals(object.timeoutedCreatorIntrmdtEventId);
    }
  }

  /**
   * Checks identity first, then type, then super.equals, then every field declared in this class
   * through Objects.equals, which boxes primitives and treats two nulls as equal. A new field must
   * be added here and in hashCode, or equal records could hash differently.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // The pattern-matching instanceof also returns false for null. Because the class is final,
    // only TaskData instances get past this check, which keeps the comparison symmetric.
    if (!(obj instanceof TaskData other)) {
      return false;
    }
    if (super.equals(other)
        && Objects.equals(uUID, other.uUID)
        && Objects.equals(businessCaseId, other.businessCaseId)
        && Objects.equals(securitySystemId, other.securitySystemId)
        && Objects.equals(applicationId, other.applicationId)
        && Objects.equals(startTaskSwitchEventId, other.startTaskSwitchEventId)
        && Objects.equals(endTaskSwitchEventId, other.endTaskSwitchEventId)
        && Objects.equals(taskStartId, other.taskStartId)
        && Objects.equals(taskEndId, other.taskEndId)
        && Objects.equals(workerId, other.workerId)
        && Objects.equals(workerSessionId, other.workerSessionId)
        && Objects.equals(expiryPriority, other.expiryPriority)
        && Objects.equals(expiryTimestamp, other.expiryTimestamp)
        && Objects.equals(expiryTaskStartElementPid, other.expiryTaskStartElementPid)
        && Objects.equals(isExpired, other.isExpired)
        && Objects.equals(expiredCreatorTaskId, other.expiredCreatorTaskId)
        && Objects.equals(timeoutedCreatorIntrmdtEventId, other.timeoutedCreatorIntrmdtEventId)
        && Objects.equals(delayTimestamp, other.delayTimestamp)
        && Objects.equals(state, other.state)
        && Objects.equals(businessState, other.businessState)
        && Objects.equals(requestPath, other.requestPath)
        && Objects.equals(originalPriority, other.originalPriority)
        && Objects.equals(priority, other.priority)
        && Objects.equals(startTimestamp, other.startTimestamp)
        && Objects.equals(endTimestamp, other.endTimestamp)
        && Objects.equals(modifiedTimestamp, other.modifiedTimestamp)
        && Objects.equals(businessCalendar, other.businessCalendar)
        && Objects.equals(workingTime, other.workingTime)
        && Objects.equals(businessRuntime, other.businessRuntime)
        && Objects.equals(failedTimeoutTimestamp, other.failedTimeoutTimestamp)
        && Objects.equals(numberOfFailures, other.numberOfFailures)
        && Objects.equals(numberOfResumes, other.numberOfResumes)
        && Objects.equals(category, other.category)
        && Objects.equals(isUpdatedOnStart, other.isUpdatedOnStart)
        && Objects.equals(isOffline, other.isOffline)) {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Hashes super.hashCode and the same fields that equals compares, so equal records give equal
    // hashes. Within this class, fields are written only in the constructor or on fresh clones, so
    // the fields declared here do not change once an instance is hashed.
    return Objects.hash(super.hashCode(), uUID, businessCaseId, securitySystemId, applicationId, startTaskSwitchEventId,
            endTaskSwitchEventId, taskStartId, taskEndId, workerId, workerSessionId, expiryPriority, expiryTimestamp,
            expiryTaskStartElementPid, isExpired, expiredCreatorTaskId, timeoutedCreatorIntrmdtEventId, delayTimestamp,
            state, businessState, requestPath, originalPriority, priority, startTimestamp, endTimestamp,
            modifiedTimestamp, businessCalendar, workingTime, businessRuntime, failedTimeoutTimestamp,
            numberOfFailures, numberOfResumes, category, isUpdatedOnStart, isOffline);
  }
}
