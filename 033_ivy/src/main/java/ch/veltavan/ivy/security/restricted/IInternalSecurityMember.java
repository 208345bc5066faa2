package ch.veltavan.ivy.security.restricted;

import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.internal.role.Role;

import java.util.Collection;
import java.util.Set;

/**
 * Internal, non public interface only for communication within the ivy engine
 * Here also non public security member API, like renaming of a member, can be accessed 
 */
public interface IInternalSecurityMember
{

  String getId();

  String getName();

  String getMemberName();

  String getDisplayName();

  long getSecuritySystemId();

  boolean isUser();

  boolean isEnabled();

  /**
   * Set a new name for this user or role
   * 
   * @param newName to be used
   */
  void setName(String newName);

  void setDisplayName(String newDisplayName);

  void setEnabled(boolean enabled);

  /**
   * Static helper that exposes Role.getAllRoles through this restricted interface.
   */
  public static Set<IRole> getAllRoles(Collection<IRole> roles)
  {
    return Role.getAllRoles(roles);
  }
}
