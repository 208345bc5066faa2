/*
 * Holds one sent signal's record: the application id, signal code, send time, sender id, sending
 * task id and sending process element pid. The base class PersistentChildObject stores this
 * record's own key and its parent key, which are read back by getSignalEventId and
 * getSecuritySystemId. The class is cached under CacheAllRemoveUnusedAdvisor. Nested reference
 * checkers let the cache triggers find the instances that hold a given foreign key. Setters return
 * a modified clone instead of assigning fields on this instance. equals and hashCode cover the
 * base-class state plus all six fields.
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

@Cache(value = CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("SecuritySystemData")
public final class SignalEventData extends PersistentChildObject {

  /**
   * Decides whether a cached signal event holds a given foreign key by calling
   * keyOfForeignEntity.equals(applicationId). A null applicationId never matches, and neither does
   * a key of another boxed type: Integer 7 does not equal Long 7.
   */
  private static class ApplicationIdReferenceChecker
          implements IReferenceChecker<SignalEventData> {
    @Override
    public boolean isReferencedObject(SignalEventData object, Object keyOfForeignEntity) {
      return keyOfForeignEntity.equals(object.applicationId);
    }
  }

  /**
   * Registers ApplicationData with the checker above, so the trigger can pick out the instances
   * whose applicationId equals a foreign key.
   */
  @OnDeleteForeignInvalidateThisCache(value = "ApplicationData",
          referenceChecker = ApplicationIdReferenceChecker.class)
  private Long applicationId;
  private String signalCode;
  private Date sentTimestamp;
  private String sentById;

  private static class SentByTaskIdReferenceChecker
          implements IReferenceChecker<SignalEventData> {
    @Override
    public boolean isReferencedObject(SignalEventData object, Object keyOfForeignEntity) {
      return keyOfForeignEntity.equals(object.sentByTaskId);
    }
  }

  /**
   * Same pattern as applicationId, for TaskData keys compared against sentByTaskId, with
   * isCascading set to false.
   */
  @OnDeleteForeignInvalidateThisCache(value = "TaskData", isCascading = false,
          referenceChecker = SentByTaskIdReferenceChecker.class)
  private Long sentByTaskId;
  private String sentByProcessElementPid;

  /**
   * signalEventId is passed on as the key and securitySystemId as the parent key. The id is a
   * boxed Long the compiler lets be null, while the parent id is a primitive and always holds a
   * value.
   */
  public SignalEventData(Long signalEventId, long securitySystemId, Long applicationId, String signalCode,
          Date sentTimestamp, String sentById, Long sentByTaskId, String sentByProcessElementPid) {
    super(signalEventId, securitySystemId);
    this.applicationId = applicationId;
    this.signalCode = signalCode;
    this.sentTimestamp = sentTimestamp;
    this.sentById = sentById;
    this.sentByTaskId = sentByTaskId;
    this.sentByProcessElementPid = sentByProcessElementPid;
  }

  public Long getApplicationId() {
    return applicationId;
  }

  /**
   * Assigns nothing on this instance. The value is set on the object that clone() returns, and
   * that object is returned, so the caller must keep the return value. The other setters follow
   * this pattern.
   */
  public SignalEventData setApplicationId(Long applicationId) {
    SignalEventData data = (SignalEventData)clone();
    data.applicationId = applicationId;
    return data;
  }

  public String getSignalCode() {
    return signalCode;
  }

  public SignalEventData setSignalCode(String signalCode) {
    SignalEventData data = (SignalEventData)clone();
    data.signalCode = signalCode;
    return data;
  }

  public Date getSentTimestamp() {
    return sentTimestamp;
  }

  public SignalEventData setSentTimestamp(Date sentTimestamp) {
    SignalEventData data = (SignalEventData)clone();
    data.sentTimestamp = sentTimestamp;
    return data;
  }

  public String getSentById() {
    return sentById;
  }

  public SignalEventData setSentById(String sentById) {
    SignalEventData data = (SignalEventData)clone();
    data.sentById = sentById;
    return data;
  }

  public Long getSentByTaskId() {
    return sentByTaskId;
  }

  public SignalEventData setSentByTaskId(Long sentByTaskId) {
    SignalEventData data = (SignalEventData)clone();
    data.sentByTaskId = sentByTaskId;
    return data;
  }

  public String getSentByProcessElementPid() {
    return sentByProcessElementPid;
  }

  public SignalEventData setSentByProcessElementPid(String sentByProcessElementPid) {
    SignalEventData data = (SignalEventData)clone();
    data.sentByProcessElementPid = sentByProcessElementPid;
    return data;
  }

  /**
   * Casts and unboxes the base-class key. A null key throws NullPointerException, and a key that
   * is not a Long throws ClassCastException; the same holds for the parent key below.
   */
  public long getSignalEventId() {
    return (Long)getKey();
  }

  public long getSecuritySystemId() {
    return (Long)getParentKey();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof SignalEventData)) {
      return false;
    }
    SignalEventData other = (SignalEventData) obj;
    // Fields are compared only once the base-class state matches. Objects.equals treats two nulls
    // as equal.
    if (!super.equals(other)) {
      return false;
    }
    return Objects.equals(applicationId, other.applicationId) &&
      Objects.equals(signalCode, other.signalCode) &&
      Objects.equals(sentTimestamp, other.sentTimestamp) &&
      Objects.equals(sentById, other.sentById) &&
      Objects.equals(sentByTaskId, other.sentByTaskId) &&
      Objects.equals(sentByProcessElementPid, other.sentByProcessElementPid);
  }

  @Override
  public int hashCode() {
    // Hashes the same values that equals compares, so equal records hash alike.
    return Objects.hash(super.hashCode(), applicationId, signalCode, sentTimestamp, sentById, sentByTaskId, sentByProcessElementPid);
  }
}
