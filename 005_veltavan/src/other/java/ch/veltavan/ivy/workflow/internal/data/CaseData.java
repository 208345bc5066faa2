/*
 * Holds one persisted workflow case as an object keyed by the case id passed to the superclass.
 * Each field has a getter, and each setter returns a modified clone instead of changing the
 * receiver, so callers must keep the returned object. The four nested checkers, named by
 * annotations on the id fields, answer whether a given foreign key equals this case's business
 * case, application, task start or creator task id. Two Association constants describe the
 * IWA_CaseOwner table from the case side and from the security member side. equals and hashCode
 * cover the superclass state plus every field.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnAddOrRemoveRelatedInvalidateAssociationCache;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.WorkflowPriority;
import ch.veltavan.ivy.workflow.caze.CaseBusinessState;
import ch.veltavan.ivy.workflow.internal.caze.CaseKind;

import java.util.Date;
import java.util.List;
import java.util.Objects;

@Cache(CacheAllRemoveUnusedAdvisor.class)
public final class CaseData extends PersistentObject
{
  /**
   * Reports a match when the foreign key equals taskStartId. The primitive field is boxed to a
   * Long, so a Long key of the same value matches, while an Integer key never does because
   * Integer.equals rejects a Long.
   */
  private static class TaskStartIdReferenceChecker implements IReferenceChecker<CaseData>
  {
    public boolean isReferencedObject(CaseData thisObject, Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(thisObject.taskStartId);
    }
  }

  /**
   * Compares the foreign key with the nullable creatorTaskId. A case without a creator task holds
   * null, and equals(null) is false, so such a case never matches. A null foreign key throws
   * NullPointerException.
   */
  private static class CreatorTaskIdReferenceChecker implements IReferenceChecker<CaseData>
  {
    public boolean isReferencedObject(CaseData thisObject, Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(thisObject.creatorTaskId);
    }
  }

  /**
   * Compares the foreign key with businessCaseId, which the annotation below ties to CaseData
   * itself, so one case can point at another case. A null businessCaseId never matches.
   */
  private static class BusinessCaseIdReferenceChecker implements IReferenceChecker<CaseData>
  {
    public boolean isReferencedObject(CaseData thisObject, Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(thisObject.businessCaseId);
    }
  }

  private static class ApplicationIdReferenceChecker implements IReferenceChecker<CaseData>
  {
    public boolean isReferencedObject(CaseData thisObject, Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(thisObject.applicationId);
    }
  }

  /**
   * Maps the owner link table from CaseId to OwnerId with string keys. The annotation names
   * SecurityMemberData as the related type whose addition or removal concerns this association.
   */
  @OnAddOrRemoveRelatedInvalidateAssociationCache("SecurityMemberData")
  public static final Association CASEOWNER = new Association("IWA_CaseOwner", "CaseId", "OwnerId", KeyType.STRING); //$NON-NLS-1$ //$NON-NLS-2$
  /**
   * Reads the same table in the opposite direction, from SecurityMemberId to CaseId with long
   * keys, and also names the OwnerId column.
   */
  public static final Association CASEOWNER_REVERSE =
          new Association("IWA_CaseOwner", "SecurityMemberId", "CaseId", KeyType.LONG, "OwnerId");
  private String uUID;
  /**
   * The two nullable id fields, businessCaseId and creatorTaskId, set isCascading to false. The
   * primitive applicationId and taskStartId keep the annotation's default.
   */
  @OnDeleteForeignInvalidateThisCache(value = {"CaseData"}, isCascading = false, referenceChecker = BusinessCaseIdReferenceChecker.class)
  private Long businessCaseId;
  private CaseKind kind;
  private long securitySystemId;
  @OnDeleteForeignInvalidateThisCache(value = {"ApplicationData"}, referenceChecker = ApplicationIdReferenceChecker.class)
  private long applicationId;
  @OnDeleteForeignInvalidateThisCache(value = {"TaskStartData"}, referenceChecker = TaskStartIdReferenceChecker.class)
  private long taskStartId;
  private String creatorId;
  @OnDeleteForeignInvalidateThisCache(value = {"TaskData"}, isCascading = false, referenceChecker = CreatorTaskIdReferenceChecker.class)
  private Long creatorTaskId;
  private Date startTimestamp;
  private Date endTimestamp;
  private Date modifiedTimestamp;
  private String businessCalendar;
  private Long workingTime;
  private Long businessRuntime;
  private CaseState state;
  private CaseBusinessState businessState;
  private WorkflowPriority priority;
  private String stage;
  private String category;

  /**
   * Stores each argument unchanged and without checks, so every object field accepts null. caseId
   * goes to the superclass constructor.
   */
  public CaseData(Long caseId, String uUID, Long businessCaseId, CaseKind kind, long securitySystemId,
          long applicationId, long taskStartId, String creatorId, Long creatorTaskId, Date startTimestamp,
          Date endTimestamp, Date modifiedTimestamp, String businessCalendar, Long workingTime, Long businessRuntime,
          CaseState state, CaseBusinessState businessState, WorkflowPriority priority, String stage, String category)
  {
    super(caseId);
    this.uUID = uUID;
    this.businessCaseId = businessCaseId;
    this.kind = kind;
    this.securitySystemId = securitySystemId;
    this.applicationId = applicationId;
    this.taskStartId = taskStartId;
    this.creatorId = creatorId;
    this.creatorTaskId = creatorTaskId;
    this.startTimestamp = startTimestamp;
    this.endTimestamp = endTimestamp;
    this.modifiedTimestamp = modifiedTimestamp;
    this.businessCalendar = businessCalendar;
    this.workingTime = workingTime;
    this.businessRuntime = businessRuntime;
    this.state = state;
    this.businessState = businessState;
    this.priority = priority;
    this.stage = stage;
    this.category = category;
  }

  public String getUUID()
  {
    return this.uUID;
  }

  /**
   * Like every setter here, it writes the new value into the object returned by clone() instead of
   * this instance, and returns that object. A caller that ignores the return value changes
   * nothing. A null UUID is stored, but getSecondaryKeys then throws.
   */
  public CaseData setUUID(String uUID)
  {
    CaseData newValue = (CaseData) clone();
    newValue.uUID = uUID;
    return newValue;
  }

  public Long getBusinessCaseId()
  {
    return this.businessCaseId;
  }

  /**
   * Null removes the link to a business case, so BusinessCaseIdReferenceChecker no longer matches
   * the copy.
   */
  public CaseData setBusinessCaseId(Long businessCaseId)
  {
    CaseData newValue = (CaseData) clone();
    newValue.businessCaseId = businessCaseId;
    return newValue;
  }

  public CaseKind getKind()
  {
    return this.kind;
  }

  public CaseData setKind(CaseKind kind)
  {
    CaseData newValue = (CaseData) clone();
    newValue.kind = kind;
    return newValue;
  }

  public long getSecuritySystemId()
  {
    return this.securitySystemId;
  }

  /**
   * The security system id is the first secondary key, so a copy with a new value yields a
   * different secondary key list.
   */
  public CaseData setSecuritySystemId(long securitySystemId)
  {
    CaseData newValue = (CaseData) clone();
    newValue.securitySystemId = securitySystemId;
    return newValue;
  }

  public long getApplicationId()
  {
    return this.applicationId;
  }

  public CaseData setApplicationId(long applicationId)
  {
    CaseData newValue = (CaseData) clone();
    newValue.applicationId = applicationId;
    return newValue;
  }

  public long getTaskStartId()
  {
    return this.taskStartId;
  }

  public CaseData setTaskStartId(long taskStartId)
  {
    CaseData newValue = (CaseData) clone();
    newValue.taskStartId = taskStartId;
    return newValue;
  }

  public String getCreatorId()
  {
    return this.creatorId;
  }

  public CaseData setCreatorId(String creatorId)
  {
    CaseData newValue = (CaseData) clone();
    newValue.creatorId = creatorId;
    return newValue;
  }

  public Long getCreatorTaskId()
  {
    return this.creatorTaskId;
  }

  public CaseData setCreatorTaskId(Long creatorTaskId)
  {
    CaseData newValue = (CaseData) clone();
    newValue.creatorTaskId = creatorTaskId;
    return newValue;
  }

  public Date getStartTimestamp()
  {
    return this.startTimestamp;
  }

  public CaseData setStartTimestamp(Date startTimestamp)
  {
    CaseData newValue = (CaseData) clone();
    newValue.startTimestamp = startTimestamp;
    return newValue;
  }

  public Date getEndTimestamp()
  {
    return this.endTimestamp;
  }

  public CaseData setEndTimestamp(Date endTimestamp)
  {
    CaseData newValue = (CaseData) clone();
    newValue.endTimestamp = endTimestamp;
    return newValue;
  }

  public Date getModifiedTimestamp()
  {
    return this.modifiedTimestamp;
  }

  /**
   * The timestamp is a secondary key. Null is stored, but later calls to getSecondaryKeys on the
   * copy throw NullPointerException.
   */
  public CaseData setModifiedTimestamp(Date modifiedTimestamp)
  {
    CaseData newValue = (CaseData) clone();
    newValue.modifiedTimestamp = modifiedTimestamp;
    return newValue;
  }

  public String getBusinessCalendar()
  {
    return this.businessCalendar;
  }

  public CaseData setBusinessCalendar(String businessCalendar)
  {
    CaseData newValue = (CaseData) clone();
    newValue.businessCalendar = businessCalendar;
    return newValue;
  }

  public Long getWorkingTime()
  {
    return this.workingTime;
  }

  public CaseData setWorkingTime(Long workingTime)
  {
    CaseData newValue = (CaseData) clone();
    newValue.workingTime = workingTime;
    return newValue;
  }

  public Long getBusinessRuntime()
  {
    return this.businessRuntime;
  }

  public CaseData setBusinessRuntime(Long businessRuntime)
  {
    CaseData newValue = (CaseData) clone();
    newValue.businessRuntime = businessRuntime;
    return newValue;
  }

  public CaseState getState()
  {
    return this.state;
  }

  public CaseData setState(CaseState state)
  {
    CaseData newValue = (CaseData) clone();
    newValue.state = state;
    return newValue;
  }

  public CaseBusinessState getBusinessState()
  {
    return this.businessState;
  }

  public CaseData setBusinessState(CaseBusinessState businessState)
  {
    CaseData newValue = (CaseData) clone();
    newValue.businessState = businessState;
    return newValue;
  }

  public WorkflowPriority getPriority()
  {
    return this.priority;
  }

  public CaseData setPriority(WorkflowPriority priority)
  {
    CaseData newValue = (CaseData) clone();
    newValue.priority = priority;
    return newValue;
  }

  public String getStage()
  {
    return this.stage;
  }

  public CaseData setStage(String stage)
  {
    CaseData newValue = (CaseData) clone();
    newValue.stage = stage;
    return newValue;
  }

  public String getCategory()
  {
    return this.category;
  }

  public CaseData setCategory(String category)
  {
    CaseData newValue = (CaseData) clone();
    newValue.category = category;
    return newValue;
  }

  public long getCaseId()
  {
    // Casts the superclass key to Long and unboxes it. A null key throws NullPointerException, and
    // a key of another type throws ClassCastException.
    return (Long) getKey();
  }

  @Override
  public List<Object> getSecondaryKeys()
  {
    // List.of boxes securitySystemId and rejects null elements, so a null modifiedTimestamp or
    // uUID throws NullPointerException here. For security system 3, timestamp t and UUID u, the
    // result is the immutable list [3, t, u].
    return List.of(this.securitySystemId, this.modifiedTimestamp, this.uUID);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    // The class is final, so this test accepts only CaseData itself and no subclass instance can
    // compare equal.
    if (obj instanceof CaseData)
    {
      CaseData other = (CaseData) obj;
      // Checks the superclass state first, then all nineteen fields. Objects.equals boxes the
      // primitive ids, so two applicationId values of 42 compare equal, and two null Long fields
      // count as equal.
      if (!super.equals(other) || !Objects.equals(this.uUID, other.uUID)
              || !Objects.equals(this.businessCaseId, other.businessCaseId)
              || !Objects.equals(this.kind, other.kind)
              || !Objects.equals(this.securitySystemId, other.securitySystemId)
              || !Objects.equals(this.applicationId, other.applicationId)
              || !Objects.equals(this.taskStartId, other.taskStartId)
              || !Objects.equals(this.creatorId, other.creatorId)
              || !Objects.equals(this.creatorTaskId, other.creatorTaskId)
              || !Objects.equals(this.startTimestamp, other.startTimestamp)
              || !Objects.equals(this.endTimestamp, other.endTimestamp)
              || !Objects.equals(this.modifiedTimestamp, other.modifiedTimestamp)
              || !Objects.equals(this.businessCalendar, other.businessCalendar)
              || !Objects.equals(this.workingTime, other.workingTime)
              || !Objects.equals(this.businessRuntime, other.businessRuntime) || !Objects.equals(this.state, other.state)
              || !Objects.equals(this.businessState, other.businessState)
              || !Objects.equals(this.priority, other.priority) || !Objects.equals(this.stage, other.stage)
              || !Objects.equals(this.category, other.category))
      {
        return false;
      }
      return true;
    }

    return false;
  }

  @Override
  public int hashCode()
  {
    // Hashes the superclass hash and the same nineteen fields that equals compares, so equal
    // objects get equal hashes. A field added to one list must be added to the other.
    return Objects.hash(super.hashCode(), this.uUID, this.businessCaseId, this.kind, this.securitySystemId,
            this.applicationId, this.taskStartId, this.creatorId, this.creatorTaskId, this.startTimestamp,
            this.endTimestamp, this.modifiedTimestamp, this.businessCalendar, this.workingTime, this.businessRuntime,
            this.state, this.businessState, this.priority, this.stage, this.category);
  }
}
