/*
 * Records that a security member is substituted, either by another user's member id or by a role's
 * member id, with a description and a substitution type. The substituting member's id is the
 * superclass key parent; the substitute record id is the key. Two field annotations each tie the
 * record to a foreign entity and name a nested checker that tells whether a given foreign key is
 * the one stored in that field. Setters return a changed clone, and equals and hashCode cover the
 * superclass state plus all four fields.
 */
package ch.veltavan.ivy.security.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;
import ch.veltavan.ivy.security.SubstitutionType;

import java.util.Objects;

@OnDeleteParentInvalidateThisCache("UserData")
@Cache(CacheAllRemoveUnusedAdvisor.class)
public final class UserSubstituteData extends PersistentChildObject
{
  /**
   * The named checker compares a foreign key with this field, so only records whose substitute
   * user id equals that key are matched.
   */
  @OnDeleteForeignInvalidateThisCache(value = "UserData", referenceChecker = UserSubstituteData.SubstituteUserSecurityMemberIdReferenceChecker.class)
  private String substituteUserSecurityMemberId;

  /**
   * Same arrangement as the user field, but the checker reads the role id instead.
   */
  @OnDeleteForeignInvalidateThisCache(value = "RoleData", referenceChecker = UserSubstituteData.SubstituteRoleSecurityMemberIdReferenceChecker.class)
  private String substituteRoleSecurityMemberId;

  private String description;
  private SubstitutionType substitutionType;

  /**
   * Calls equals on the foreign key, not on the field, so a record whose substitute user id is
   * null is never matched, and a null foreign key throws NullPointerException.
   */
  private static class SubstituteUserSecurityMemberIdReferenceChecker implements IReferenceChecker<UserSubstituteData>
  {
    @Override
    public boolean isReferencedObject(UserSubstituteData object, Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(object.substituteUserSecurityMemberId);
    }
  }

  /**
   * Mirrors the user checker on the role field, with the same null behaviour: a record with a null
   * role id is never matched.
   */
  private static class SubstituteRoleSecurityMemberIdReferenceChecker implements IReferenceChecker<UserSubstituteData>
  {
    @Override
    public boolean isReferencedObject(UserSubstituteData object, Object keyOfForeignEntity)
    {
      return keyOfForeignEntity.equals(object.substituteRoleSecurityMemberId);
    }
  }

  /**
   * userSubstituteId and securityMemberId go to the superclass; the user and role substitute ids
   * are stored as given, and the constructor does not check which of them is set.
   */
  public UserSubstituteData(Long userSubstituteId, String securityMemberId,
          String substituteUserSecurityMemberId, String substituteRoleSecurityMemberId,
          String description, SubstitutionType substitutionType)
  {
    super(userSubstituteId, securityMemberId);
    this.substituteUserSecurityMemberId = substituteUserSecurityMemberId;
    this.substituteRoleSecurityMemberId = substituteRoleSecurityMemberId;
    this.description = description;
    this.substitutionType = substitutionType;
  }

  public String getSubstituteUserSecurityMemberId()
  {
    return substituteUserSecurityMemberId;
  }

  /**
   * The new id is set on a clone and returned; the receiver still carries the old id.
   */
  public UserSubstituteData setSubstituteUserSecurityMemberId(String substituteUserSecurityMemberId)
  {
    UserSubstituteData clone = (UserSubstituteData) this.clone();
    clone.substituteUserSecurityMemberId = substituteUserSecurityMemberId;
    return clone;
  }

  public String getSubstituteRoleSecurityMemberId()
  {
    return substituteRoleSecurityMemberId;
  }

  public UserSubstituteData setSubstituteRoleSecurityMemberId(String substituteRoleSecurityMemberId)
  {
    UserSubstituteData clone = (UserSubstituteData) this.clone();
    clone.substituteRoleSecurityMemberId = substituteRoleSecurityMemberId;
    return clone;
  }

  public String getDescription()
  {
    return description;
  }

  public UserSubstituteData setDescription(String description)
  {
    UserSubstituteData clone = (UserSubstituteData) this.clone();
    clone.description = description;
    return clone;
  }

  public SubstitutionType getSubstitutionType()
  {
    return substitutionType;
  }

  /**
   * Like every setter here, this leaves the receiver unchanged and returns the altered copy.
   */
  public UserSubstituteData setSubstitutionType(SubstitutionType substitutionType)
  {
    UserSubstituteData clone = (UserSubstituteData) this.clone();
    clone.substitutionType = substitutionType;
    return clone;
  }

  /**
   * The key is cast and unboxed, so a null or non-Long key throws.
   */
  public long getUserSubstituteId()
  {
    return (long) getKey();
  }

  public String getSecurityMemberId()
  {
    return (String) getParentKey();
  }

  /**
   * Compares identity, type, superclass state, then each field in order; the enum value is
   * compared with Objects.equals, which for an enum is identity.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (!(obj instanceof UserSubstituteData))
    {
      return false;
    }
    UserSubstituteData other = (UserSubstituteData) obj;
    if (!super.equals(other))
    {
      return false;
    }
    if (!Objects.equals(this.substituteUserSecurityMemberId, other.substituteUserSecurityMemberId))
    {
      return false;
    }
    if (!Objects.equals(this.substituteRoleSecurityMemberId, other.substituteRoleSecurityMemberId))
    {
      return false;
    }
    if (!Objects.equals(this.description, other.description))
    {
      return false;
    }
    if (!Objects.equals(this.substitutionType, other.substitutionType))
    {
      return false;
    }
    return true;
  }

  /**
   * Combines the superclass hash with the same four fields equals checks.
   */
  @Override
  public int hashCode()
  {
    return Objects.hash(super.hashCode(), this.substituteUserSecurityMemberId,
            this.substituteRoleSecurityMemberId, this.description, this.substitutionType);
  }
}
