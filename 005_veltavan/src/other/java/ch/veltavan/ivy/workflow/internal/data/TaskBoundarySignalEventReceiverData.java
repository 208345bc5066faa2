/*
 * Records a signal code pattern that a waiting task listens for, as a child of that task. The task
 * id is the parent key, and the receiver's own id is the key. It points to a TaskStartData id and,
 * optionally, to a started SignaledTaskData id. Two nested checkers match those ids for the cache
 * triggers. Setters return modified clones, and equals and hashCode cover the base-class state
 * plus all three fields.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Objects;

@Cache(value = CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("TaskData")
public final class TaskBoundarySignalEventReceiverData extends PersistentChildObject {

  private String signalCodePattern;

  /**
   * signaledTaskTaskStartId is a primitive long, so it is autoboxed to Long before equals runs. A
   * foreign key of Long 42 matches a field value of 42, but Integer 42 does not. Since the field
   * is never null, only the key's type and value decide the result.
   */
  private static class SignaledTaskTaskStartIdReferenceChecker
          implements IReferenceChecker<TaskBoundarySignalEventReceiverData> {
    @Override
    public boolean isReferencedObject(TaskBoundarySignalEventReceiverData object, Object keyOfForeignEntity) {
      return keyOfForeignEntity.equals(object.signaledTaskTaskStartId);
    }
  }

  /**
   * Primitive, so unlike startedSignaledTaskId it cannot be null. The constructor always sets it.
   */
  @OnDeleteForeignInvalidateThisCache(value = "TaskStartData",
          referenceChecker = SignaledTaskTaskStartIdReferenceChecker.class)
  private long signaledTaskTaskStartId;

  private static class StartedSignaledTaskIdReferenceChecker
          implements IReferenceChecker<TaskBoundarySignalEventReceiverData> {
    @Override
    public boolean isReferencedObject(TaskBoundarySignalEventReceiverData object, Object keyOfForeignEntity) {
      return keyOfForeignEntity.equals(object.startedSignaledTaskId);
    }
  }

  /**
   * Nullable Long. The checker above never matches a record whose value here is null. isCascading
   * is false, as for the sending-task link in SignalEventData.
   */
  @OnDeleteForeignInvalidateThisCache(value = "SignaledTaskData", isCascading = false,
          referenceChecker = StartedSignaledTaskIdReferenceChecker.class)
  private Long startedSignaledTaskId;

  /**
   * taskSignalEventId becomes the key and waitingTaskId the parent key. The name of the first
   * parameter differs from the getter that reads it back, getTaskSignalEventId.
   */
  public TaskBoundarySignalEventReceiverData(Long taskSignalEventId, long waitingTaskId, String signalCodePattern,
          long signaledTaskTaskStartId, Long startedSignaledTaskId) {
    super(taskSignalEventId, waitingTaskId);
    this.signalCodePattern = signalCodePattern;
    this.signaledTaskTaskStartId = signaledTaskTaskStartId;
    this.startedSignaledTaskId = startedSignaledTaskId;
  }

  public String getSignalCodePattern() {
    return signalCodePattern;
  }

  public TaskBoundarySignalEventReceiverData setSignalCodePattern(String signalCodePattern) {
    TaskBoundarySignalEventReceiverData data = (TaskBoundarySignalEventReceiverData)clone();
    data.signalCodePattern = signalCodePattern;
    return data;
  }

  public long getSignaledTaskTaskStartId() {
    return signaledTaskTaskStartId;
  }

  /**
   * Takes a primitive, so this setter cannot clear the link. The value goes onto the clone.
   */
  public TaskBoundarySignalEventReceiverData setSignaledTaskTaskStartId(long signaledTaskTaskStartId) {
    TaskBoundarySignalEventReceiverData data = (TaskBoundarySignalEventReceiverData)clone();
    data.signaledTaskTaskStartId = signaledTaskTaskStartId;
    return data;
  }

  public Long getStartedSignaledTaskId() {
    return startedSignaledTaskId;
  }

  public TaskBoundarySignalEventReceiverData setStartedSignaledTaskId(Long startedSignaledTaskId) {
    TaskBoundarySignalEventReceiverData data = (TaskBoundarySignalEventReceiverData)clone();
    data.startedSignaledTaskId = startedSignaledTaskId;
    return data;
  }

  public long getTaskSignalEventId() {
    return (Long)getKey();
  }

  /**
   * Returns the parent key, which the constructor received as waitingTaskId.
   */
  public long getWaitingTaskId() {
    return (Long)getParentKey();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof TaskBoundarySignalEventReceiverData)) {
      return false;
    }
    TaskBoundarySignalEventReceiverData other = (TaskBoundarySignalEventReceiverData) obj;
    if (!super.equals(other)) {
      return false;
    }
    // The primitive field is boxed for Objects.equals. Values compare by number, so 42 equals 42.
    return Objects.equals(signalCodePattern, other.signalCodePattern) &&
      Objects.equals(signaledTaskTaskStartId, other.signaledTaskTaskStartId) &&
      Objects.equals(startedSignaledTaskId, other.startedSignaledTaskId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), signalCodePattern, signaledTaskTaskStartId, startedSignaledTaskId);
  }
}
