/*
 * Holds one business data row as a value object: a string key kept by PersistentObject, a version
 * counter, a format version, an object type with its value text, a security system id, and created
 * and modified stamps that each have a date, a user name and an app id. The getters return fields
 * directly. Each setter assigns its field only on a clone and returns that clone, so updates chain
 * as data = data.setVersion(2).setModifiedAt(now). equals and hashCode combine the superclass
 * result with every field.
 */
package ch.veltavan.ivy.application.internal.data;

import ch.veltavan.db.jdbc.SqlEqualsBuilder;
import ch.veltavan.db.jdbc.SqlHashCodeBuilder;
import ch.veltavan.ivy.persistence.base.PersistentObject;

import java.util.Date;

public final class BusinessDataData extends PersistentObject
{
  /**
   * Counter stored in the Version column, which DbBusinessDataData marks for optimistic locking.
   */
  private long version;
  private int formatVersion;
  private String objectType;
  /**
   * Text of the object, stored by DbBusinessDataData as a CLOB and paired with objectType.
   */
  private String objectValue;
  private long securitySystemId;
  private Date createdAt;
  private String createdByUserName;
  private long createdByAppId;
  private Date modifiedAt;
  private String modifiedByUserName;
  private long modifiedByAppId;

  /**
   * businessDataId goes to PersistentObject as the key and is read back through getKey(). The
   * argument order is the one DbBusinessDataData.createObjectFromResultSet uses.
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
    return this.version;
  }

  public BusinessDataData setVersion(long version)
  {
    // The copy starts with all fields of this object and only version is replaced. This instance
    // is not assigned, so the caller must keep the returned object.
    try
    {
      BusinessDataData copy = (BusinessDataData) clone();
      copy.version = version;
      return copy;
    }
    catch (Throwable e)
    {
      // sneakyThrow never returns; the throw keyword only tells the compiler the method ends here.
      // A checked exception from clone() passes through unwrapped.
      throw sneakyThrow(e);
    }
  }

  public int getFormatVersion()
  {
    return this.formatVersion;
  }

  /**
   * Uses the same copy-on-set pattern as setVersion. For example, setFormatVersion(2) on an object
   * with format version 1 sets 2 on the clone, and the receiver's field stays 1.
   */
  public BusinessDataData setFormatVersion(int formatVersion)
  {
    try
    {
      BusinessDataData copy = (BusinessDataData) clone();
      copy.formatVersion = formatVersion;
      return copy;
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public String getObjectType()
  {
    return this.objectType;
  }

  public BusinessDataData setObjectType(String objectType)
  {
    try
    {
      BusinessDataData copy = (BusinessDataData) clone();
      copy.objectType = objectType;
      return copy;
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public String getObjectValue()
  {
    return this.objectValue;
  }

  public BusinessDataData setObjectValue(String objectValue)
  {
    try
    {
      BusinessDataData copy = (BusinessDataData) clone();
      copy.objectValue = objectValue;
      return copy;
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public long getSecuritySystemId()
  {
    return this.securitySystemId;
  }

  public BusinessDataData setSecuritySystemId(long securitySystemId)
  {
    try
    {
      BusinessDataData copy = (BusinessDataData) clone();
      copy.securitySystemId = securitySystemId;
      return copy;
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public Date getCreatedAt()
  {
    return this.createdAt;
  }

  public BusinessDataData setCreatedAt(Date createdAt)
  {
    try
    {
      BusinessDataData copy = (BusinessDataData) clone();
      copy.createdAt = createdAt;
      return copy;
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public String getCreatedByUserName()
  {
    return this.createdByUserName;
  }

  public BusinessDataData setCreatedByUserName(String createdByUserName)
  {
    try
    {
      BusinessDataData copy = (BusinessDataData) clone();
      copy.createdByUserName = createdByUserName;
      return copy;
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public long getCreatedByAppId()
  {
    return this.createdByAppId;
  }

  public BusinessDataData setCreatedByAppId(long createdByAppId)
  {
    try
    {
      BusinessDataData copy = (BusinessDataData) clone();
      copy.createdByAppId = createdByAppId;
      return copy;
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public Date getModifiedAt()
  {
    return this.modifiedAt;
  }

  public BusinessDataData setModifiedAt(Date modifiedAt)
  {
    try
    {
      BusinessDataData copy = (BusinessDataData) clone();
      copy.modifiedAt = modifiedAt;
      return copy;
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public String getModifiedByUserName()
  {
    return this.modifiedByUserName;
  }

  public BusinessDataData setModifiedByUserName(String modifiedByUserName)
  {
    try
    {
      BusinessDataData copy = (BusinessDataData) clone();
      copy.modifiedByUserName = modifiedByUserName;
      return copy;
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public long getModifiedByAppId()
  {
    return this.modifiedByAppId;
  }

  public BusinessDataData setModifiedByAppId(long modifiedByAppId)
  {
    try
    {
      BusinessDataData copy = (BusinessDataData) clone();
      copy.modifiedByAppId = modifiedByAppId;
      return copy;
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  /**
   * The constructor passed the key to the superclass as a String, so the cast holds for objects
   * built here.
   */
  public String getBusinessDataId()
  {
    return (String) getKey();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    // Any other type, including null, fails instanceof and falls through to false.
    if ((obj instanceof BusinessDataData))
    {
      BusinessDataData rhs = (BusinessDataData) obj;
      // The superclass result is combined with all eleven fields. The same fields feed hashCode,
      // which keeps equal objects at equal hash codes.
      return new SqlEqualsBuilder()
          .appendSuper(super.equals(obj))
          .append(this.version, rhs.version)
          .append(this.formatVersion, rhs.formatVersion)
          .append(this.objectType, rhs.objectType)
          .append(this.objectValue, rhs.objectValue)
          .append(this.securitySystemId, rhs.securitySystemId)
          .append(this.createdAt, rhs.createdAt)
          .append(this.createdByUserName, rhs.createdByUserName)
          .append(this.createdByAppId, rhs.createdByAppId)
          .append(this.modifiedAt, rhs.modifiedAt)
          .append(this.modifiedByUserName, rhs.modifiedByUserName)
          .append(this.modifiedByAppId, rhs.modifiedByAppId)
          .isEquals();
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    // Mirrors equals: the superclass hash comes first, then the same eleven fields in the same
    // order. A field added to one method must also be added to the other.
    return new SqlHashCodeBuilder()
        .appendSuper(super.hashCode())
        .append(this.version)
        .append(this.formatVersion)
        .append(this.objectType)
        .append(this.objectValue)
        .append(this.securitySystemId)
        .append(this.createdAt)
        .append(this.createdByUserName)
        .append(this.createdByAppId)
        .append(this.modifiedAt)
        .append(this.modifiedByUserName)
        .append(this.modifiedByAppId)
        .toHashCode();
  }

  /** Rethrows any throwable, also checked ones, without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The cast to T is unchecked and erased at run time, so it never fails and the original
    // throwable is thrown as is. At the call sites T is inferred as RuntimeException, which needs
    // no throws clause.
    throw (T) thrown;
  }
}
