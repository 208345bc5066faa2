/*
 * Describes one kind of content object: besides the id kept in the base class, it stores a name,
 * description, MIME type, data type, file extension, a downloadable flag, an icon key, editor and
 * renderer names, a GUID and a visual order. As in the other data classes, setters return a
 * changed result of clone() rather than updating this object. Unlike them, it has no foreign
 * references and so no reference checkers. equals and hashCode both cover the base-class state and
 * all eleven fields in one shared order.
 */
package ch.veltavan.ivy.cm.internal.data;

import ch.veltavan.db.jdbc.SqlEqualsBuilder;
import ch.veltavan.db.jdbc.SqlHashCodeBuilder;
import ch.veltavan.ivy.cm.internal.CmCacheAllAdvisor;
import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;

import lombok.SneakyThrows;

/**
 * Only the advisor class is given: no advisor arguments and no deletion annotations, because this
 * type holds no ids of other entities.
 */
@Cache(CmCacheAllAdvisor.class)
public class ContentObjectTypeData extends PersistentObject
{
  private String fName;
  private String fDescription;
  private String fMimeType;
  private String fDataType;
  private String fFileExtension;
  private boolean fDownloadable;
  private String fIconKey;
  private String fEditorName;
  private String fGuid;
  private int fVisualOrder;
  private String fRendererName;

  /**
   * The type's id goes to the base class; the other eleven values are stored as given, so any
   * string may be null.
   */
  public ContentObjectTypeData(Object contentObjectTypeId, String name, String description, String mimeType, String dataType, String fileExtension, boolean downloadable, String iconKey,
      String editorName, String guid, int visualOrder, String rendererName)
  {
    super(contentObjectTypeId);
    fName = name;
    fDescription = description;
    fMimeType = mimeType;
    fDataType = dataType;
    fFileExtension = fileExtension;
    fDownloadable = downloadable;
    fIconKey = iconKey;
    fEditorName = editorName;
    fGuid = guid;
    fVisualOrder = visualOrder;
    fRendererName = rendererName;
  }

  public String getName()
  {
    return fName;
  }

  /**
   * Assigns the name on the clone and returns it, leaving this instance's field as it was; a
   * caller must keep the return value. Every setter in this class works the same way.
   */
  @SneakyThrows
  public ContentObjectTypeData setName(String name)
  {
    ContentObjectTypeData copy = (ContentObjectTypeData) clone();
    copy.fName = name;
    return copy;
  }

  public String getDescription()
  {
    return fDescription;
  }

  @SneakyThrows
  public ContentObjectTypeData setDescription(String description)
  {
    ContentObjectTypeData copy = (ContentObjectTypeData) clone();
    copy.fDescription = description;
    return copy;
  }

  public String getMimeType()
  {
    return fMimeType;
  }

  @SneakyThrows
  public ContentObjectTypeData setMimeType(String mimeType)
  {
    ContentObjectTypeData copy = (ContentObjectTypeData) clone();
    copy.fMimeType = mimeType;
    return copy;
  }

  public String getDataType()
  {
    return fDataType;
  }

  @SneakyThrows
  public ContentObjectTypeData setDataType(String dataType)
  {
    ContentObjectTypeData copy = (ContentObjectTypeData) clone();
    copy.fDataType = dataType;
    return copy;
  }

  public String getFileExtension()
  {
    return fFileExtension;
  }

  @SneakyThrows
  public ContentObjectTypeData setFileExtension(String fileExtension)
  {
    ContentObjectTypeData copy = (ContentObjectTypeData) clone();
    copy.fFileExtension = fileExtension;
    return copy;
  }

  /**
   * This boolean accessor uses the "get" prefix rather than "is", matching its setter
   * setDownloadable.
   */
  public boolean getDownloadable()
  {
    return fDownloadable;
  }

  @SneakyThrows
  public ContentObjectTypeData setDownloadable(boolean downloadable)
  {
    ContentObjectTypeData copy = (ContentObjectTypeData) clone();
    copy.fDownloadable = downloadable;
    return copy;
  }

  public String getIconKey()
  {
    return fIconKey;
  }

  @SneakyThrows
  public ContentObjectTypeData setIconKey(String iconKey)
  {
    ContentObjectTypeData copy = (ContentObjectTypeData) clone();
    copy.fIconKey = iconKey;
    return copy;
  }

  public String getEditorName()
  {
    return fEditorName;
  }

  @SneakyThrows
  public ContentObjectTypeData setEditorName(String editorName)
  {
    ContentObjectTypeData copy = (ContentObjectTypeData) clone();
    copy.fEditorName = editorName;
    return copy;
  }

  public String getGuid()
  {
    return fGuid;
  }

  @SneakyThrows
  public ContentObjectTypeData setGuid(String guid)
  {
    ContentObjectTypeData copy = (ContentObjectTypeData) clone();
    copy.fGuid = guid;
    return copy;
  }

  public int getVisualOrder()
  {
    return fVisualOrder;
  }

  @SneakyThrows
  public ContentObjectTypeData setVisualOrder(int visualOrder)
  {
    ContentObjectTypeData copy = (ContentObjectTypeData) clone();
    copy.fVisualOrder = visualOrder;
    return copy;
  }

  public String getRendererName()
  {
    return fRendererName;
  }

  @SneakyThrows
  public ContentObjectTypeData setRendererName(String rendererName)
  {
    ContentObjectTypeData copy = (ContentObjectTypeData) clone();
    copy.fRendererName = rendererName;
    return copy;
  }

  /**
   * The id is kept by the base class, set through the constructor's super call and read back via
   * getKey().
   */
  public Object getContentObjectTypeId()
  {
    return getKey();
  }

  /**
   * A type differing from another only in, say, its icon key is not equal to it, even with the
   * same id, because all eleven fields are compared after the base-class result.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    } else if (obj instanceof ContentObjectTypeData)
    {
      ContentObjectTypeData other = (ContentObjectTypeData) obj;

      // The field order here must stay in step with hashCode so that equal objects give equal
      // hashes.
      return new SqlEqualsBuilder().appendSuper(super.equals(obj)).append(fName, other.fName).append(fDescription, other.fDescription).append(fMimeType, other.fMimeType).append(fDataType, other.fDataType)
          .append(fFileExtension, other.fFileExtension).append(fDownloadable, other.fDownloadable).append(fIconKey, other.fIconKey).append(fEditorName, other.fEditorName).append(fGuid, other.fGuid)
          .append(fVisualOrder, other.fVisualOrder).append(fRendererName, other.fRendererName).isEquals();
    } else
    {
      return false;
    }
  }

  public int hashCode()
  {
    // Hashes the base-class result and then the same eleven fields as equals, in the same order.
    return new SqlHashCodeBuilder().appendSuper(super.hashCode()).append(fName).append(fDescription).append(fMimeType).append(fDataType).append(fFileExtension).append(fDownloadable).append(fIconKey)
        .append(fEditorName).append(fGuid).append(fVisualOrder).append(fRendererName).toHashCode();
  }

}
