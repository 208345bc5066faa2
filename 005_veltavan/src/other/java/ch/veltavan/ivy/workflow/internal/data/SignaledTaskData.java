/*
 * Holds a signaled task's record: a signal code pattern and the id of the signal event it
 * received, keyed by the signaled task id in the base class. It is cached under
 * CacheAllRemoveUnusedAdvisor. Unlike the child records here, it extends PersistentObject and has
 * no parent key. Setters return modified clones, and equals and hashCode cover the base-class
 * state plus both fields.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;

import java.util.Objects;

@Cache(value = CacheAllRemoveUnusedAdvisor.class)
public final class SignaledTaskData extends PersistentObject {

  private String signalCodePattern;

  /**
   * A match needs keyOfForeignEntity.equals(receivedSignalEventId). So a record that has not
   * received any event (null id) is never selected, and the key must be a Long of the same value.
   */
  private static class ReceivedSignalEventIdReferenceChecker
          implements IReferenceChecker<SignaledTaskData> {
    @Override
    public boolean isReferencedObject(SignaledTaskData object, Object keyOfForeignEntity) {
      return keyOfForeignEntity.equals(object.receivedSignalEventId);
    }
  }

  @OnDeleteForeignInvalidateThisCache(value = "SignalEventData", isCascading = false,
          referenceChecker = ReceivedSignalEventIdReferenceChecker.class)
  private Long receivedSignalEventId;

  public SignaledTaskData(Long signaledTaskId, String signalCodePattern,
          Long receivedSignalEventId) {
    super(signaledTaskId);
    this.signalCodePattern = signalCodePattern;
    this.receivedSignalEventId = receivedSignalEventId;
  }

  public String getSignalCodePattern() {
    return signalCodePattern;
  }

  public SignaledTaskData setSignalCodePattern(String signalCodePattern) {
    SignaledTaskData data = (SignaledTaskData)clone();
    data.signalCodePattern = signalCodePattern;
    return data;
  }

  public Long getReceivedSignalEventId() {
    return receivedSignalEventId;
  }

  /**
   * Sets the id on the clone, not on this instance. Passing null stores null.
   */
  public SignaledTaskData setReceivedSignalEventId(Long receivedSignalEventId) {
    SignaledTaskData data = (SignaledTaskData)clone();
    data.receivedSignalEventId = receivedSignalEventId;
    return data;
  }

  /**
   * Unboxes the base-class key, so a null key throws NullPointerException.
   */
  public long getSignaledTaskId() {
    return (Long)getKey();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof SignaledTaskData)) {
      return false;
    }
    SignaledTaskData other = (SignaledTaskData) obj;
    // Field comparison only runs after the base-class equals has passed.
    if (!super.equals(other)) {
      return false;
    }
    return Objects.equals(signalCodePattern, other.signalCodePattern) &&
            Objects.equals(receivedSignalEventId, other.receivedSignalEventId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), signalCodePattern, receivedSignalEventId);
  }
}
