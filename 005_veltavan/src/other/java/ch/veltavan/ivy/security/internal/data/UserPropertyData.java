/*
 * Stores one named string property of a parent security member, with the property id as key and
 * the member id as parent key handed to the superclass. Setters return a changed clone and leave
 * the receiver as it was, and equals and hashCode cover the superclass state plus the name and the
 * value.
 */
package ch.veltavan.ivy.security.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Objects;

@OnDeleteParentInvalidateThisCache("UserData")
@Cache(CacheAllRemoveUnusedAdvisor.class)
public final class UserPropertyData extends PersistentChildObject
{
  private String propertyName;
  private String propertyValue;

  /**
   * userPropertyId and securityMemberId go to the superclass; getUserPropertyId and
   * getSecurityMemberId read them back with casts.
   */
  public UserPropertyData(Long userPropertyId, String securityMemberId, String propertyName,
          String propertyValue)
  {
    super(userPropertyId, securityMemberId);
    this.propertyName = propertyName;
    this.propertyValue = propertyValue;
  }

  public String getPropertyName()
  {
    return propertyName;
  }

  /**
   * Only the returned copy gets the new name, so callers must keep the result.
   */
  public UserPropertyData setPropertyName(String propertyName)
  {
    UserPropertyData clone = (UserPropertyData) this.clone();
    clone.propertyName = propertyName;
    return clone;
  }

  public String getPropertyValue()
  {
    return propertyValue;
  }

  public UserPropertyData setPropertyValue(String propertyValue)
  {
    UserPropertyData clone = (UserPropertyData) this.clone();
    clone.propertyValue = propertyValue;
    return clone;
  }

  /**
   * A null key or one that is not a Long makes this cast-and-unbox throw.
   */
  public long getUserPropertyId()
  {
    return (long) getKey();
  }

  public String getSecurityMemberId()
  {
    return (String) getParentKey();
  }

  /**
   * Compares identity, type, superclass state, then the name and value with null-tolerant
   * Objects.equals.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (!(obj instanceof UserPropertyData))
    {
      return false;
    }
    UserPropertyData other = (UserPropertyData) obj;
    if (!super.equals(other))
    {
      return false;
    }
    if (!Objects.equals(this.propertyName, other.propertyName))
    {
      return false;
    }
    if (!Objects.equals(this.propertyValue, other.propertyValue))
    {
      return false;
    }
    return true;
  }

  /**
   * Uses the same fields as equals so that equal objects hash alike.
   */
  @Override
  public int hashCode()
  {
    return Objects.hash(super.hashCode(), this.propertyName, this.propertyValue);
  }
}
