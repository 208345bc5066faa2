/*
 * Holds one cached persistent record per business case, keyed by the business case id and carrying
 * a case map UUID and a process model version id. Setters return a modified clone instead of
 * changing this object. equals and hashCode combine the key with both fields. A reference checker
 * lets the cache invalidate entries whose process model version data is deleted.
 */
package ch.veltavan.ivy.casemap.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;

import java.util.Objects;

@Cache(CacheAllRemoveUnusedAdvisor.class)
final public class CaseMapBusinessCaseData extends PersistentObject {

  private String caseMapUUID;

  @OnDeleteForeignInvalidateThisCache(value = "ProcessModelVersionData", referenceChecker = ProcessModelVersionIdReferenceChecker.class)
  private long processModelVersionId;

  private static class ProcessModelVersionIdReferenceChecker implements IReferenceChecker<CaseMapBusinessCaseData> {

    @Override
    public boolean isReferencedObject(CaseMapBusinessCaseData object, Object keyOfForeignEntity) {
      // The long field is boxed to Long before the comparison, so only a Long key with the same
      // value matches. For example, Long 42 matches 42, but Integer 42 does not.
      return keyOfForeignEntity.equals(object.processModelVersionId);
    }
  }

  /**
   * for internal use only
   */
  public CaseMapBusinessCaseData(Long businessCaseId, String caseMapUUID, long processModelVersionId) {
    super(businessCaseId);
    this.caseMapUUID = caseMapUUID;
    this.processModelVersionId = processModelVersionId;
  }

  /**
   * @return see {@link #setCaseMapUUID(String)}
   */
  public String getCaseMapUUID() {
    return caseMapUUID;
  }

  /**
   * @param caseMapUUID
   *          see {@link #getCaseMapUUID()}
   * @return copy of this object with updated caseMapUUID
   */
  public CaseMapBusinessCaseData setCaseMapUUID(String caseMapUUID) {
    try {
      // The field is set on the object returned by clone(), not on this one, so holders of this
      // instance keep seeing the old value.
      final CaseMapBusinessCaseData data = (CaseMapBusinessCaseData) clone();
      data.caseMapUUID = caseMapUUID;
      return data;
    } catch (Throwable e) {
      // Any failure from clone() propagates unchanged, even a checked exception.
      throw rethrow(e);
    }
  }

  /**
   * @return see {@link #setProcessModelVersionId(long)}
   */
  public long getProcessModelVersionId() {
    return processModelVersionId;
  }

  /**
   * @param processModelVersionId
   *          see {@link #getProcessModelVersionId()}
   * @return copy of this object with updated processModelVersionId
   */
  public CaseMapBusinessCaseData setProcessModelVersionId(long processModelVersionId) {
    try {
      final CaseMapBusinessCaseData data = (CaseMapBusinessCaseData) clone();
      data.processModelVersionId = processModelVersionId;
      return data;
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * @return the key of this object
   */
  public long getBusinessCaseId() {
    // Casts the key to Long and unboxes it, so a null key raises NullPointerException.
    return (Long) getKey();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof CaseMapBusinessCaseData) {
      CaseMapBusinessCaseData other = (CaseMapBusinessCaseData) obj;
      // Two records are equal only when the inherited comparison and both fields match.
      if (super.equals(other)
        && Objects.equals(this.caseMapUUID, other.caseMapUUID)
        && Objects.equals(this.processModelVersionId, other.processModelVersionId))
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Hashes the same parts that equals compares, so equal records share a hash code.
    return Objects.hash(super.hashCode(), caseMapUUID, processModelVersionId);
  }

  /**
   * Rethrows the given throwable unchanged, without declaring checked exceptions.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // Returns RuntimeException only so that callers can write throw rethrow(e) and the compiler
    // treats that branch as ending.
    throw (T) thrown;
  }
}
