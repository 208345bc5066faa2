/*
 * Wraps one system-database row of business data as a BusinessDataInfo, with each getter reading
 * straight from that row and the Java type held beside it.
 */
package ch.veltavan.ivy.business.data.store.internal;

import ch.veltavan.ivy.application.internal.data.BusinessDataData;
import ch.veltavan.ivy.business.data.store.BusinessDataInfo;

import java.util.Date;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

class BusinessDataInfoSystemDb<T> implements BusinessDataInfo<T>
{
  /**
   * Not checked by the constructor and can be null; EqualsBuilder and HashCodeBuilder accept null
   * values, so equals and hashCode still work.
   */
  private final Class<T> type;
  /**
   * This same reference is read on every getter call and handed out again by getDbData.
   */
  private final BusinessDataData dbData;

  BusinessDataInfoSystemDb(BusinessDataData data, Class<T> type)
  {
    this.type = type;
    this.dbData = data;
  }

  @Override
  public String getId()
  {
    return dbData.getBusinessDataId();
  }

  @Override
  public long getVersion()
  {
    return dbData.getVersion();
  }

  @Override
  public String getTypeName()
  {
    return dbData.getObjectType();
  }

  @Override
  public Class<T> getType()
  {
    return this.type;
  }

  @Override
  public String getRawValue()
  {
    return dbData.getObjectValue();
  }

  @Override
  public Date getCreatedAt()
  {
    return dbData.getCreatedAt();
  }

  @Override
  public String getCreatedByUserName()
  {
    return dbData.getCreatedByUserName();
  }

  @Override
  public long getCreatedByAppId()
  {
    return dbData.getCreatedByAppId();
  }

  @Override
  public Date getModifiedAt()
  {
    return dbData.getModifiedAt();
  }

  @Override
  public String getModifiedByUserName()
  {
    return dbData.getModifiedByUserName();
  }

  @Override
  public long getModifiedByAppId()
  {
    return dbData.getModifiedByAppId();
  }

  /**
   * Package-private, so only code in this package can get the underlying row back, for example to
   * apply an update to it.
   */
  BusinessDataData getDbData()
  {
    return this.dbData;
  }

  @Override
  public boolean equals(Object obj)
  {
    // instanceof is false for null, so equals(null) returns false here.
    if (!(obj instanceof BusinessDataInfoSystemDb))
    {
      return false;
    }
    // The raw cast ignores the type argument. Two infos are equal when both the type field and the
    // row are equal.
    BusinessDataInfoSystemDb<T> other = (BusinessDataInfoSystemDb) obj;
    return new EqualsBuilder().append(type, other.type).append(dbData, other.dbData).isEquals();
  }

  @Override
  public int hashCode()
  {
    // Hashes the same two fields that equals compares, which keeps the two methods consistent.
    return new HashCodeBuilder().append(type).append(dbData).toHashCode();
  }
}
