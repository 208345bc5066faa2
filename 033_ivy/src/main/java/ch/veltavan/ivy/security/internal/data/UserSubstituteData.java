package ch.veltavan.ivy.security.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;
import ch.veltavan.ivy.security.SubstitutionType;

import java.util.Objects;

/**
 * Cached child row of a UserData parent. It is also invalidated when the substitute user or role
 * it points to is deleted, so no cached entry names a removed member.
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache(value = "UserData")
public final class UserSubstituteData extends PersistentChildObject {

  /**
   * Deleting any UserData invalidates this cache. The checker decides whether a given entry refers
   * to the deleted key.
   */
  @OnDeleteForeignInvalidateThisCache(value = "UserData", referenceChecker = SubstituteUserSecurityMemberIdReferenceChecker.class)
  private String substituteUserSecurityMemberId;
  private static class SubstituteUserSecurityMemberIdReferenceChecker
          implements IReferenceChecker<UserSubstituteData> {
    @Override
    public boolean isReferencedObject(UserSubstituteData object, Object keyOfForeignEntity) {
      // equals is called on the foreign key, so an entry with a null substitute user simply does
      // not match. A null foreign key would throw NullPointerException.
      return keyOfForeignEntity.equals(object.substituteUserSecurityMemberId);
    }
  }

  /**
   * Same rule as for the substitute user, but triggered by deletes of RoleData.
   */
  @OnDeleteForeignInvalidateThisCache(value = "RoleData", referenceChecker = SubstituteRoleSecurityMemberIdReferenceChecker.class)
  private String substituteRoleSecurityMemberId;
  private static class SubstituteRoleSecurityMemberIdReferenceChecker
          implements IReferenceChecker<UserSubstituteData> {
    @Override
    public boolean isReferencedObject(UserSubstituteData object, Object keyOfForeignEntity) {
      // A null substitute role never matches; the comparison is called on the foreign key.
      return keyOfForeignEntity.equals(object.substituteRoleSecurityMemberId);
    }
  }

  private String description;
  private SubstitutionType substitutionType;


  /**
   * The first two arguments become the key and the parent key. getUserSubstituteId and
   * getSecurityMemberId cast them back to Long and String.
   */
  public UserSubstituteData(java.lang.Long userSubstituteId, 
        java.lang.String securityMemberId, 
        java.lang.String substituteUserSecurityMemberId, 
        java.lang.String substituteRoleSecurityMemberId, 
        java.lang.String description, 
        ch.veltavan.ivy.security.SubstitutionType substitutionType) {
    super(userSubstituteId, securityMemberId);
    this.substituteUserSecurityMemberId = substituteUserSecurityMemberId;
    this.substituteRoleSecurityMemberId = substituteRoleSecurityMemberId;
    this.description = description;
    this.substitutionType = substitutionType;
  }


  /**
   * Gets the value of the property substituteUserSecurityMemberId.
   * @return Returns the substituteUserSecurityMemberId.
   */
  public java.lang.String getSubstituteUserSecurityMemberId() {
    return substituteUserSecurityMemberId;
  }

  /**
   * Sets the value of the property substituteUserSecurityMemberId.<br>
   * @param substituteUserSecurityMemberId The substituteUserSecurityMemberId to set.
   * @return A clone of this data object with the property changed.
   */
  public UserSubstituteData setSubstituteUserSecurityMemberId(java.lang.String substituteUserSecurityMemberId) {
    // Returns a changed clone and leaves this object untouched, so cached instances are never
    // mutated.
    UserSubstituteData clone;
    try {
      clone = (UserSubstituteData) clone();
    } catch (Throwable ex) {
      // Any clone failure is rethrown unchanged, without being declared.
      throw sneakyThrow(ex);
    }
    clone.substituteUserSecurityMemberId = substituteUserSecurityMemberId;
    return clone;
  }

  /**
   * Gets the value of the property substituteRoleSecurityMemberId.
   * @return Returns the substituteRoleSecurityMemberId.
   */
  public java.lang.String getSubstituteRoleSecurityMemberId() {
    return substituteRoleSecurityMemberId;
  }

  /**
   * Sets the value of the property substituteRoleSecurityMemberId.<br>
   * @param substituteRoleSecurityMemberId The substituteRoleSecurityMemberId to set.
   * @return A clone of this data object with the property changed.
   */
  public UserSubstituteData setSubstituteRoleSecurityMemberId(java.lang.String substituteRoleSecurityMemberId) {
    // Same clone-then-set pattern: the caller must keep the returned object.
    UserSubstituteData clone;
    try {
      clone = (UserSubstituteData) clone();
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
    clone.substituteRoleSecurityMemberId = substituteRoleSecurityMemberId;
    return clone;
  }

  /**
   * Gets the value of the property description.
   * @return Returns the description.
   */
  public java.lang.String getDescription() {
    return description;
  }

  /**
   * Sets the value of the property description.<br>
   * @param description The description to set.
   * @return A clone of this data object with the property changed.
   */
  public UserSubstituteData setDescription(java.lang.String description) {
    UserSubstituteData clone;
    try {
      clone = (UserSubstituteData) clone();
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
    clone.description = description;
    return clone;
  }

  /**
   * Gets the value of the property substitutionType.
   * @return Returns the substitutionType.
   */
  public ch.veltavan.ivy.security.SubstitutionType getSubstitutionType() {
    return substitutionType;
  }

  /**
   * Sets the value of the property substitutionType.<br>
   * @param substitutionType The substitutionType to set.
   * @return A clone of this data object with the property changed.
   */
  public UserSubstituteData setSubstitutionType(ch.veltavan.ivy.security.SubstitutionType substitutionType) {
    UserSubstituteData clone;
    try {
      clone = (UserSubstituteData) clone();
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
    clone.substitutionType = substitutionType;
    return clone;
  }

  /**
   * Gets the value of the property userSubstituteId.
   * @return Returns the userSubstituteId.
   */
  public long getUserSubstituteId() {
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
    } else if (obj instanceof UserSubstituteData) {
      UserSubstituteData other = (UserSubstituteData) obj;
      // All four fields are compared null-safely on top of super.equals. A field added later must
      // be added both here and in hashCode.
      if (super.equals(other)
        && Objects.equals(substituteUserSecurityMemberId, other.substituteUserSecurityMemberId)
        && Objects.equals(substituteRoleSecurityMemberId, other.substituteRoleSecurityMemberId)
        && Objects.equals(description, other.description)
        && Objects.equals(substitutionType, other.substitutionType)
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
    // Hashes exactly the fields equals compares, keeping the equals/hashCode contract.
    return Objects.hash(super.hashCode(), substituteUserSecurityMemberId, substituteRoleSecurityMemberId, description, substitutionType);
  }

  /** Rethrows the given throwable unchanged without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast is erased, so the original throwable escapes undeclared.
    throw (T) thrown;
  }
}
