/*
 * Holds one content management system record as a value object: its own id sits in the base class,
 * and it also keeps two foreign ids, a name, a description, a default locale code and the ids of a
 * default page layout and a default page style sheet. Nothing is changed in place: each "set"
 * method returns a modified result of clone() and leaves this object's field as it was. equals and
 * hashCode cover the base-class state plus all seven fields. Four nested checkers each match one
 * foreign-id field against a deleted entity's key, and the field annotations refer to them by
 * class.
 */
package ch.veltavan.ivy.cm.internal.data;

import ch.veltavan.db.jdbc.SqlEqualsBuilder;
import ch.veltavan.db.jdbc.SqlHashCodeBuilder;
import ch.veltavan.ivy.cm.internal.CmCacheAllAdvisor;
import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;

import lombok.SneakyThrows;

/**
 * Caching is configured here by advisor class alone; the field annotations below add, for each
 * foreign reference, the entity name and the checker class that tests it.
 */
@Cache(CmCacheAllAdvisor.class)
public class ContentManagementSystemData extends PersistentObject
{
  /**
   * Paired with ApplicationIdReferenceChecker, which returns true when a deleted key equals this
   * field.
   */
  @OnDeleteForeignInvalidateThisCache(value = "ApplicationData", referenceChecker = ApplicationIdReferenceChecker.class)
  private Object fApplicationId;

  @OnDeleteForeignInvalidateThisCache(value = "ProcessModelVersionData", referenceChecker = ProcessModelVersionIdReferenceChecker.class)
  private Object fProcessModelVersionId;

  private String fName;
  private String fDescription;
  private String fDefaultLocaleCode;

  /**
   * Both default-content references name ContentObjectData and set isCascading to false, unlike
   * the application and process model version references above.
   */
  @OnDeleteForeignInvalidateThisCache(value = "ContentObjectData", isCascading = false, referenceChecker = DefaultPageLayoutIdReferenceChecker.class)
  private Object fDefaultPageLayoutId;

  @OnDeleteForeignInvalidateThisCache(value = "ContentObjectData", isCascading = false, referenceChecker = DefaultPageStyleSheetIdReferenceChecker.class)
  private Object fDefaultPageStyleSheetId;

  /**
   * The first argument is this record's own id and is passed to the base class. The other seven
   * are stored as given with no validation, so any of them may be null.
   */
  public ContentManagementSystemData(Object contentManagementSystemId, Object applicationId, Object processModelVersionId, String name, String description, String defaultLocaleCode,
      Object defaultPageLayoutId, Object defaultPageStyleSheetId)
  {
    super(contentManagementSystemId);
    fApplicationId = applicationId;
    fProcessModelVersionId = processModelVersionId;
    fName = name;
    fDescription = description;
    fDefaultLocaleCode = defaultLocaleCode;
    fDefaultPageLayoutId = defaultPageLayoutId;
    fDefaultPageStyleSheetId = defaultPageStyleSheetId;
  }

  public Object getApplicationId()
  {
    return fApplicationId;
  }

  @SneakyThrows
  public ContentManagementSystemData setApplicationId(Object applicationId)
  {
    ContentManagementSystemData copy = (ContentManagementSystemData) clone();
    copy.fApplicationId = applicationId;
    return copy;
  }

  public Object getProcessModelVersionId()
  {
    return fProcessModelVersionId;
  }

  @SneakyThrows
  public ContentManagementSystemData setProcessModelVersionId(Object processModelVersionId)
  {
    ContentManagementSystemData copy = (ContentManagementSystemData) clone();
    copy.fProcessModelVersionId = processModelVersionId;
    return copy;
  }

  public String getName()
  {
    return fName;
  }

  @SneakyThrows
  public ContentManagementSystemData setName(String name)
  {
    ContentManagementSystemData copy = (ContentManagementSystemData) clone();
    copy.fName = name;
    return copy;
  }

  public String getDescription()
  {
    return fDescription;
  }

  @SneakyThrows
  public ContentManagementSystemData setDescription(String description)
  {
    ContentManagementSystemData copy = (ContentManagementSystemData) clone();
    copy.fDescription = description;
    return copy;
  }

  public String getDefaultLocaleCode()
  {
    return fDefaultLocaleCode;
  }

  @SneakyThrows
  public ContentManagementSystemData setDefaultLocaleCode(String defaultLocaleCode)
  {
    ContentManagementSystemData copy = (ContentManagementSystemData) clone();
    copy.fDefaultLocaleCode = defaultLocaleCode;
    return copy;
  }

  public Object getDefaultPageLayoutId()
  {
    return fDefaultPageLayoutId;
  }

  @SneakyThrows
  public ContentManagementSystemData setDefaultPageLayoutId(Object defaultPageLayoutId)
  {
    ContentManagementSystemData copy = (ContentManagementSystemData) clone();
    copy.fDefaultPageLayoutId = defaultPageLayoutId;
    return copy;
  }

  public Object getDefaultPageStyleSheetId()
  {
    return fDefaultPageStyleSheetId;
  }

  @SneakyThrows
  public ContentManagementSystemData setDefaultPageStyleSheetId(Object defaultPageStyleSheetId)
  {
    ContentManagementSystemData copy = (ContentManagementSystemData) clone();
    copy.fDefaultPageStyleSheetId = defaultPageStyleSheetId;
    return copy;
  }

  /**
   * The id is not a field of this class: the constructor hands it to super, and it is read back
   * through getKey().
   */
  public Object getContentManagementSystemId()
  {
    return getKey();
  }

  /**
   * The base-class comparison is combined with all seven fields, so two records with the same id
   * but a different name are not equal.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    } else if (obj instanceof ContentManagementSystemData)
    {
      ContentManagementSystemData other = (ContentManagementSystemData) obj;

      // Same field order as hashCode; a field added here must also be added there, or equal
      // objects could hash differently.
      return new SqlEqualsBuilder().appendSuper(super.equals(obj)).append(fApplicationId, other.fApplicationId).append(fProcessModelVersionId, other.fProcessModelVersionId)
          .append(fName, other.fName).append(fDescription, other.fDescription).append(fDefaultLocaleCode, other.fDefaultLocaleCode)
          .append(fDefaultPageLayoutId, other.fDefaultPageLayoutId).append(fDefaultPageStyleSheetId, other.fDefaultPageStyleSheetId).isEquals();
    } else
    {
      return false;
    }
  }

  /**
   * Uses the same super-then-seven-fields sequence as equals, keeping equal objects on equal
   * hashes.
   */
  public int hashCode()
  {
    return new SqlHashCodeBuilder().appendSuper(super.hashCode()).append(fApplicationId).append(fProcessModelVersionId).append(fName).append(fDescription).append(fDefaultLocaleCode)
        .append(fDefaultPageLayoutId).append(fDefaultPageStyleSheetId).toHashCode();
  }

  /**
   * Reference check on deletion of the application.
   */
  private static class ApplicationIdReferenceChecker implements IReferenceChecker<ContentManagementSystemData>
  {
    /**
     * The deleted key is the receiver of equals, so a null fApplicationId gives false rather than
     * an exception. Example: deleting application key 42 matches an entry whose fApplicationId
     * equals 42.
     */
    @Override
    public boolean isReferencedObject(ContentManagementSystemData object, Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(object.fApplicationId);
    }
  }

  /**
   * Reference check on deletion of the process model version.
   */
  private static class ProcessModelVersionIdReferenceChecker implements IReferenceChecker<ContentManagementSystemData>
  {
    @Override
    public boolean isReferencedObject(ContentManagementSystemData object, Object keyOfForeignEntity)
    {
      // Same test as the application checker, applied to fProcessModelVersionId.
      return keyOfForeignEntity.equals(object.fProcessModelVersionId);
    }
  }

  /**
   * Reference check on deletion of the default page layout content object.
   */
  private static class DefaultPageLayoutIdReferenceChecker implements IReferenceChecker<ContentManagementSystemData>
  {
    @Override
    public boolean isReferencedObject(ContentManagementSystemData object, Object keyOfForeignEntity)
    {
      // Matches when the deleted content object key equals this record's default page layout id.
      return keyOfForeignEntity.equals(object.fDefaultPageLayoutId);
    }
  }

  /**
   * Reference check on deletion of the default page style sheet content object.
   */
  private static class DefaultPageStyleSheetIdReferenceChecker implements IReferenceChecker<ContentManagementSystemData>
  {
    @Override
    public boolean isReferencedObject(ContentManagementSystemData object, Object keyOfForeignEntity)
    {
      // Matches when the deleted content object key equals this record's default page style sheet
      // id.
      return keyOfForeignEntity.equals(object.fDefaultPageStyleSheetId);
    }
  }

}
