/*
 * Holds a role as a child row keyed by a security member id string, whose parent, per the
 * annotation, is another RoleData, so roles nest. Besides the string key, it keeps a separate
 * numeric roleId and a securitySystemId as plain fields rather than as the parent key. Four
 * Association constants describe two join tables, each as a forward and reverse pair that swaps
 * the third and fifth constructor arguments. Every setter, including the one for the parent key,
 * returns a changed clone.
 */
package ch.veltavan.ivy.security.internal.data;

import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnAddOrRemoveRelatedInvalidateAssociationCache;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;

import java.util.Objects;

import lombok.SneakyThrows;

@Cache(CacheAllAdvisor.class)
@OnDeleteParentInvalidateThisCache(value="RoleData")
public final class RoleData extends PersistentChildObject
{
  /**
   * Self-association over IWA_RoleRoleMember: the forward form puts RoleMemberSecurityMemberId
   * third and RoleSecurityMemberId fifth, and the reverse swaps them. Both directions carry the
   * annotation naming RoleData.
   */
  @OnAddOrRemoveRelatedInvalidateAssociationCache(value="RoleData")
  public static final Association ROLEROLEMEMBER = 
  new Association("IWA_RoleRoleMember", "SecurityMemberId", "RoleMemberSecurityMemberId", KeyType.STRING, "RoleSecurityMemberId");
  @OnAddOrRemoveRelatedInvalidateAssociationCache(value="RoleData")
  public static final Association ROLEROLEMEMBER_REVERSE = 
  new Association("IWA_RoleRoleMember", "SecurityMemberId", "RoleSecurityMemberId", KeyType.STRING, "RoleMemberSecurityMemberId");
  /**
   * Links to IWA_UserRole. The forward form is annotated with UserData, and the reverse form below
   * has no annotation.
   */
  @OnAddOrRemoveRelatedInvalidateAssociationCache(value="UserData")
  public static final Association USERROLE = 
  new Association("IWA_UserRole", "SecurityMemberId", "UserSecurityMemberId", KeyType.STRING, "RoleSecurityMemberId");
  
  public static final Association USERROLE_REVERSE = 
  new Association("IWA_UserRole", "SecurityMemberId", "RoleSecurityMemberId", KeyType.STRING, "UserSecurityMemberId");
  /**
   * Stored independently of the string key, so setRoleId leaves getSecurityMemberId unchanged.
   */
  private long roleId;
  
  private String name;
  
  private String displayName;
  
  private String description;
  
  /**
   * Unlike in LanguageData, the security system id here is an ordinary field, not the parent key,
   * so setSecuritySystemId leaves getParentSecurityMemberId unchanged.
   */
  private long securitySystemId;
  
  private boolean isDynamic;

  /**
   * The first two parameters are the string key and the parent key and go to the superclass; the
   * remaining six fill this class's fields.
   */
  public RoleData(String securityMemberId, String parentSecurityMemberId, final long roleId, final String name, final String displayName, final String description, final long securitySystemId, final boolean isDynamic) 
  {
    super(securityMemberId, parentSecurityMemberId);
    this.roleId = roleId;
    this.name = name;
    this.displayName = displayName;
    this.description = description;
    this.securitySystemId = securitySystemId;
    this.isDynamic = isDynamic;
  }
    
  public long getRoleId() 
  {
    return roleId;
  }
  
  @SneakyThrows
  public RoleData setRoleId(final long roleId) 
  {
    // The id is assigned on the clone; the caller must keep the returned object to see it.
    RoleData newObj = (RoleData)this.clone();
    newObj.roleId = roleId;
    return newObj;
  }
  public String getName() 
  {
    return name;
  }
  
  @SneakyThrows
  public RoleData setName(final String name) 
  {
    RoleData newObj = (RoleData)this.clone();
    newObj.name = name;
    return newObj;
  }
  public String getDisplayName() 
  {
    return displayName;
  }
  
  @SneakyThrows
  public RoleData setDisplayName(final String displayName) 
  {
    RoleData newObj = (RoleData)this.clone();
    newObj.displayName = displayName;
    return newObj;
  }
  public String getDescription() 
  {
    return description;
  }
  
  @SneakyThrows
  public RoleData setDescription(final String description) 
  {
    RoleData newObj = (RoleData)this.clone();
    newObj.description = description;
    return newObj;
  }
  public long getSecuritySystemId() 
  {
    return securitySystemId;
  }
  
  @SneakyThrows
  public RoleData setSecuritySystemId(final long securitySystemId) 
  {
    RoleData newObj = (RoleData)this.clone();
    newObj.securitySystemId = securitySystemId;
    return newObj;
  }
  public boolean getIsDynamic() 
  {
    return isDynamic;
  }
  
  @SneakyThrows
  public RoleData setIsDynamic(final boolean isDynamic) 
  {
    RoleData newObj = (RoleData)this.clone();
    newObj.isDynamic = isDynamic;
    return newObj;
  }
  public String getSecurityMemberId() 
  {
    // A plain cast with no unboxing, because the key is a String; a null key comes back as null.
    return (String)getKey();
  }
  public String getParentSecurityMemberId() 
  {
    // A root role's parent key is returned as is, null included.
    return (String)getParentKey();
  }
  
  /**
   * The parent key changes only on the clone, through setParentKey. This instance keeps its old
   * parent.
   */
  @SneakyThrows
  public RoleData setParentSecurityMemberId(final String parentSecurityMemberId) 
  {
    RoleData newObj = (RoleData)this.clone();
    newObj.setParentKey(parentSecurityMemberId);
    return newObj;
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof RoleData)
    {
      RoleData other = (RoleData)obj;
      // Compares all six own fields after the inherited state; hashCode hashes the same six with
      // super.hashCode().
      return super.equals(other) &&
      Objects.equals(roleId, other.roleId) &&
      Objects.equals(name, other.name) &&
      Objects.equals(displayName, other.displayName) &&
      Objects.equals(description, other.description) &&
      Objects.equals(securitySystemId, other.securitySystemId) &&
      Objects.equals(isDynamic, other.isDynamic)
      ;
    }
    return false;
  }
  
  @Override
  public int hashCode()
  {
    return Objects.hash(
      super.hashCode(), roleId, name, displayName, description, securitySystemId, isDynamic
    );
  }
}
