/*
 * Holds one archived page record as a value: its own key, a parent page-element key, the
 * submitting user's id and name, a task id, a submit timestamp, the page content and its type,
 * form data, a template URI and a name. Every setter clones the receiver, changes one field on the
 * copy and returns the copy, so callers must keep the result while the receiver keeps its old
 * value. equals and hashCode combine the superclass result with every field. The annotations on
 * the user and task id fields use the two nested checkers to match a deleted UserData or TaskData
 * key against this record.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.db.jdbc.SqlEqualsBuilder;
import ch.veltavan.db.jdbc.SqlHashCodeBuilder;
import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Date;

@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("PageElementData")
public class PageArchiveData extends PersistentChildObject
{

  /**
   * Named by the annotation on fUserId. Because the comparison calls equals on the foreign key, a
   * null fUserId never matches, while a null foreign key throws NullPointerException.
   */
  private static class UserIdReferenceChecker implements
          IReferenceChecker<PageArchiveData>
  {
    @Override
    public boolean isReferencedObject(PageArchiveData object,
            Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(object.fUserId);
    }
  }

  /**
   * fTaskId is a primitive long, so it is boxed to Long before the comparison; a foreign key of
   * another wrapper type, such as Integer 7 against a task id of 7, does not match and yields
   * false.
   */
  private static class TaskIdReferenceChecker implements
          IReferenceChecker<PageArchiveData>
  {
    @Override
    public boolean isReferencedObject(PageArchiveData object,
            Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(object.fTaskId);
    }
  }

  /**
   * Unlike the task id annotation, this one sets isCascading to false. fUserId is a nullable Long,
   * and the checker treats null as referencing nothing.
   */
  @OnDeleteForeignInvalidateThisCache(value = "UserData", isCascading = false, referenceChecker = UserIdReferenceChecker.class)
  private Long fUserId;

  private String fUserName;

  /**
   * Leaves isCascading at its default. As a primitive, the task id has no absent state.
   */
  @OnDeleteForeignInvalidateThisCache(value = "TaskData", referenceChecker = TaskIdReferenceChecker.class)
  private long fTaskId;

  private Date fSubmitTimestamp;

  private String fPageContent;

  private String fPageContentType;

  private String fFormData;

  private String fOriginalTemplateUri;

  private String fName;

  /**
   * id and pageElementId go to the superclass, and getPageArchiveId and getPageElementId read them
   * back through getKey and getParentKey. The other arguments are stored as given, with no null
   * checks, and the Date is kept by reference.
   */
  public PageArchiveData(Long id, long pageElementId, Long userId,
          String userName, long taskId, Date submitTimeStamp,
          String pageContent, String pageContentType, String formData,
          String originalTemplateUri, String name)
  {
    super(id, pageElementId);
    this.fUserId = userId;
    this.fUserName = userName;
    this.fTaskId = taskId;
    this.fSubmitTimestamp = submitTimeStamp;
    this.fPageContent = pageContent;
    this.fPageContentType = pageContentType;
    this.fFormData = formData;
    this.fOriginalTemplateUri = originalTemplateUri;
    this.fName = name;
  }

  public Long getUserId()
  {
    return fUserId;
  }

  /**
   * Copy-on-write shape shared by every setter in this file: clone the receiver, assign the new
   * value on the copy only, and return the copy. A caller that ignores the return value changes
   * nothing.
   */
  public PageArchiveData setUserId(Long value)
  {
    try
    {
      PageArchiveData ne = (PageArchiveData) clone();
      ne.fUserId = value;
      return ne;
    }
    catch (Throwable e)
    {
      // clone is wrapped in try because it may declare a checked exception; whatever it throws is
      // rethrown as is, not wrapped.
      throw sneakyThrow(e);
    }
  }

  public String getUserName()
  {
    return fUserName;
  }

  public PageArchiveData setUserName(String value)
  {
    try
    {
      PageArchiveData ne = (PageArchiveData) clone();
      ne.fUserName = value;
      return ne;
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public long getTaskId()
  {
    return fTaskId;
  }

  public PageArchiveData setTaskId(long value)
  {
    try
    {
      PageArchiveData ne = (PageArchiveData) clone();
      ne.fTaskId = value;
      return ne;
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  /**
   * Returns the stored Date reference itself, not a copy.
   */
  public Date getSubmitTimestamp()
  {
    return fSubmitTimestamp;
  }

  public PageArchiveData setSubmitTimestamp(Date value)
  {
    try
    {
      PageArchiveData ne = (PageArchiveData) clone();
      ne.fSubmitTimestamp = value;
      return ne;
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public String getPageContent()
  {
    return fPageContent;
  }

  public PageArchiveData setPageContent(String value)
  {
    try
    {
      PageArchiveData ne = (PageArchiveData) clone();
      ne.fPageContent = value;
      return ne;
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public String getPageContentType()
  {
    return fPageContentType;
  }

  public PageArchiveData setPageContentType(String value)
  {
    try
    {
      PageArchiveData ne = (PageArchiveData) clone();
      ne.fPageContentType = value;
      return ne;
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public String getFormData()
  {
    return fFormData;
  }

  public PageArchiveData setFormData(String value)
  {
    try
    {
      PageArchiveData ne = (PageArchiveData) clone();
      ne.fFormData = value;
      return ne;
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public String getOriginalTemplateUri()
  {
    return fOriginalTemplateUri;
  }

  public PageArchiveData setOriginalTemplateUri(String value)
  {
    try
    {
      PageArchiveData ne = (PageArchiveData) clone();
      ne.fOriginalTemplateUri = value;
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

  public PageArchiveData setName(String value)
  {
    try
    {
      PageArchiveData ne = (PageArchiveData) clone();
      ne.fName = value;
      return ne;
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  /**
   * The key is cast to Long and unboxed. If getKey returns null this throws NullPointerException,
   * and a key that is not a Long throws ClassCastException.
   */
  public long getPageArchiveId()
  {
    return (Long) this.getKey();
  }

  /**
   * Same cast and unboxing as getPageArchiveId, applied to the parent key.
   */
  public long getPageElementId()
  {
    return (Long) this.getParentKey();
  }

  @Override
  public boolean equals(Object obj)
  {
    // Identity shortcut before the field-by-field comparison.
    if (this == obj)
    {
      return true;
    }
    // instanceof is false for null, so a null argument falls through to return false.
    if (obj instanceof PageArchiveData)
    {
      PageArchiveData other = (PageArchiveData) obj;
      // The superclass result is appended first, then each field pair in the same order hashCode
      // uses.
      return new SqlEqualsBuilder().appendSuper(super.equals(obj))
              .append(fUserId, other.fUserId).append(fUserName,
                      other.fUserName).append(fTaskId, other.fTaskId).append(
                      fSubmitTimestamp, other.fSubmitTimestamp).append(
                      fPageContent, other.fPageContent).append(
                      fPageContentType, other.fPageContentType).append(fFormData,
                      other.fFormData).append(fOriginalTemplateUri,
                      other.fOriginalTemplateUri).append(fName, other.fName).isEquals();
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    // Appends the superclass hash and the same nine fields that equals compares. A field added to
    // one method must be added to the other.
    return new SqlHashCodeBuilder().appendSuper(super.hashCode()).append(fUserId).append(
            fUserName).append(fTaskId).append(fSubmitTimestamp).append(
            fPageContent).append(fPageContentType).append(fFormData).append(
            fOriginalTemplateUri).append(fName).toHashCode();
  }

  /** Rethrows the given throwable unchecked, without wrapping it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The cast to the type parameter is erased at runtime, so it never fails. At the call sites T
    // is inferred as RuntimeException, which lets callers rethrow checked exceptions without
    // declaring them.
    throw (T) thrown;
  }
}
