/*
 * Holds one cached, persisted signal event record whose parent key is the security system id. It
 * stores an optional application, the signal code, the send time, and who sent it, plus the
 * optional sending task and process element. Setters work copy-on-write through clone(), and
 * equals and hashCode cover the superclass state and all six fields. Two nested checkers match
 * foreign keys against applicationId and sentByTaskId.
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
 * The parent key handed to the superclass is the securitySystemId constructor argument, matching
 * the SecuritySystemData entity named in the parent annotation.
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("SecuritySystemData")
public final class SignalEventData extends PersistentChildObject
{
  /**
   * Unlike in IntermediateEventData, this id is a nullable Long. A null value never matches a
   * non-null foreign key in ApplicationIdReferenceChecker.
   */
  @OnDeleteForeignInvalidateThisCache(value = "ApplicationData", referenceChecker = ApplicationIdReferenceChecker.class)
  private Long applicationId;
  private String signalCode;
  private Date sentTimestamp;
  private String sentById;
  /**
   * This trigger sets isCascading to false, while the applicationId trigger leaves it at its
   * default.
   */
  @OnDeleteForeignInvalidateThisCache(value = "TaskData", isCascading = false, referenceChecker = SentByTaskIdReferenceChecker.class)
  private Long sentByTaskId;
  private String sentByProcessElementPid;

  private static class SentByTaskIdReferenceChecker implements IReferenceChecker<SignalEventData>
  {
    @Override
    public boolean isReferencedObject(SignalEventData object, Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(object.sentByTaskId);
    }
  }

  private static class ApplicationIdReferenceChecker implements IReferenceChecker<SignalEventData>
  {
    @Override
    public boolean isReferencedObject(SignalEventData object, Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(object.applicationId);
    }
  }

  public SignalEventData(
          Long signalEventId,
          long securitySystemId, Long applicationId, String signalCode, Date sentTimestamp,
          String sentById, Long sentByTaskId, String sentByProcessElementPid)
  {
    // signalEventId may be null, and securitySystemId becomes the parent key. Nullable arguments
    // are stored as given.
    super(signalEventId, securitySystemId);
    this.applicationId = applicationId;
    this.signalCode = signalCode;
    this.sentTimestamp = sentTimestamp;
    this.sentById = sentById;
    this.sentByTaskId = sentByTaskId;
    this.sentByProcessElementPid = sentByProcessElementPid;
  }

  public Long getApplicationId()
  {
    return applicationId;
  }

  // setters leave this object unchanged and return a changed clone
  @SneakyThrows
  public SignalEventData setApplicationId(Long applicationId)
  {
    // The receiver is left unchanged. Only the returned clone carries the new applicationId, and a
    // discarded result loses the change.
    SignalEventData data = (SignalEventData) clone();
    data.applicationId = applicationId;
    return data;
  }

  public String getSignalCode()
  {
    return signalCode;
  }

  @SneakyThrows
  public SignalEventData setSignalCode(String signalCode)
  {
    SignalEventData data = (SignalEventData) clone();
    data.signalCode = signalCode;
    return data;
  }

  /**
   * The stored Date reference is returned rather than a copy.
   */
  public Date getSentTimestamp()
  {
    return sentTimestamp;
  }

  @SneakyThrows
  public SignalEventData setSentTimestamp(Date sentTimestamp)
  {
    SignalEventData data = (SignalEventData) clone();
    data.sentTimestamp = sentTimestamp;
    return data;
  }

  public String getSentById()
  {
    return sentById;
  }

  @SneakyThrows
  public SignalEventData setSentById(String sentById)
  {
    SignalEventData data = (SignalEventData) clone();
    data.sentById = sentById;
    return data;
  }

  public Long getSentByTaskId()
  {
    return sentByTaskId;
  }

  @SneakyThrows
  public SignalEventData setSentByTaskId(Long sentByTaskId)
  {
    SignalEventData data = (SignalEventData) clone();
    data.sentByTaskId = sentByTaskId;
    return data;
  }

  public String getSentByProcessElementPid()
  {
    return sentByProcessElementPid;
  }

  @SneakyThrows
  public SignalEventData setSentByProcessElementPid(String sentByProcessElementPid)
  {
    SignalEventData data = (SignalEventData) clone();
    data.sentByProcessElementPid = sentByProcessElementPid;
    return data;
  }

  public long getSignalEventId()
  {
    // The key is unboxed to long, and a null key throws NullPointerException.
    return (long) getKey();
  }

  public long getSecuritySystemId()
  {
    // The parent key is returned as the security system id. There is no field of that name.
    return (long) getParentKey();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    else if (obj instanceof SignalEventData)
    {
      SignalEventData other = (SignalEventData) obj;
      // Equality requires the superclass state and every field to match. Long ids compare by
      // value, so 5L equals 5L even when the objects are different.
      return super.equals(other)
              && Objects.equals(applicationId, other.applicationId)
              && Objects.equals(signalCode, other.signalCode)
              && Objects.equals(sentTimestamp, other.sentTimestamp)
              && Objects.equals(sentById, other.sentById)
              && Objects.equals(sentByTaskId, other.sentByTaskId)
              && Objects.equals(sentByProcessElementPid, other.sentByProcessElementPid);
    }
    else
    {
      return false;
    }
  }

  @Override
  public int hashCode()
  {
    // The fields are the same as in equals, which keeps hashCode consistent with equality.
    return Objects.hash(super.hashCode(), applicationId, signalCode, sentTimestamp, sentById, sentByTaskId, sentByProcessElementPid);
  }
}
