/*
 * Holds one cached, persisted receiver record whose parent key is the waiting task id. It stores a
 * signal code pattern, a required task start id, and an optional id of the signaled task that was
 * started. Setters return modified clones. Two nested checkers match foreign keys against the task
 * start id and the started signaled task id, and equals and hashCode cover all fields plus the
 * superclass state.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Objects;

import lombok.SneakyThrows;

/**
 * The parent key given to the superclass is waitingTaskId, matching the TaskData entity named in
 * the parent annotation.
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("TaskData")
public final class TaskBoundarySignalEventReceiverData extends PersistentChildObject
{
  private String signalCodePattern;
  @OnDeleteForeignInvalidateThisCache(value = "TaskStartData", referenceChecker = SignaledTaskTaskStartIdReferenceChecker.class)
  private long signaledTaskTaskStartId;
  @OnDeleteForeignInvalidateThisCache(value = "SignaledTaskData", isCascading = false, referenceChecker = StartedSignaledTaskIdReferenceChecker.class)
  private Long startedSignaledTaskId;

  /**
   * Reports whether the given foreign key equals startedSignaledTaskId, and always returns false
   * while that field is null.
   */
  private static class StartedSignaledTaskIdReferenceChecker implements IReferenceChecker<TaskBoundarySignalEventReceiverData>
  {
    @Override
    public boolean isReferencedObject(TaskBoundarySignalEventReceiverData object, Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(object.startedSignaledTaskId);
    }
  }

  private static class SignaledTaskTaskStartIdReferenceChecker implements IReferenceChecker<TaskBoundarySignalEventReceiverData>
  {
    @Override
    public boolean isReferencedObject(TaskBoundarySignalEventReceiverData object, Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(object.signaledTaskTaskStartId);
    }
  }

  /**
   * The key argument is named taskSignalEventId and the parent key is waitingTaskId. Both are read
   * back through getTaskSignalEventId and getWaitingTaskId.
   */
  public TaskBoundarySignalEventReceiverData(
          Long taskSignalEventId,
          long waitingTaskId, String signalCodePattern, long signaledTaskTaskStartId, Long startedSignaledTaskId)
  {
    super(taskSignalEventId, waitingTaskId);
    this.signalCodePattern = signalCodePattern;
    this.signaledTaskTaskStartId = signaledTaskTaskStartId;
    this.startedSignaledTaskId = startedSignaledTaskId;
  }

  public String getSignalCodePattern()
  {
    return signalCodePattern;
  }

  // setters leave this object unchanged and return a changed clone
  @SneakyThrows
  public TaskBoundarySignalEventReceiverData setSignalCodePattern(String signalCodePattern)
  {
    TaskBoundarySignalEventReceiverData data = (TaskBoundarySignalEventReceiverData) clone();
    data.signalCodePattern = signalCodePattern;
    return data;
  }

  public long getSignaledTaskTaskStartId()
  {
    return signaledTaskTaskStartId;
  }

  @SneakyThrows
  public TaskBoundarySignalEventReceiverData setSignaledTaskTaskStartId(long signaledTaskTaskStartId)
  {
    // The copy-on-write rule applies here too: only the returned clone holds the new task start
    // id.
    TaskBoundarySignalEventReceiverData data = (TaskBoundarySignalEventReceiverData) clone();
    data.signaledTaskTaskStartId = signaledTaskTaskStartId;
    return data;
  }

  public Long getStartedSignaledTaskId()
  {
    return startedSignaledTaskId;
  }

  @SneakyThrows
  public TaskBoundarySignalEventReceiverData setStartedSignaledTaskId(Long startedSignaledTaskId)
  {
    TaskBoundarySignalEventReceiverData data = (TaskBoundarySignalEventReceiverData) clone();
    data.startedSignaledTaskId = startedSignaledTaskId;
    return data;
  }

  /**
   * The key is unboxed to long and throws NullPointerException if it is null.
   */
  public long getTaskSignalEventId()
  {
    return (long) getKey();
  }

  public long getWaitingTaskId()
  {
    // The waiting task id is read from the parent key, not from a field.
    return (long) getParentKey();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    else if (obj instanceof TaskBoundarySignalEventReceiverData)
    {
      TaskBoundarySignalEventReceiverData other = (TaskBoundarySignalEventReceiverData) obj;
      // The primitive signaledTaskTaskStartId is boxed before comparison, so 12 equals 12. A null
      // startedSignaledTaskId equals only another null.
      return super.equals(other)
              && Objects.equals(signalCodePattern, other.signalCodePattern)
              && Objects.equals(signaledTaskTaskStartId, other.signaledTaskTaskStartId)
              && Objects.equals(startedSignaledTaskId, other.startedSignaledTaskId);
    }
    else
    {
      return false;
    }
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(super.hashCode(), signalCodePattern, signaledTaskTaskStartId, startedSignaledTaskId);
  }
}
