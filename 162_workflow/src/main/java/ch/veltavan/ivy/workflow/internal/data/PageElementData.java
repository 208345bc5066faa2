/*
 * Holds a page element under its key: the process model version id, a PID string, a name and a
 * page-archiving flag. Setters return modified clones and leave the receiver as it was. equals and
 * hashCode combine the superclass result with all four fields. PageArchiveData names this type in
 * its parent-delete cache annotation. The nested checker matches a deleted ProcessModelVersionData
 * key against fProcessModelVersionId.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.db.jdbc.SqlEqualsBuilder;
import ch.veltavan.db.jdbc.SqlHashCodeBuilder;
import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;

@Cache(CacheAllRemoveUnusedAdvisor.class)
public class PageElementData extends PersistentObject
{
  /**
   * fProcessModelVersionId is a primitive long, so it is boxed to Long for the comparison. A
   * foreign key of another wrapper type never matches, and a null key throws NullPointerException.
   */
  private static class ProcessModelVersionIdReferenceChecker implements
          IReferenceChecker<PageElementData>
  {
    @Override
    public boolean isReferencedObject(PageElementData object,
            Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(object.fProcessModelVersionId);
    }
  }

  /**
   * No isCascading value is given here, so the annotation's default applies.
   */
  @OnDeleteForeignInvalidateThisCache(value = "ProcessModelVersionData", referenceChecker = ProcessModelVersionIdReferenceChecker.class)
  private long fProcessModelVersionId;

  private String fPID;

  private String fName;

  private boolean fPageArchiveEnabled;

  /**
   * pageElementId becomes the key that getPageElementId reads back. The other arguments are stored
   * without checks.
   */
  public PageElementData(Long pageElementId, long processModelVersionId,
          String pID, String name, boolean pageArchiveEnabled)
  {
    super(pageElementId);
    this.fProcessModelVersionId = processModelVersionId;
    this.fPID = pID;
    this.fName = name;
    this.fPageArchiveEnabled = pageArchiveEnabled;
  }

  public long getProcessModelVersionId()
  {
    return fProcessModelVersionId;
  }

  /**
   * Returns a changed copy; the receiver keeps its old version id, so callers must use the result.
   */
  public PageElementData setProcessModelVersionId(long value)
  {
    try
    {
      PageElementData ne = (PageElementData) clone();
      ne.fProcessModelVersionId = value;
      return ne;
    }
    catch (Throwable e)
    {
      // Rethrows whatever clone raised, unchanged and unwrapped.
      throw sneakyThrow(e);
    }
  }

  public String getPID()
  {
    return fPID;
  }

  public PageElementData setPID(String value)
  {
    try
    {
      PageElementData ne = (PageElementData) clone();
      ne.fPID = value;
      return ne;
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public String getName()
  {
    return fName;
  }

  public PageElementData setName(String value)
  {
    try
    {
      PageElementData ne = (PageElementData) clone();
      ne.fName = value;
      return ne;
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public boolean getPageArchiveEnabled()
  {
    return fPageArchiveEnabled;
  }

  public PageElementData setPageArchiveEnabled(boolean value)
  {
    try
    {
      PageElementData ne = (PageElementData) clone();
      ne.fPageArchiveEnabled = value;
      return ne;
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  /**
   * Unboxing means this throws NullPointerException when getKey returns null, and
   * ClassCastException when the key is not a Long.
   */
  public long getPageElementId()
  {
    return (Long) this.getKey();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    // A null argument fails instanceof and returns false.
    if (obj instanceof PageElementData)
    {
      PageElementData other = (PageElementData) obj;
      return new SqlEqualsBuilder().appendSuper(super.equals(obj)).append(
              fProcessModelVersionId, other.fProcessModelVersionId).append(
              fPID, other.fPID).append(fName, other.fName).append(
              fPageArchiveEnabled, other.fPageArchiveEnabled).isEquals();
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    // Keep these appended fields in step with the ones equals compares.
    return new SqlHashCodeBuilder().appendSuper(super.hashCode()).append(
            fProcessModelVersionId).append(fPID).append(fName).append(
            fPageArchiveEnabled).toHashCode();
  }

  /** Rethrows the given throwable unchecked, without wrapping it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The cast is erased at runtime, so the throwable propagates as is.
    throw (T) thrown;
  }
}
