/*
 * Holds one stored business data record: a string key kept by the PersistentObject base, plus a
 * version, a format version, an object type and value, a security system id, and creation and
 * modification stamps. The public methods never assign the fields of an existing instance. Each
 * setter clones the record, assigns its one field on the clone and returns the clone, so callers
 * must keep the returned object. Any failure while cloning is rethrown unwrapped through
 * sneakyThrow. equals and hashCode combine the base class state with every field.
 */
package ch.veltavan.ivy.businessdata.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentObject;

import java.util.Date;
import java.util.Objects;

/**
 * Final, so no subclass can add state that equals and hashCode below would ignore.
 */
public final class BusinessDataData extends PersistentObject
{
  /**
   * Mapped to the Version column, which DbBusinessDataData marks for optimistic locking.
   * writeDataToUpdateStatement does not bind it; writeDataToOptimisticUpdateStatement binds it
   * separately.
   */
  private long version;
  private int formatVersion;
  private String objectType;
  private String objectValue;
  private long securitySystemId;
  private Date createdAt;
  private String createdByUserName;
  private long createdByAppId;
  private Date modifiedAt;
  private String modifiedByUserName;
  private long modifiedByAppId;

  /**
   * businessDataId becomes the base class key, which getBusinessDataId reads back. The other
   * arguments are stored as given, with no null checks, and the Date references are kept rather
   * than copied.
   */
  public BusinessDataData(String businessDataId, long version, int formatVersion, String objectType, String objectValue, long securitySystemId, Date createdAt, String createdByUserName, long createdByAppId, Date modifiedAt, String modifiedByUserName, long modifiedByAppId)
  {
    super(businessDataId);
    this.version = version;
    this.formatVersion = formatVersion;
    this.objectType = objectType;
    this.objectValue = objectValue;
    this.securitySystemId = securitySystemId;
    this.createdAt = createdAt;
    this.createdByUserName = createdByUserName;
    this.createdByAppId = createdByAppId;
    this.modifiedAt = modifiedAt;
    this.modifiedByUserName = modifiedByUserName;
    this.modifiedByAppId = modifiedByAppId;
  }

  public long getVersion()
  {
    return version;
  }

  /**
   * Returns a clone in which only version is replaced, and this object's field is not assigned.
   * Every setter below uses the same pattern, so a lone call such as data.setVersion(5) whose
   * result is dropped leaves data.getVersion() at its old value.
   */
  public BusinessDataData setVersion(long version)
  {
    try
    {
      // clone() may declare the checked CloneNotSupportedException. Catching Throwable and passing
      // it to sneakyThrow lets the setter rethrow it without a throws clause.
      @SuppressWarnings("unchecked")
      BusinessDataData data = (BusinessDataData) this.clone();
      data.version = version;
      return data;
    }
    catch (Throwable ex)
    {
      // Writing throw before sneakyThrow's result only tells the compiler that the method ends
      // here. sneakyThrow always throws and never returns.
      throw sneakyThrow(ex);
    }
  }

  public int getFormatVersion()
  {
    return formatVersion;
  }

  public BusinessDataData setFormatVersion(int formatVersion)
  {
    try
    {
      @SuppressWarnings("unchecked")
      BusinessDataData data = (BusinessDataData) this.clone();
      data.formatVersion = formatVersion;
      return data;
    }
    catch (Throwable ex)
    {
      throw sneakyThrow(ex);
    }
  }

  public String getObjectType()
  {
    return objectType;
  }

  public BusinessDataData setObjectType(String objectType)
  {
    try
    {
      @SuppressWarnings("unchecked")
      BusinessDataData data = (BusinessDataData) this.clone();
      data.objectType = objectType;
      return data;
    }
    catch (Throwable ex)
    {
      throw sneakyThrow(ex);
    }
  }

  public String getObjectValue()
  {
    return objectValue;
  }

  public BusinessDataData setObjectValue(String objectValue)
  {
    try
    {
      @SuppressWarnings("unchecked")
      BusinessDataData data = (BusinessDataData) this.clone();
      data.objectValue = objectValue;
      return data;
    }
    catch (Throwable ex)
    {
      throw sneakyThrow(ex);
    }
  }

  public long getSecuritySystemId()
  {
    return securitySystemId;
  }

  public BusinessDataData setSecuritySystemId(long securitySystemId)
  {
    try
    {
      @SuppressWarnings("unchecked")
      BusinessDataData data = (BusinessDataData) this.clone();
      data.securitySystemId = securitySystemId;
      return data;
    }
    catch (Throwable ex)
    {
      throw sneakyThrow(ex);
    }
  }

  /**
   * Returns the stored Date object itself, so changing it from outside also changes this record's
   * equals and hashCode results.
   */
  public Date getCreatedAt()
  {
    return createdAt;
  }

  public BusinessDataData setCreatedAt(Date createdAt)
  {
    try
    {
      @SuppressWarnings("unchecked")
      BusinessDataData data = (BusinessDataData) this.clone();
      data.createdAt = createdAt;
      return data;
    }
    catch (Throwable ex)
    {
      throw sneakyThrow(ex);
    }
  }

  public String getCreatedByUserName()
  {
    return createdByUserName;
  }

  public BusinessDataData setCreatedByUserName(String createdByUserName)
  {
    try
    {
      @SuppressWarnings("unchecked")
      BusinessDataData data = (BusinessDataData) this.clone();
      data.createdByUserName = createdByUserName;
      return data;
    }
    catch (Throwable ex)
    {
      throw sneakyThrow(ex);
    }
  }

  public long getCreatedByAppId()
  {
    return createdByAppId;
  }

  public BusinessDataData setCreatedByAppId(long createdByAppId)
  {
    try
    {
      @SuppressWarnings("unchecked")
      BusinessDataData data = (BusinessDataData) this.clone();
      data.createdByAppId = createdByAppId;
      return data;
    }
    catch (Throwable ex)
    {
      throw sneakyThrow(ex);
    }
  }

  public Date getModifiedAt()
  {
    return modifiedAt;
  }

  public BusinessDataData setModifiedAt(Date modifiedAt)
  {
    try
    {
      @SuppressWarnings("unchecked")
      BusinessDataData data = (BusinessDataData) this.clone();
      data.modifiedAt = modifiedAt;
      return data;
    }
    catch (Throwable ex)
    {
      throw sneakyThrow(ex);
    }
  }

  public String getModifiedByUserName()
  {
    return modifiedByUserName;
  }

  public BusinessDataData setModifiedByUserName(String modifiedByUserName)
  {
    try
    {
      @SuppressWarnings("unchecked")
      BusinessDataData data = (BusinessDataData) this.clone();
      data.modifiedByUserName = modifiedByUserName;
      return data;
    }
    catch (Throwable ex)
    {
      throw sneakyThrow(ex);
    }
  }

  public long getModifiedByAppId()
  {
    return modifiedByAppId;
  }

  public BusinessDataData setModifiedByAppId(long modifiedByAppId)
  {
    try
    {
      @SuppressWarnings("unchecked")
      BusinessDataData data = (BusinessDataData) this.clone();
      data.modifiedByAppId = modifiedByAppId;
      return data;
    }
    catch (Throwable ex)
    {
      throw sneakyThrow(ex);
    }
  }

  /**
   * The base key is cast to String. Records built through this class's constructor always pass a
   * String, so the cast holds for them.
   */
  public String getBusinessDataId()
  {
    return (String)getKey();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    // First checks the base class state with super.equals, then compares each field with
    // Objects.equals. That call boxes the primitive fields and treats two nulls as equal. For
    // example, two records with the same id but versions 3 and 4 are unequal.
    if (obj instanceof BusinessDataData)
    {
      BusinessDataData other = (BusinessDataData)obj;
      if (super.equals(other)
              && (Objects.equals(this.version, other.version))
              && (Objects.equals(this.formatVersion, other.formatVersion))
              && (Objects.equals(this.objectType, other.objectType))
              && (Objects.equals(this.objectValue, other.objectValue))
              && (Objects.equals(this.securitySystemId, other.securitySystemId))
              && (Objects.equals(this.createdAt, other.createdAt))
              && (Objects.equals(this.createdByUserName, other.createdByUserName))
              && (Objects.equals(this.createdByAppId, other.createdByAppId))
              && (Objects.equals(this.modifiedAt, other.modifiedAt))
              && (Objects.equals(this.modifiedByUserName, other.modifiedByUserName))
              && (Objects.equals(this.modifiedByAppId, other.modifiedByAppId))
              )
      {
        return true;
      }
      return false;
    }
    else
    {
      return false;
    }
  }

  @Override
  public int hashCode()
  {
    // Hashes the base hash together with the same eleven fields that equals compares, so equal
    // records always hash alike. A clone changed through a setter may hash differently, which
    // matters for records held in hash-based collections.
    return Objects.hash(super.hashCode(),this.version,this.formatVersion,this.objectType,this.objectValue,this.securitySystemId,this.createdAt,this.createdByUserName,this.createdByAppId,this.modifiedAt,this.modifiedByUserName,this.modifiedByAppId);
  }

  /** Rethrows the given throwable without wrapping it, even if it is a checked exception. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The cast to T is unchecked and erased at runtime, so the original throwable propagates
    // unchanged whether it is checked or not. Callers infer T as RuntimeException, so they need no
    // throws clause.
    throw (T) thrown;
  }

}
