/*
 * Holds one cached, persisted record with its own key and no parent key. It stores a signal code
 * pattern and the id of the signal event received, which is null until set. Updates return
 * modified clones, and equality covers the key state plus both fields.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;

import java.util.Objects;

import lombok.SneakyThrows;

@Cache(CacheAllRemoveUnusedAdvisor.class)
public final class SignaledTaskData extends PersistentObject
{
  private String signalCodePattern;
  /**
   * The value stays nullable. The trigger matches it through ReceivedSignalEventIdReferenceChecker
   * with isCascading set to false, and a null value matches no non-null key.
   */
  @OnDeleteForeignInvalidateThisCache(value = "SignalEventData", isCascading = false, referenceChecker = ReceivedSignalEventIdReferenceChecker.class)
  private Long receivedSignalEventId;

  private static class ReceivedSignalEventIdReferenceChecker implements IReferenceChecker<SignaledTaskData>
  {
    @Override
    public boolean isReferencedObject(SignaledTaskData object, Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(object.receivedSignalEventId);
    }
  }

  /**
   * Only the id goes to the superclass, because this type extends PersistentObject rather than
   * PersistentChildObject.
   */
  public SignaledTaskData(Long signaledTaskId, String signalCodePattern, Long receivedSignalEventId)
  {
    super(signaledTaskId);
    this.signalCodePattern = signalCodePattern;
    this.receivedSignalEventId = receivedSignalEventId;
  }

  public String getSignalCodePattern()
  {
    return signalCodePattern;
  }

  // setters leave this object unchanged and return a changed clone
  @SneakyThrows
  public SignaledTaskData setSignalCodePattern(String signalCodePattern)
  {
    // The original object keeps its old pattern, so callers must store the returned clone.
    SignaledTaskData data = (SignaledTaskData) clone();
    data.signalCodePattern = signalCodePattern;
    return data;
  }

  public Long getReceivedSignalEventId()
  {
    return receivedSignalEventId;
  }

  @SneakyThrows
  public SignaledTaskData setReceivedSignalEventId(Long receivedSignalEventId)
  {
    SignaledTaskData data = (SignaledTaskData) clone();
    data.receivedSignalEventId = receivedSignalEventId;
    return data;
  }

  public long getSignaledTaskId()
  {
    // The key is unboxed, so a null key throws NullPointerException.
    return (long) getKey();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    else if (obj instanceof SignaledTaskData)
    {
      SignaledTaskData other = (SignaledTaskData) obj;
      // Two records are equal only if the superclass state, the pattern and the received event id
      // all match, with null equal to null.
      return super.equals(other)
              && Objects.equals(signalCodePattern, other.signalCodePattern)
              && Objects.equals(receivedSignalEventId, other.receivedSignalEventId);
    }
    else
    {
      return false;
    }
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(super.hashCode(), signalCodePattern, receivedSignalEventId);
  }
}
