/*
 * Holds one task record as a cached value object, keyed by a task id and a parent case id that the
 * constructor hands to PersistentChildObject and that getTaskId and getCaseId read back. Fields
 * change only through the set methods, and each of them returns a changed copy, so callers must
 * keep the returned object. The class annotations link the cache to the CaseData parent, and each
 * annotated foreign-id field names a nested checker that tests, given a foreign key, whether this
 * task refers to that entity. equals and hashCode cover the keys and every field, and
 * getSecondaryKeys exposes three further lookup values.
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

import lombok.SneakyThrows;

/**
 * Class-level cache settings: the advisor is named by class literal, but the parent entity is
 * named by the string CaseData, which the compiler does not check, so renaming that entity means
 * updating this string and every string in the field triggers below.
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("CaseData")
public final class TaskData extends PersistentChildObject {
  
  /**
   * Read by getSecondaryKeys, which puts it into List.of and so needs it non-null whenever
   * secondary keys are requested.
   */
  private String uUID;
  
  /**
   * This trigger tests businessCaseId, while the class-level CaseData trigger concerns the parent
   * key given to the constructor; the two ids are stored separately and need not be equal.
   */
  @OnDeleteForeignInvalidateThisCache(value = "CaseData", referenceChecker = BusinessCaseIdReferenceChecker.class)
  private long businessCaseId;
  /**
   * Has no trigger of its own; it is the first element of the list returned by getSecondaryKeys.
   */
  private long securitySystemId;
  
  @OnDeleteForeignInvalidateThisCache(value = "ApplicationData", referenceChecker = ApplicationIdReferenceChecker.class)
  private long applicationId;
  
  @OnDeleteForeignInvalidateThisCache(value = "ProcessModelData", referenceChecker = ProcessModelIdReferenceChecker.class)
  private long processModelId;
  
  /**
   * The start and end switch event ids both point at TaskSwitchEventData but have separate
   * checkers, so each field is tested on its own against a deleted event's key.
   */
  @OnDeleteForeignInvalidateThisCache(value = "TaskSwitchEventData", referenceChecker = StartTaskSwitchEventIdReferenceChecker.class)
  private long startTaskSwitchEventId;
  
  /**
   * The four triggers with isCascading = false sit exactly on the boxed Long fields, which can
   * hold null; for a null field the checker receives equals(null) and returns false.
   */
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
  
  /**
   * Self-reference: the foreign entity named here is TaskData itself, and the checker compares
   * this nullable id with the key of the deleted task.
   */
  @OnDeleteForeignInvalidateThisCache(value = "TaskData", isCascading = false, referenceChecker = ExpiredCreatorTaskIdReferenceChecker.class)
  private Long expiredCreatorTaskId;
  
  @OnDeleteForeignInvalidateThisCache(value = "IntermediateEventData", isCascading = false, referenceChecker = TimeoutedCreatorIntrmdtEventIdReferenceChecker.class)
  private Long timeoutedCreatorIntrmdtEventId;
  
  private Date delayTimestamp;
  private TaskState state;
  private TaskBusinessState businessState;
  private String requestPath;
  private WorkflowPriority originalPriority;
  /**
   * setPriority changes only this field; originalPriority keeps its value unless it is set
   * separately.
   */
  private WorkflowPriority priority;
  private Date startTimestamp;
  private Date endTimestamp;
  /**
   * Second element of getSecondaryKeys, so it must be non-null there, like uUID.
   */
  private Date modifiedTimestamp;
  private String businessCalendar;
  private Long workingTime;
  private Long businessRuntime;
  private Date failedTimeoutTimestamp;
  /**
   * Plain counters with no bounds check; the setters store any int, including negative values.
   */
  private int numberOfFailures;
  private int numberOfResumes;
  private String category;
  private boolean isUpdatedOnStart;
  private boolean isOffline;

  /**
   * Stores every argument as given, with no validation and no copying of the Date objects; taskId
   * is boxed and passed through as is, while getTaskId later unboxes the key and so needs it
   * non-null.
   */
  public TaskData(Long taskId, long caseId, String uUID, long businessCaseId, long securitySystemId,
      long applicationId, long processModelId, long startTaskSwitchEventId, Long endTaskSwitchEventId,
      long taskStartId, Long taskEndId, String workerId, Integer workerSessionId, WorkflowPriority expiryPriority,
      Date expiryTimestamp, String expiryTaskStartElementPid, boolean isExpired, Long expiredCreatorTaskId,
      Long timeoutedCreatorIntrmdtEventId, Date delayTimestamp, TaskState state, TaskBusinessState businessState,
      String requestPath, WorkflowPriority originalPriority, WorkflowPriority priority, Date startTimestamp,
      Date endTimestamp, Date modifiedTimestamp, String businessCalendar, Long workingTime, Long businessRuntime,
      Date failedTimeoutTimestamp, int numberOfFailures, int numberOfResumes, String category, boolean isUpdatedOnStart,
      boolean isOffline) {
    // getTaskId and getCaseId read these two values back through getKey and getParentKey.
    super(taskId, caseId);
    this.uUID = uUID;
    this.businessCaseId = businessCaseId;
    this.securitySystemId = securitySystemId;
    this.applicationId = applicationId;
    this.processModelId = processModelId;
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

  // The setters leave this instance untouched and return a modified clone.

  public String getUUID() {
    return uUID;
  }

  @SneakyThrows
  public TaskData setUUID(String uUID) {
    TaskData data = (TaskData) clone();
    // Only the copy's field is written; the instance the setter was called on keeps its old value.
    data.uUID = uUID;
    return data;
  }

  public long getBusinessCaseId() {
    return businessCaseId;
  }

  @SneakyThrows
  public TaskData setBusinessCaseId(long businessCaseId) {
    TaskData data = (TaskData) clone();
    data.businessCaseId = businessCaseId;
    return data;
  }

  public long getSecuritySystemId() {
    return securitySystemId;
  }

  @SneakyThrows
  public TaskData setSecuritySystemId(long securitySystemId) {
    TaskData data = (TaskData) clone();
    data.securitySystemId = securitySystemId;
    return data;
  }

  public long getApplicationId() {
    return applicationId;
  }

  @SneakyThrows
  public TaskData setApplicationId(long applicationId) {
    TaskData data = (TaskData) clone();
    data.applicationId = applicationId;
    return data;
  }

  public long getProcessModelId() {
    return processModelId;
  }

  @SneakyThrows
  public TaskData setProcessModelId(long processModelId) {
    TaskData data = (TaskData) clone();
    data.processModelId = processModelId;
    return data;
  }

  public long getStartTaskSwitchEventId() {
    return startTaskSwitchEventId;
  }

  @SneakyThrows
  public TaskData setStartTaskSwitchEventId(long startTaskSwitchEventId) {
    TaskData data = (TaskData) clone();
    data.startTaskSwitchEventId = startTaskSwitchEventId;
    return data;
  }

  /**
   * Boxed, so it returns null when null was stored; callers that unbox it to long must check
   * first.
   */
  public Long getEndTaskSwitchEventId() {
    return endTaskSwitchEventId;
  }

  @SneakyThrows
  public TaskData setEndTaskSwitchEventId(Long endTaskSwitchEventId) {
    TaskData data = (TaskData) clone();
    data.endTaskSwitchEventId = endTaskSwitchEventId;
    return data;
  }

  public long getTaskStartId() {
    return taskStartId;
  }

  @SneakyThrows
  public TaskData setTaskStartId(long taskStartId) {
    TaskData data = (TaskData) clone();
    data.taskStartId = taskStartId;
    return data;
  }

  /**
   * Nullable like the end switch event id; a null here never matches a deleted TaskEndData key in
   * its checker.
   */
  public Long getTaskEndId() {
    return taskEndId;
  }

  @SneakyThrows
  public TaskData setTaskEndId(Long taskEndId) {
    TaskData data = (TaskData) clone();
    data.taskEndId = taskEndId;
    return data;
  }

  public String getWorkerId() {
    return workerId;
  }

  @SneakyThrows
  public TaskData setWorkerId(String workerId) {
    TaskData data = (TaskData) clone();
    data.workerId = workerId;
    return data;
  }

  public Integer getWorkerSessionId() {
    return workerSessionId;
  }

  @SneakyThrows
  public TaskData setWorkerSessionId(Integer workerSessionId) {
    TaskData data = (TaskData) clone();
    data.workerSessionId = workerSessionId;
    return data;
  }

  public WorkflowPriority getExpiryPriority() {
    return expiryPriority;
  }

  @SneakyThrows
  public TaskData setExpiryPriority(WorkflowPriority expiryPriority) {
    TaskData data = (TaskData) clone();
    data.expiryPriority = expiryPriority;
    return data;
  }

  /**
   * Returns the stored Date itself, so calling setTime on the result changes this instance, its
   * equals result and its hashCode without going through a setter.
   */
  public Date getExpiryTimestamp() {
    return expiryTimestamp;
  }

  @SneakyThrows
  public TaskData setExpiryTimestamp(Date expiryTimestamp) {
    TaskData data = (TaskData) clone();
    data.expiryTimestamp = expiryTimestamp;
    return data;
  }

  public String getExpiryTaskStartElementPid() {
    return expiryTaskStartElementPid;
  }

  @SneakyThrows
  public TaskData setExpiryTaskStartElementPid(String expiryTaskStartElementPid) {
    TaskData data = (TaskData) clone();
    data.expiryTaskStartElementPid = expiryTaskStartElementPid;
    return data;
  }

  /**
   * Primitive flag, so unlike the boxed ids it cannot be null and defaults to whatever the
   * constructor received.
   */
  public boolean getIsExpired() {
    return isExpired;
  }

  @SneakyThrows
  public TaskData setIsExpired(boolean isExpired) {
    TaskData data = (TaskData) clone();
    data.isExpired = isExpired;
    return data;
  }

  public Long getExpiredCreatorTaskId() {
    return expiredCreatorTaskId;
  }

  @SneakyThrows
  public TaskData setExpiredCreatorTaskId(Long expiredCreatorTaskId) {
    TaskData data = (TaskData) clone();
    data.expiredCreatorTaskId = expiredCreatorTaskId;
    return data;
  }

  public Long getTimeoutedCreatorIntrmdtEventId() {
    return timeoutedCreatorIntrmdtEventId;
  }

  @SneakyThrows
  public TaskData setTimeoutedCreatorIntrmdtEventId(Long timeoutedCreatorIntrmdtEventId) {
    TaskData data = (TaskData) clone();
    data.timeoutedCreatorIntrmdtEventId = timeoutedCreatorIntrmdtEventId;
    return data;
  }

  public Date getDelayTimestamp() {
    return delayTimestamp;
  }

  @SneakyThrows
  public TaskData setDelayTimestamp(Date delayTimestamp) {
    TaskData data = (TaskData) clone();
    data.delayTimestamp = delayTimestamp;
    return data;
  }

  public TaskState getState() {
    return state;
  }

  @SneakyThrows
  public TaskData setState(TaskState state) {
    TaskData data = (TaskData) clone();
    data.state = state;
    return data;
  }

  public TaskBusinessState getBusinessState() {
    return businessState;
  }

  @SneakyThrows
  public TaskData setBusinessState(TaskBusinessState businessState) {
    TaskData data = (TaskData) clone();
    data.businessState = businessState;
    return data;
  }

  public String getRequestPath() {
    return requestPath;
  }

  @SneakyThrows
  public TaskData setRequestPath(String requestPath) {
    TaskData data = (TaskData) clone();
    data.requestPath = requestPath;
    return data;
  }

  public WorkflowPriority getOriginalPriority() {
    return originalPriority;
  }

  @SneakyThrows
  public TaskData setOriginalPriority(WorkflowPriority originalPriority) {
    TaskData data = (TaskData) clone();
    data.originalPriority = originalPriority;
    return data;
  }

  public WorkflowPriority getPriority() {
    return priority;
  }

  @SneakyThrows
  public TaskData setPriority(WorkflowPriority priority) {
    TaskData data = (TaskData) clone();
    data.priority = priority;
    return data;
  }

  public Date getStartTimestamp() {
    return startTimestamp;
  }

  @SneakyThrows
  public TaskData setStartTimestamp(Date startTimestamp) {
    TaskData data = (TaskData) clone();
    data.startTimestamp = startTimestamp;
    return data;
  }

  public Date getEndTimestamp() {
    return endTimestamp;
  }

  @SneakyThrows
  public TaskData setEndTimestamp(Date endTimestamp) {
    TaskData data = (TaskData) clone();
    data.endTimestamp = endTimestamp;
    return data;
  }

  public Date getModifiedTimestamp() {
    return modifiedTimestamp;
  }

  @SneakyThrows
  public TaskData setModifiedTimestamp(Date modifiedTimestamp) {
    TaskData data = (TaskData) clone();
    data.modifiedTimestamp = modifiedTimestamp;
    return data;
  }

  public String getBusinessCalendar() {
    return businessCalendar;
  }

  @SneakyThrows
  public TaskData setBusinessCalendar(String businessCalendar) {
    TaskData data = (TaskData) clone();
    data.businessCalendar = businessCalendar;
    return data;
  }

  public Long getWorkingTime() {
    return workingTime;
  }

  @SneakyThrows
  public TaskData setWorkingTime(Long workingTime) {
    TaskData data = (TaskData) clone();
    data.workingTime = workingTime;
    return data;
  }

  public Long getBusinessRuntime() {
    return businessRuntime;
  }

  @SneakyThrows
  public TaskData setBusinessRuntime(Long businessRuntime) {
    TaskData data = (TaskData) clone();
    data.businessRuntime = businessRuntime;
    return data;
  }

  public Date getFailedTimeoutTimestamp() {
    return failedTimeoutTimestamp;
  }

  @SneakyThrows
  public TaskData setFailedTimeoutTimestamp(Date failedTimeoutTimestamp) {
    TaskData data = (TaskData) clone();
    data.failedTimeoutTimestamp = failedTimeoutTimestamp;
    return data;
  }

  public int getNumberOfFailures() {
    return numberOfFailures;
  }

  @SneakyThrows
  public TaskData setNumberOfFailures(int numberOfFailures) {
    TaskData data = (TaskData) clone();
    data.numberOfFailures = numberOfFailures;
    return data;
  }

  public int getNumberOfResumes() {
    return numberOfResumes;
  }

  @SneakyThrows
  public TaskData setNumberOfResumes(int numberOfResumes) {
    TaskData data = (TaskData) clone();
    data.numberOfResumes = numberOfResumes;
    return data;
  }

  public String getCategory() {
    return category;
  }

  @SneakyThrows
  public TaskData setCategory(String category) {
    TaskData data = (TaskData) clone();
    data.category = category;
    return data;
  }

  public boolean getIsUpdatedOnStart() {
    return isUpdatedOnStart;
  }

  @SneakyThrows
  public TaskData setIsUpdatedOnStart(boolean isUpdatedOnStart) {
    TaskData data = (TaskData) clone();
    data.isUpdatedOnStart = isUpdatedOnStart;
    return data;
  }

  public boolean getIsOffline() {
    return isOffline;
  }

  @SneakyThrows
  public TaskData setIsOffline(boolean isOffline) {
    TaskData data = (TaskData) clone();
    data.isOffline = isOffline;
    return data;
  }

  /**
   * Unboxes the key that the constructor received as taskId; a null key ends in
   * NullPointerException, and a key of another type in ClassCastException.
   */
  public long getTaskId() {
    return ((Long)getKey()).longValue();
  }

  /**
   * Same unboxing as getTaskId, applied to the parent key that came from the constructor's caseId.
   */
  public long getCaseId() {
    return ((Long)getParentKey()).longValue();
  }

  /**
   * List.of rejects null elements, so this throws NullPointerException when modifiedTimestamp or
   * uUID is null. The list is unmodifiable, and its order is securitySystemId, modifiedTimestamp,
   * uUID.
   */
  public List<Object> getSecondaryKeys() {
    return List.of(Long.valueOf(securitySystemId), modifiedTimestamp, uUID);
  }

  /**
   * Checks the superclass equality first, then every field here, using Objects.equals for
   * references and == for primitives; Dates compare by millisecond value, so two copies whose
   * modifiedTimestamp differs by 1 ms are unequal.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Pattern matching binds other only for a TaskData; because the class is final no subclass can
    // arrive, and null fails the instanceof test and falls through to false.
    if (obj instanceof TaskData other) {
      return super.equals(other)
          && Objects.equals(uUID, other.uUID)
          && businessCaseId == other.businessCaseId
          && securitySystemId == other.securitySystemId
          && applicationId == other.applicationId
          && processModelId == other.processModelId
          && startTaskSwitchEventId == other.startTaskSwitchEventId
          && Objects.equals(endTaskSwitchEventId, other.endTaskSwitchEventId)
          && taskStartId == other.taskStartId
          && Objects.equals(taskEndId, other.taskEndId)
          && Objects.equals(workerId, other.workerId)
          && Objects.equals(workerSessionId, other.workerSessionId)
          && Objects.equals(expiryPriority, other.expiryPriority)
          && Objects.equals(expiryTimestamp, other.expiryTimestamp)
          && Objects.equals(expiryTaskStartElementPid, other.expiryTaskStartElementPid)
          && isExpired == other.isExpired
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
          && numberOfFailures == other.numberOfFailures
          && numberOfResumes == other.numberOfResumes
          && Objects.equals(category, other.category)
          && isUpdatedOnStart == other.isUpdatedOnStart
          && isOffline == other.isOffline;
    }
    return false;
  }

  /**
   * Uses super.hashCode() and the same fields that equals compares, so objects that are equal give
   * equal hashes, provided the superclass equals and hashCode agree as well; Objects.hash boxes
   * the primitives into a new array on each call.
   */
  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), uUID, businessCaseId, securitySystemId, applicationId, processModelId,
        startTaskSwitchEventId, endTaskSwitchEventId, taskStartId, taskEndId, workerId, workerSessionId,
        expiryPriority, expiryTimestamp, expiryTaskStartElementPid, isExpired, expiredCreatorTaskId,
        timeoutedCreatorIntrmdtEventId, delayTimestamp, state, businessState, requestPath, originalPriority,
        priority, startTimestamp, endTimestamp, modifiedTimestamp, businessCalendar, workingTime,
        businessRuntime, failedTimeoutTimestamp, numberOfFailures, numberOfResumes, category, isUpdatedOnStart,
        isOffline);
  }

  /**
   * Each nested checker calls the foreign key's equals with the boxed field, so a match needs the
   * same boxed type: Long 42 matches businessCaseId 42, but Integer 42 does not, because
   * Integer.equals accepts only Integer. A null key throws NullPointerException.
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
   * Same comparison for processModelId; the ProcessModelData key must be a Long for any match.
   */
  private static class ProcessModelIdReferenceChecker implements IReferenceChecker<TaskData> {
    @Override
    public boolean isReferencedObject(TaskData object, Object keyOfForeignEntity) {
      return keyOfForeignEntity.equals(object.processModelId);
    }
  }

  private static class StartTaskSwitchEventIdReferenceChecker implements IReferenceChecker<TaskData> {
    @Override
    public boolean isReferencedObject(TaskData object, Object keyOfForeignEntity) {
      return keyOfForeignEntity.equals(object.startTaskSwitchEventId);
    }
  }

  /**
   * For this nullable field, a task with no end event passes null to equals, which returns false,
   * so such a task never matches a deleted TaskSwitchEventData.
   */
  private static class EndTaskSwitchEventIdReferenceChecker implements IReferenceChecker<TaskData> {
    @Override
    public boolean isReferencedObject(TaskData object, Object keyOfForeignEntity) {
      return keyOfForeignEntity.equals(object.endTaskSwitchEventId);
    }
  }

  /**
   * The field is primitive, so it is boxed to Long before the comparison, as in the businessCaseId
   * checker.
   */
  private static class TaskStartIdReferenceChecker implements IReferenceChecker<TaskData> {
    @Override
    public boolean isReferencedObject(TaskData object, Object keyOfForeignEntity) {
      return keyOfForeignEntity.equals(object.taskStartId);
    }
  }

  /**
   * A null taskEndId never matches, the same as for the end switch event id.
   */
  private static class TaskEndIdReferenceChecker implements IReferenceChecker<TaskData> {
    @Override
    public boolean isReferencedObject(TaskData object, Object keyOfForeignEntity) {
      return keyOfForeignEntity.equals(object.taskEndId);
    }
  }

  /**
   * A deleted TaskData key is compared with the creator id; a task whose creator id is null never
   * matches.
   */
  private static class ExpiredCreatorTaskIdReferenceChecker implements IReferenceChecker<TaskData> {
    @Override
    public boolean isReferencedObject(TaskData object, Object keyOfForeignEntity) {
      return keyOfForeignEntity.equals(object.expiredCreatorTaskId);
    }
  }

  /**
   * The same null rule applies: with no creator event stored, equals receives null and the checker
   * returns false.
   */
  private static class TimeoutedCreatorIntrmdtEventIdReferenceChecker implements IReferenceChecker<TaskData> {
    @Override
    public boolean isReferencedObject(TaskData object, Object keyOfForeignEntity) {
      return keyOfForeignEntity.equals(object.timeoutedCreatorIntrmdtEventId);
    }
  }
}
