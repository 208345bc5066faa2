/*
 * Wraps one persisted substitution record in which a user has a substitute user, optionally
 * limited to one role. Getters read the stored security member ids and resolve them through the
 * SecurityManager on each call. An empty role id means the substitution is personal.
 * setSubstitutionType rejects PERMANENT for role substitutions before it runs the Secure block and
 * the data write. A substitution is valid while the owning user still holds the role, and active
 * when it is valid and either permanent or the owner is absent.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserSubstitute;
import ch.veltavan.ivy.security.SubstitutionType;
import ch.veltavan.ivy.security.internal.data.UserSubstituteData;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;

import org.apache.commons.lang3.StringUtils;

class UserSubstitute
        extends PersistentClientObjectWithLongKey<UserSubstituteData>
        implements IUserSubstitute, IAuthorisable
{
  private final SecurityManager securityManager;

  /**
   * Returns a provider that builds a new UserSubstitute for each handle, sharing the given
   * manager.
   */
  public static IPersistentClientObjectProvider<UserSubstituteData, UserSubstitute> factory(SecurityManager securityManager)
  {
    return h -> new UserSubstitute(securityManager, h);
  }

  private UserSubstitute(SecurityManager securityManager, IPersistentObjectHandle<UserSubstituteData> handle)
  {
    super(securityManager.getPersistencyService(), UserSubstituteData.class, handle);
    this.securityManager = securityManager;
  }

  @Override
  public IUser getSubstituteUser()
  {
    return securityManager.findUser(getData().getSubstituteUserSecurityMemberId());
  }

  @Override
  public IRole getSubstitutionRole()
  {
    String id = getData().getSubstituteRoleSecurityMemberId();
    // A null or empty role id means there is no role, so null is returned instead of a lookup.
    if (StringUtils.isEmpty(id))
    {
      return null;
    }
    return securityManager.findRole(id);
  }

  @Override
  public boolean isPersonallyOnly()
  {
    return StringUtils.isEmpty(getData().getSubstituteRoleSecurityMemberId());
  }

  @Override
  public String getDescription()
  {
    return getData().getDescription();
  }

  @Override
  public User getUser()
  {
    return securityManager.findUser(getData().getSecurityMemberId());
  }

  @Override
  public SubstitutionType getSubstitutionType()
  {
    return getData().getSubstitutionType();
  }

  @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserCreateOwnSubstitute PERMISSION) OR "
          + "OWNS UserCreateSubstitute PERMISSION OR OWNS UserCreateSubstitute@SYSTEM PERMISSION")
  @Override
  public void setSubstitutionType(SubstitutionType type)
  {
    // This check runs before Secure, so a role substitution set to PERMANENT throws
    // IllegalArgumentException whatever the caller's permissions.
    if (type == SubstitutionType.PERMANENT
            && StringUtils.isNotEmpty(getData().getSubstituteRoleSecurityMemberId()))
    {
      throw new IllegalArgumentException("Cannot add permanent substitution for role");
    }
    new Secure(this){}.exec(() ->
      executeDataManipulator((tx, data) ->
        data.setSubstitutionType(type)
      )
    );
  }

  @Override
  public boolean isActive()
  {
    // For example, a valid non-permanent substitution whose owner is present is inactive, and it
    // becomes active once the owner is absent.
    if (isValid() && (getSubstitutionType() == SubstitutionType.PERMANENT
            || getUser().isAbsent()))
    {
      return true;
    }
    return false;
  }

  @Override
  public boolean isValid()
  {
    IRole substitutionRole = getSubstitutionRole();
    if (substitutionRole == null)
    {
      // Personal substitutions have no role to lose, so they are always valid.
      return true;
    }
    // A role substitution stays valid only while Role.isRoleOf finds the role among the owner's
    // current roles.
    return Role.isRoleOf(substitutionRole, getUser().getRoles());
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction transaction)
  {
    // The context comes from the owning user, and the transaction argument is not used for it.
    return getUser().getSecurityContext();
  }
}
