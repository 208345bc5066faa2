/*
 * Records that a task element ran within a case at a given time, in a child record whose own id is
 * its key and whose parent key is the case id. Setters return cloned copies and leave the receiver
 * unchanged. The annotation on taskElementId names TaskElementData and a nested checker, which
 * tests whether an event refers to a given task element key. The class annotation names CaseData
 * as the parent.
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

import lombok.SneakyThrows;

/**
 * Child entity of a case which contains information about a task that has
 * been executed.
 *
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("CaseData")
public final class TaskSwitchEventData extends PersistentChildObject
{
  @OnDeleteForeignInvalidateThisCache(value = "TaskElementData", 
          referenceChecker = TaskElementIdReferenceChecker.class)
  private long taskElementId;
  private Date executionTimestamp;
  
  public TaskSwitchEventData(Long taskSwitchEventId, long caseId, long taskElementId, Date executionTimestamp)
  {
    super(taskSwitchEventId, caseId);
    this.taskElementId = taskElementId;
    this.executionTimestamp = executionTimestamp;
  }

  public long getTaskElementId()
  {
    return taskElementId;
  }

  @SneakyThrows
  public TaskSwitchEventData setTaskElementId(long taskElementId)
  {
    // Cloning leaves this instance untouched; the caller must use the returned copy.
    TaskSwitchEventData copyInstance = (TaskSwitchEventData)clone();
    copyInstance.taskElementId = taskElementId;
    return copyInstance;
  }

  public Date getExecutionTimestamp()
  {
    // Returns the stored Date itself, so mutating it changes this record, its equality and its
    // hash code.
    return executionTimestamp;
  }

  @SneakyThrows
  public TaskSwitchEventData setExecutionTimestamp(Date executionTimestamp)
  {
    TaskSwitchEventData copyInstance = (TaskSwitchEventData)clone();
    copyInstance.executionTimestamp = executionTimestamp;
    return copyInstance;
  }

  public long getTaskSwitchEventId()
  {
    return (Long)getKey();
  }
  
  public long getCaseId()
  {
    return (Long)getParentKey();
  }

  /**
   * Matches an event against a foreign key. taskElementId is boxed to Long before Long.equals, so
   * only a Long of the same value matches: Long 7 matches taskElementId 7, but Integer 7 does not.
   */
  private static class TaskElementIdReferenceChecker implements IReferenceChecker<TaskSwitchEventData>
  {
    @Override
    public boolean isReferencedObject(TaskSwitchEventData obj, Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(obj.taskElementId);
    }  
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof TaskSwitchEventData other)
    {
      // Objects.equals boxes the primitive id and compares it by value.
      return super.equals(other)
              && Objects.equals(taskElementId, other.taskElementId)
              && Objects.equals(executionTimestamp, other.executionTimestamp);
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(super.hashCode(), taskElementId, executionTimestamp);
  }

}
