/*
 * Holds the persisted column values of one case as a copy-on-write value object. Each setX clones
 * the object, changes one field on the clone and returns the clone, so callers must keep the
 * returned instance. Cache annotations name ProcessModelData as the parent entity, and
 * ApplicationData, TaskStartData, TaskData and CaseData as foreign entities. Nested checkers test
 * whether a cached case holds a given foreign key. Two Association constants describe the
 * IWA_CaseOwner link table. equals and hashCode cover the base class state plus every field, so
 * instances compare by value.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnAddOrRemoveRelatedInvalidateAssociationCache;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.WorkflowPriority;
import ch.veltavan.ivy.workflow.caze.CaseBusinessState;
import ch.veltavan.ivy.workflow.internal.caze.CaseKind;

import java.util.Date;
import java.util.List;
import java.util.Objects;

@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("ProcessModelData")
public final class CaseData extends PersistentChildObject {

  /**
   * Each nested checker answers one question for the field annotation that names it: does this
   * cached case hold the given foreign key in one particular field? The key must be non-null,
   * since equals is called on it.
   */
  private static class BusinessCaseIdReferenceChecker implements IReferenceChecker<CaseData> {
    @Override
    public boolean isReferencedObject(CaseData object, Object keyOfForeignEntity) {
      // A case whose businessCaseId is null never matches, because equals(null) is false. With key
      // 42L and businessCaseId 42L it returns true.
      return keyOfForeignEntity.equals(object.businessCaseId);
    }
  }

  private static class CreatorTaskIdReferenceChecker implements IReferenceChecker<CaseData> {
    @Override
    public boolean isReferencedObject(CaseData object, Object keyOfForeignEntity) {
      // As with businessCaseId, a null creatorTaskId never matches any key.
      return keyOfForeignEntity.equals(object.creatorTaskId);
    }
  }

  private static class TaskStartIdReferenceChecker implements IReferenceChecker<CaseData> {
    @Override
    public boolean isReferencedObject(CaseData object, Object keyOfForeignEntity) {
      // taskStartId is a primitive long and is boxed to Long before the comparison, so only a Long
      // key can match. Key 7L matches taskStartId 7, while an Integer 7 does not.
      return keyOfForeignEntity.equals(object.taskStartId);
    }
  }

  private static class ApplicationIdReferenceChecker implements IReferenceChecker<CaseData> {
    @Override
    public boolean isReferencedObject(CaseData object, Object keyOfForeignEntity) {
      // This uses the same boxed comparison as the task start checker. applicationId is primitive,
      // so it is always compared and never absent.
      return keyOfForeignEntity.equals(object.applicationId);
    }
  }

  //virtual foreign key relations
  @OnAddOrRemoveRelatedInvalidateAssociationCache("SecurityMemberData")
  public static final Association CASEOWNER = new Association(
          "IWA_CaseOwner",
          "CaseId", //table column name of left side of the association
          "OwnerId", //table column name of right side of the association
          KeyType.STRING);

  /**
   * Names the same IWA_CaseOwner table as CASEOWNER, but with CaseId on the right side. It
   * declares key type LONG where CASEOWNER declares STRING, and passes a fifth argument, OwnerId.
   * Unlike CASEOWNER it carries no cache annotation.
   */
  public static final Association CASEOWNER_REVERSE = new Association(
          "IWA_CaseOwner",
          "SecurityMemberId", //table column name of left side of the association
          "CaseId", //table column name of right side of the association
          KeyType.LONG,
          "OwnerId");

  //attributes
  private String uUID;
  /**
   * This is a nullable Long, unlike the primitive foreign ids below. Here and on creatorTaskId the
   * annotation sets isCascading to false, while the ApplicationData and TaskStartData annotations
   * leave it at its default.
   */
  @OnDeleteForeignInvalidateThisCache(value = "CaseData", isCascading = false, referenceChecker = BusinessCaseIdReferenceChecker.class)
  private Long businessCaseId;
  private CaseKind kind;
  /**
   * First of the three values returned by getSecondaryKeys, followed by modifiedTimestamp and
   * uUID.
   */
  private long securitySystemId;
  @OnDeleteForeignInvalidateThisCache(value = "ApplicationData", referenceChecker = ApplicationIdReferenceChecker.class)
  private long applicationId;
  @OnDeleteForeignInvalidateThisCache(value = "TaskStartData", referenceChecker = TaskStartIdReferenceChecker.class)
  private long taskStartId;
  private String creatorId;
  @OnDeleteForeignInvalidateThisCache(value = "TaskData", isCascading = false, referenceChecker = CreatorTaskIdReferenceChecker.class)
  private Long creatorTaskId;
  private Date startTimestamp;
  private Date endTimestamp;
  /**
   * Must be non-null whenever getSecondaryKeys is called, because List.of rejects null elements.
   * The same holds for uUID.
   */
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
   * Stores every argument as given, without checks. caseId and processModelId go to the base
   * constructor, not to fields of this class. Nullable parameters may be null here; nulls matter
   * later in getSecondaryKeys, getCaseId and the reference checkers.
   */
  public CaseData(Long caseId, long processModelId, String uUID, Long businessCaseId, CaseKind kind, long securitySystemId, long applicationId, long taskStartId, String creatorId, Long creatorTaskId, Date startTimestamp, Date endTimestamp, Date modifiedTimestamp, String businessCalendar, Long workingTime, Long businessRuntime, CaseState state, CaseBusinessState businessState, WorkflowPriority priority, String stage, String category) {
    super(caseId, processModelId);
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

  public String getUUID() {
    return this.uUID;
  }

  /**
   * clone() makes a new instance, only the copy's field is assigned, and the copy is returned. A
   * caller that ignores the result therefore sees no change. Any failure from clone(), including a
   * checked exception, is passed on through rethrow without wrapping. Every setter below follows
   * this pattern.
   */
  public CaseData setUUID(String uUID) {
    try {
      CaseData data = (CaseData) clone();
      data.uUID = uUID;
      return data;
    } catch (Throwable ex) {
      // rethrow never completes normally. The throw keyword here only lets the compiler see that
      // this branch ends, so no return is needed after the catch block.
      throw rethrow(ex);
    }
  }

  public Long getBusinessCaseId() {
    return this.businessCaseId;
  }

  /**
   * For example, on a case with businessCaseId 5, setBusinessCaseId(null) returns a copy that the
   * business case checker no longer matches for key 5L, while the receiver still matches.
   */
  public CaseData setBusinessCaseId(Long businessCaseId) {
    try {
      CaseData data = (CaseData) clone();
      data.businessCaseId = businessCaseId;
      return data;
    } catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  public CaseKind getKind() {
    return this.kind;
  }

  public CaseData setKind(CaseKind kind) {
    try {
      CaseData data = (CaseData) clone();
      data.kind = kind;
      return data;
    } catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  public long getSecuritySystemId() {
    return this.securitySystemId;
  }

  public CaseData setSecuritySystemId(long securitySystemId) {
    try {
      CaseData data = (CaseData) clone();
      data.securitySystemId = securitySystemId;
      return data;
    } catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  public long getApplicationId() {
    return this.applicationId;
  }

  public CaseData setApplicationId(long applicationId) {
    try {
      CaseData data = (CaseData) clone();
      data.applicationId = applicationId;
      return data;
    } catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  public long getTaskStartId() {
    return this.taskStartId;
  }

  public CaseData setTaskStartId(long taskStartId) {
    try {
      CaseData data = (CaseData) clone();
      data.taskStartId = taskStartId;
      return data;
    } catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  public String getCreatorId() {
    return this.creatorId;
  }

  public CaseData setCreatorId(String creatorId) {
    try {
      CaseData data = (CaseData) clone();
      data.creatorId = creatorId;
      return data;
    } catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  public Long getCreatorTaskId() {
    return this.creatorTaskId;
  }

  public CaseData setCreatorTaskId(Long creatorTaskId) {
    try {
      CaseData data = (CaseData) clone();
      data.creatorTaskId = creatorTaskId;
      return data;
    } catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  /**
   * Returns the stored Date object itself. Mutating it changes this case's equals and hashCode
   * results.
   */
  public Date getStartTimestamp() {
    return this.startTimestamp;
  }

  /**
   * The Date is stored by reference, so later mutation by the caller shows up in the returned
   * copy.
   */
  public CaseData setStartTimestamp(Date startTimestamp) {
    try {
      CaseData data = (CaseData) clone();
      data.startTimestamp = startTimestamp;
      return data;
    } catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  public Date getEndTimestamp() {
    return this.endTimestamp;
  }

  public CaseData setEndTimestamp(Date endTimestamp) {
    try {
      CaseData data = (CaseData) clone();
      data.endTimestamp = endTimestamp;
      return data;
    } catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  public Date getModifiedTimestamp() {
    return this.modifiedTimestamp;
  }

  public CaseData setModifiedTimestamp(Date modifiedTimestamp) {
    try {
      CaseData data = (CaseData) clone();
      data.modifiedTimestamp = modifiedTimestamp;
      return data;
    } catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  public String getBusinessCalendar() {
    return this.businessCalendar;
  }

  public CaseData setBusinessCalendar(String businessCalendar) {
    try {
      CaseData data = (CaseData) clone();
      data.businessCalendar = businessCalendar;
      return data;
    } catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  public Long getWorkingTime() {
    return this.workingTime;
  }

  public CaseData setWorkingTime(Long workingTime) {
    try {
      CaseData data = (CaseData) clone();
      data.workingTime = workingTime;
      return data;
    } catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  public Long getBusinessRuntime() {
    return this.businessRuntime;
  }

  public CaseData setBusinessRuntime(Long businessRuntime) {
    try {
      CaseData data = (CaseData) clone();
      data.businessRuntime = businessRuntime;
      return data;
    } catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  public CaseState getState() {
    return this.state;
  }

  /**
   * Only state changes here. endTimestamp, modifiedTimestamp and businessState keep their previous
   * values unless set on the returned copy.
   */
  public CaseData setState(CaseState state) {
    try {
      CaseData data = (CaseData) clone();
      data.state = state;
      return data;
    } catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  public CaseBusinessState getBusinessState() {
    return this.businessState;
  }

  public CaseData setBusinessState(CaseBusinessState businessState) {
    try {
      CaseData data = (CaseData) clone();
      data.businessState = businessState;
      return data;
    } catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  public WorkflowPriority getPriority() {
    return this.priority;
  }

  public CaseData setPriority(WorkflowPriority priority) {
    try {
      CaseData data = (CaseData) clone();
      data.priority = priority;
      return data;
    } catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  public String getStage() {
    return this.stage;
  }

  public CaseData setStage(String stage) {
    try {
      CaseData data = (CaseData) clone();
      data.stage = stage;
      return data;
    } catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  public String getCategory() {
    return this.category;
  }

  public CaseData setCategory(String category) {
    try {
      CaseData data = (CaseData) clone();
      data.category = category;
      return data;
    } catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  /**
   * Casts the base class key to Long and unboxes it. A null key throws NullPointerException, and a
   * key of another type throws ClassCastException.
   */
  public long getCaseId() {
    return (Long) this.getKey();
  }

  /**
   * Applies the same cast and unboxing to the parent key, with the same failures on null or a
   * non-Long value.
   */
  public long getProcessModelId() {
    return (Long) this.getParentKey();
  }

  /**
   * Returns an immutable list in fixed order: securitySystemId boxed to Long, then
   * modifiedTimestamp, then uUID. A case built with a null uUID makes List.of throw
   * NullPointerException.
   */
  public List<Object> getSecondaryKeys() {
    return List.of(this.securitySystemId, this.modifiedTimestamp, this.uUID);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (obj instanceof CaseData) {
      CaseData other = (CaseData)obj;
      // Base class state is compared first, then every field; Objects.equals boxes the primitive
      // ids. Because setters return modified copies, any field that actually changed makes the
      // copy unequal to its source.
      return super.equals(other) &&
      Objects.equals(this.uUID, other.uUID) &&
      Objects.equals(this.businessCaseId, other.businessCaseId) &&
      Objects.equals(this.kind, other.kind) &&
      Objects.equals(this.securitySystemId, other.securitySystemId) &&
      Objects.equals(this.applicationId, other.applicationId) &&
      Objects.equals(this.taskStartId, other.taskStartId) &&
      Objects.equals(this.creatorId, other.creatorId) &&
      Objects.equals(this.creatorTaskId, other.creatorTaskId) &&
      Objects.equals(this.startTimestamp, other.startTimestamp) &&
      Objects.equals(this.endTimestamp, other.endTimestamp) &&
      Objects.equals(this.modifiedTimestamp, other.modifiedTimestamp) &&
      Objects.equals(this.businessCalendar, other.businessCalendar) &&
      Objects.equals(this.workingTime, other.workingTime) &&
      Objects.equals(this.businessRuntime, other.businessRuntime) &&
      Objects.equals(this.state, other.state) &&
      Objects.equals(this.businessState, other.businessState) &&
      Objects.equals(this.priority, other.priority) &&
      Objects.equals(this.stage, other.stage) &&
      Objects.equals(this.category, other.category);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Hashes the base class hash plus exactly the fields compared in equals, so equal instances
    // get equal hashes. A field added to one method but not the other would break that pairing.
    return Objects.hash(super.hashCode(),
                        this.uUID,
                        this.businessCaseId,
                        this.kind,
                        this.securitySystemId,
                        this.applicationId,
                        this.taskStartId,
                        this.creatorId,
                        this.creatorTaskId,
                        this.startTimestamp,
                        this.endTimestamp,
                        this.modifiedTimestamp,
                        this.businessCalendar,
                        this.workingTime,
                        this.businessRuntime,
                        this.state,
                        this.businessState,
                        this.priority,
                        this.stage,
                        this.category);
  }

  // rethrows the given throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at each call site, and the cast is erased at runtime. The
    // original throwable, checked or not, therefore propagates unchanged. The declared return type
    // is never produced; it only allows throw rethrow(ex) at the callers.
    throw (T) thrown;
  }

}
