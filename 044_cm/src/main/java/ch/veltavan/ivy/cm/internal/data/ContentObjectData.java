/*
 * Holds one node of a content object tree: the base class keeps the node's own id and its parent's
 * id, and this class adds depth, name, description, URI, type id, change time and author, a GUID,
 * a visual order and the owning content management system id. As with the other data classes,
 * setters return a changed result of clone() instead of updating in place. getSecondaryKeys pairs
 * the system id with the URI. equals and hashCode cover the base-class state plus all ten fields,
 * and a nested checker matches the system id against a deleted key.
 */
package ch.veltavan.ivy.cm.internal.data;

import ch.veltavan.db.jdbc.SqlEqualsBuilder;
import ch.veltavan.db.jdbc.SqlHashCodeBuilder;
import ch.veltavan.ivy.cm.internal.CmCacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import lombok.SneakyThrows;

/**
 * The advisor gets two named arguments, passed as strings in matching order: countLimit with 10000
 * and usageLimit with 360000. The second annotation names this same class as the parent entity,
 * since a node's parent is another ContentObjectData.
 */
@Cache(value = CmCacheAllRemoveUnusedAdvisor.class, argNames =
{ "countLimit", "usageLimit" }, argValues =
{ "10000", "360000" })
@OnDeleteParentInvalidateThisCache("ContentObjectData")
public class ContentObjectData extends PersistentChildObject
{
  private int fTreeLevel;
  private String fName;
  private String fDescription;
  private String fUri;
  private Object fContentObjectTypeId;
  private Date fChanged;
  private String fChangedBy;
  private String fGuid;
  private int fVisualOrder;

  // Paired with ContentManagementSystemIdReferenceChecker, which compares a deleted
  // ContentManagementSystemData key with this field.
  @OnDeleteForeignInvalidateThisCache(value = "ContentManagementSystemData", referenceChecker = ContentManagementSystemIdReferenceChecker.class)
  private Object fContentManagementSystemId;

  // The first two arguments, the node's id and its parent's id, go to the base class; the
  // remaining ten are stored without validation.
  public ContentObjectData(Object contentObjectId, Object parentContentObjectId, int treeLevel, String name, String description, String uri, Object contentObjectTypeId, Date changed,
      String changedBy, String guid, int visualOrder, Object contentManagementSystemId)
  {
    super(contentObjectId, parentContentObjectId);
    fTreeLevel = treeLevel;
    fName = name;
    fDescription = description;
    fUri = uri;
    fContentObjectTypeId = contentObjectTypeId;
    fChanged = changed;
    fChangedBy = changedBy;
    fGuid = guid;
    fVisualOrder = visualOrder;
    fContentManagementSystemId = contentManagementSystemId;
  }

  public int getTreeLevel()
  {
    return fTreeLevel;
  }

  // Returns the clone with the new tree level and leaves this object's field untouched; the
  // setters below all use the same clone-and-assign pattern.
  @SneakyThrows
  public ContentObjectData setTreeLevel(int treeLevel)
  {
    ContentObjectData copy = (ContentObjectData) clone();
    copy.fTreeLevel = treeLevel;
    return copy;
  }

  public String getName()
  {
    return fName;
  }

  @SneakyThrows
  public ContentObjectData setName(String name)
  {
    ContentObjectData copy = (ContentObjectData) clone();
    copy.fName = name;
    return copy;
  }

  public String getDescription()
  {
    return fDescription;
  }

  @SneakyThrows
  public ContentObjectData setDescription(String description)
  {
    ContentObjectData copy = (ContentObjectData) clone();
    copy.fDescription = description;
    return copy;
  }

  public String getUri()
  {
    return fUri;
  }

  @SneakyThrows
  public ContentObjectData setUri(String uri)
  {
    ContentObjectData copy = (ContentObjectData) clone();
    copy.fUri = uri;
    return copy;
  }

  public Object getContentObjectTypeId()
  {
    return fContentObjectTypeId;
  }

  @SneakyThrows
  public ContentObjectData setContentObjectTypeId(Object contentObjectTypeId)
  {
    ContentObjectData copy = (ContentObjectData) clone();
    copy.fContentObjectTypeId = contentObjectTypeId;
    return copy;
  }

  public Date getChanged()
  {
    return fChanged;
  }

  @SneakyThrows
  public ContentObjectData setChanged(Date changed)
  {
    ContentObjectData copy = (ContentObjectData) clone();
    copy.fChanged = changed;
    return copy;
  }

  public String getChangedBy()
  {
    return fChangedBy;
  }

  @SneakyThrows
  public ContentObjectData setChangedBy(String changedBy)
  {
    ContentObjectData copy = (ContentObjectData) clone();
    copy.fChangedBy = changedBy;
    return copy;
  }

  public String getGuid()
  {
    return fGuid;
  }

  @SneakyThrows
  public ContentObjectData setGuid(String guid)
  {
    ContentObjectData copy = (ContentObjectData) clone();
    copy.fGuid = guid;
    return copy;
  }

  public int getVisualOrder()
  {
    return fVisualOrder;
  }

  @SneakyThrows
  public ContentObjectData setVisualOrder(int visualOrder)
  {
    ContentObjectData copy = (ContentObjectData) clone();
    copy.fVisualOrder = visualOrder;
    return copy;
  }

  public Object getContentManagementSystemId()
  {
    return fContentManagementSystemId;
  }

  @SneakyThrows
  public ContentObjectData setContentManagementSystemId(Object contentManagementSystemId)
  {
    ContentObjectData copy = (ContentObjectData) clone();
    copy.fContentManagementSystemId = contentManagementSystemId;
    return copy;
  }

  // The node's own id and its parent's id are read through the base class, not from fields of this
  // class.
  public Object getContentObjectId()
  {
    return getKey();
  }

  public Object getParentContentObjectId()
  {
    return getParentKey();
  }

  // Gives the system id first and the URI second, e.g. system 7 with URI "/a/b" yields [7,
  // "/a/b"]. Arrays.asList returns a fixed-size list, so callers cannot add or remove elements,
  // and either element may be null.
  public List<Object> getSecondaryKeys()
  {
    return Arrays.asList(new Object[]
    { fContentManagementSystemId, fUri });
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    } else if (obj instanceof ContentObjectData)
    {
      ContentObjectData other = (ContentObjectData) obj;

      // The two ints are compared directly, while the other fields go through the builder's object
      // form; the field order matches hashCode.
      return new SqlEqualsBuilder().appendSuper(super.equals(obj)).append(fTreeLevel, other.fTreeLevel).append(fName, other.fName).append(fDescription, other.fDescription).append(fUri, other.fUri)
          .append(fContentObjectTypeId, other.fContentObjectTypeId).append(fChanged, other.fChanged).append(fChangedBy, other.fChangedBy).append(fGuid, other.fGuid).append(fVisualOrder, other.fVisualOrder)
          .append(fContentManagementSystemId, other.fContentManagementSystemId).isEquals();
    } else
    {
      return false;
    }
  }

  public int hashCode()
  {
    // Hashes the same ten fields in the same order as equals, so any field added to one must be
    // added to the other.
    return new SqlHashCodeBuilder().appendSuper(super.hashCode()).append(fTreeLevel).append(fName).append(fDescription).append(fUri).append(fContentObjectTypeId).append(fChanged).append(fChangedBy)
        .append(fGuid).append(fVisualOrder).append(fContentManagementSystemId).toHashCode();
  }

  /**
   * Reference check on deletion of the content management system.
   */
  private static class ContentManagementSystemIdReferenceChecker implements IReferenceChecker<ContentObjectData>
  {
    @Override
    public boolean isReferencedObject(ContentObjectData object, Object keyOfForeignEntity)
    {
      // A null fContentManagementSystemId returns false, because the non-null deleted key is the
      // receiver of equals.
      return keyOfForeignEntity.equals(object.fContentManagementSystemId);
    }
  }

}
