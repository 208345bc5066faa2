/*
 * Presents one stored business data row as a BusinessDataInfo by passing every getter through to
 * that row, and carries the Java class the caller asked for alongside it. Neither the row nor the
 * class is replaced after construction, and getDbData hands the row back to other classes of this
 * package. Equality and hash code are both built from the class and the row, so they stay
 * consistent with each other.
 */
package ch.veltavan.ivy.business.data.store.internal.db;

import ch.veltavan.ivy.application.internal.data.BusinessDataData;
import ch.veltavan.ivy.business.data.store.BusinessDataInfo;

import java.util.Date;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

class BusinessDataInfoSystemDb<T> implements BusinessDataInfo<T>
{
  /**
   * Not read from the row: getTypeName returns the stored type string, while this is the class
   * supplied by whoever built the wrapper.
   */
  private final Class<T> type;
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
    return type;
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
  public long getSecuritySystemId()
  {
    return dbData.getSecuritySystemId();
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

  BusinessDataData getDbData()
  {
    return dbData;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj instanceof BusinessDataInfoSystemDb)
    {
      var other = (BusinessDataInfoSystemDb<?>)obj;
      // Two wrappers of the same row built with different classes are unequal, and the row
      // comparison relies on BusinessDataData's own equals.
      return new EqualsBuilder().append(type, other.type).append(dbData, other.dbData).isEquals();
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().append(type).append(dbData).toHashCode();
  }
}
