/*
 * Holds the metadata of one stored blob, keyed by a UUID string that is handed to the
 * PersistentObject superclass, in a class marked for caching. Instances act as values: each setter
 * changes the object that clone() returns and hands that object back, so callers must keep the
 * return value. Equality and hashing cover the superclass state plus every field. A nested checker
 * lets the cache test whether a record points at a given application key.
 */
package ch.veltavan.ivy.blob.storage.core.data;

import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;

import java.util.Date;
import java.util.Objects;

@Cache(value = CacheAllRemoveUnusedAdvisor.class)
public final class BlobData extends PersistentObject
{
  private long blobId;
  /**
   * Links this field to ApplicationData. ApplicationIdReferenceChecker decides whether a record
   * refers to the foreign entity's key.
   */
  @OnDeleteForeignInvalidateThisCache(value="ApplicationData", referenceChecker=ApplicationIdReferenceChecker.class)
  private long applicationId;
  private long securitySystemId;
  private String fileName;
  private String filePath;
  private String path;
  private String creatorId;
  private Date createdAt;
  private long size;
  private String modifierId;
  private Date modifiedAt;
  private String description;

  /**
   * The long applicationId is boxed to a Long before the comparison, so only a Long key with the
   * same value matches. For example, Long 7 matches applicationId 7, but Integer 7 does not,
   * because Integer.equals rejects a Long.
   */
  private static class ApplicationIdReferenceChecker implements IReferenceChecker<BlobData>
  {
    @Override
    public boolean isReferencedObject(BlobData object, Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(object.applicationId);
    }
  }

  /**
   * The UUID goes to super as the key. Every other value is stored as given, with no checks, so
   * null strings or dates are accepted here.
   */
  public BlobData(String UUID, long blobId, long applicationId, long securitySystemId, String fileName,
                  String filePath, String path, String creatorId, Date createdAt, long size, String modifierId,
                  Date modifiedAt, String description)
  {
    super(UUID);
    this.blobId = blobId;
    this.applicationId = applicationId;
    this.securitySystemId = securitySystemId;
    this.fileName = fileName;
    this.filePath = filePath;
    this.path = path;
    this.creatorId = creatorId;
    this.createdAt = createdAt;
    this.size = size;
    this.modifierId = modifierId;
    this.modifiedAt = modifiedAt;
    this.description = description;
  }

  public long getBlobId()
  {
    return blobId;
  }

  /**
   * Every setX method follows this pattern. The new value goes into the object returned by
   * clone(), not into this one, so callers write record = record.setSize(2048).
   */
  public BlobData setBlobId(long blobId)
  {
    BlobData data = (BlobData)clone();
    data.blobId = blobId;
    return data;
  }

  public long getApplicationId()
  {
    return applicationId;
  }

  public BlobData setApplicationId(long applicationId)
  {
    BlobData data = (BlobData)clone();
    data.applicationId = applicationId;
    return data;
  }

  public long getSecuritySystemId()
  {
    return securitySystemId;
  }

  public BlobData setSecuritySystemId(long securitySystemId)
  {
    BlobData data = (BlobData)clone();
    data.securitySystemId = securitySystemId;
    return data;
  }

  public String getFileName()
  {
    return fileName;
  }

  public BlobData setFileName(String fileName)
  {
    BlobData data = (BlobData)clone();
    data.fileName = fileName;
    return data;
  }

  public String getFilePath()
  {
    return filePath;
  }

  public BlobData setFilePath(String filePath)
  {
    BlobData data = (BlobData)clone();
    data.filePath = filePath;
    return data;
  }

  public String getPath()
  {
    return path;
  }

  public BlobData setPath(String path)
  {
    BlobData data = (BlobData)clone();
    data.path = path;
    return data;
  }

  public String getCreatorId()
  {
    return creatorId;
  }

  public BlobData setCreatorId(String creatorId)
  {
    BlobData data = (BlobData)clone();
    data.creatorId = creatorId;
    return data;
  }

  public Date getCreatedAt()
  {
    return createdAt;
  }

  public BlobData setCreatedAt(Date createdAt)
  {
    BlobData data = (BlobData)clone();
    data.createdAt = createdAt;
    return data;
  }

  public long getSize()
  {
    return size;
  }

  public BlobData setSize(long size)
  {
    BlobData data = (BlobData)clone();
    data.size = size;
    return data;
  }

  public String getModifierId()
  {
    return modifierId;
  }

  public BlobData setModifierId(String modifierId)
  {
    BlobData data = (BlobData)clone();
    data.modifierId = modifierId;
    return data;
  }

  public Date getModifiedAt()
  {
    return modifiedAt;
  }

  public BlobData setModifiedAt(Date modifiedAt)
  {
    BlobData data = (BlobData)clone();
    data.modifiedAt = modifiedAt;
    return data;
  }

  public String getDescription()
  {
    return description;
  }

  public BlobData setDescription(String description)
  {
    BlobData data = (BlobData)clone();
    data.description = description;
    return data;
  }

  /**
   * Casts the superclass key back to String. This relies on the constructor passing the UUID
   * string to super.
   */
  public String getUUID()
  {
    return (String) getKey();
  }

  /**
   * Two records are equal only if the superclass state and all twelve fields match. Objects.equals
   * boxes the long fields and treats two null strings or dates as equal.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof BlobData)
    {
      final BlobData other = (BlobData) obj;
      if (super.equals(other)
              && Objects.equals(this.blobId, other.blobId)
              && Objects.equals(this.applicationId, other.applicationId)
              && Objects.equals(this.securitySystemId, other.securitySystemId)
              && Objects.equals(this.fileName, other.fileName)
              && Objects.equals(this.filePath, other.filePath)
              && Objects.equals(this.path, other.path)
              && Objects.equals(this.creatorId, other.creatorId)
              && Objects.equals(this.createdAt, other.createdAt)
              && Objects.equals(this.size, other.size)
              && Objects.equals(this.modifierId, other.modifierId)
              && Objects.equals(this.modifiedAt, other.modifiedAt)
              && Objects.equals(this.description, other.description))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Hashes the same values that equals compares, plus super.hashCode(), so records that are equal
   * also hash equal. A new field has to be added to both methods.
   */
  @Override
  public int hashCode()
  {
    return Objects.hash(super.hashCode(), blobId, applicationId, securitySystemId, fileName, filePath, path, creatorId, createdAt, size, modifierId, modifiedAt, description);
  }
}
