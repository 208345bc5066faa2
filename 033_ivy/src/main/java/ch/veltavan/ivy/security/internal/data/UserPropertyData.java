package ch.veltavan.ivy.security.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Objects;

/**
 * Cached child row of a UserData parent. Deleting the parent user invalidates this cache, so
 * entries never outlive their user.
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache(value = "UserData")
public final class UserPropertyData extends PersistentChildObject {
  private String propertyName;
  private String propertyValue;


  public UserPropertyData(java.lang.Long userPropertyId, 
        java.lang.String securityMemberId, 
        java.lang.String propertyName, 
        java.lang.String propertyValue) {
    super(userPropertyId, securityMemberId);
    this.propertyName = propertyName;
    this.propertyValue = propertyValue;
  }


  /**
   * Gets the value of the property propertyName.
   * @return Returns the propertyName.
   */
  public java.lang.String getPropertyName() {
    return propertyName;
  }

  /**
   * Sets the value of the property propertyName.<br>
   * @param propertyName The propertyName to set.
   * @return A clone of this data object with the property changed.
   */
  public UserPropertyData setPropertyName(java.lang.String propertyName) {
    // Setters never change this object; they return a changed clone, so an instance already held
    // by the cache stays as it was. Callers must use the returned object.
    UserPropertyData clone;
    try {
      clone = (UserPropertyData) clone();
    } catch (Throwable ex) {
      // Any clone failure is rethrown unchanged, without being wrapped or declared.
      throw sneakyThrow(ex);
    }
    clone.propertyName = propertyName;
    return clone;
  }

  /**
   * Gets the value of the property propertyValue.
   * @return Returns the propertyValue.
   */
  public java.lang.String getPropertyValue() {
    return propertyValue;
  }

  /**
   * Sets the value of the property propertyValue.<br>
   * @param propertyValue The propertyValue to set.
   * @return A clone of this data object with the property changed.
   */
  public UserPropertyData setPropertyValue(java.lang.String propertyValue) {
    UserPropertyData clone;
    try {
      clone = (UserPropertyData) clone();
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
    clone.propertyValue = propertyValue;
    return clone;
  }

  /**
   * Gets the value of the property userPropertyId.
   * @return Returns the userPropertyId.
   */
  public long getUserPropertyId() {
    // The Long key is unboxed, so a null key throws NullPointerException here.
    return (Long) getKey();
  }

  /**
   * Gets the value of the property securityMemberId.
   * @return Returns the securityMemberId.
   */
  public java.lang.String getSecurityMemberId() {
    return (java.lang.String) getParentKey();
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (obj instanceof UserPropertyData) {
      UserPropertyData other = (UserPropertyData) obj;
      // Name and value are compared null-safely, so two null values count as equal.
      if (super.equals(other)
        && Objects.equals(propertyName, other.propertyName)
        && Objects.equals(propertyValue, other.propertyValue)
) {
        return true;
      }
    }
    
    return false;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // Uses the same fields as equals, so equal objects always hash alike.
    return Objects.hash(super.hashCode(), propertyName, propertyValue);
  }

  /** Rethrows the given throwable unchanged without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is unchecked and erased, so the original throwable propagates. The RuntimeException
    // return type exists only so callers can write "throw".
    throw (T) thrown;
  }
}
