/*
 * Records when a case passed through a task element. The parent key is the case id, while the task
 * element id and the execution time are plain fields. The cache annotations name CaseData as the
 * parent. They also attach TaskElementData as a foreign reference on taskElementId, with a nested
 * checker that decides which cached objects point to a given foreign key. Setters return a
 * modified clone(), and equals and hashCode cover the base state plus both fields.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Date;
import java.util.Objects;

@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("CaseData")
public final class TaskSwitchEventData extends PersistentChildObject {

  @OnDeleteForeignInvalidateThisCache(value = "TaskElementData", referenceChecker = TaskElementIdReferenceChecker.class)
  private long taskElementId;

  private Date executionTimestamp;

  /**
   * Matches by boxing taskElementId to Long and calling equals on the foreign key. Long 42 matches
   * an element id of 42, but Integer 42 does not, and a null foreign key throws
   * NullPointerException.
   */
  private static class TaskElementIdReferenceChecker implements IReferenceChecker<TaskSwitchEventData> {
    @Override
    public boolean isReferencedObject(TaskSwitchEventData object, Object keyOfForeignEntity) {
      return keyOfForeignEntity.equals(object.taskElementId);
    }
  }

  public TaskSwitchEventData(Long taskSwitchEventId, long caseId, long taskElementId, Date executionTimestamp) {
    super(taskSwitchEventId, caseId);
    this.taskElementId = taskElementId;
    this.executionTimestamp = executionTimestamp;
  }

  public long getTaskElementId() {
    return taskElementId;
  }

  /**
   * Changing the element id on the copy also changes which foreign key the reference checker
   * matches for it.
   */
  public TaskSwitchEventData setTaskElementId(long taskElementId) {
    var data = (TaskSwitchEventData) clone();
    data.taskElementId = taskElementId;
    return data;
  }

  public Date getExecutionTimestamp() {
    return executionTimestamp;
  }

  public TaskSwitchEventData setExecutionTimestamp(Date executionTimestamp) {
    var data = (TaskSwitchEventData) clone();
    data.executionTimestamp = executionTimestamp;
    return data;
  }

  public long getTaskSwitchEventId() {
    return (Long) getKey();
  }

  public long getCaseId() {
    return (Long) getParentKey();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof TaskSwitchEventData) {
      TaskSwitchEventData other = (TaskSwitchEventData) obj;
      return super.equals(other)
          && Objects.equals(taskElementId, other.taskElementId)
          && Objects.equals(executionTimestamp, other.executionTimestamp);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(
        super.hashCode(),
        taskElementId,
        executionTimestamp);
  }

}
