/*
 * Describes a role node with an identifier and a display name, and with two child lists: sub
 * roles, which form the tree, and role members, which are added and removed by identifier. Both
 * lists accept inserts at an index. The exists default searches this role and its sub roles
 * recursively.
 */
package ch.veltavan.ivy.role;

import ch.veltavan.ivy.project.model.Project;

import java.util.List;

public interface IRole
{

  public abstract String getIdentifier();

  public abstract void setIdentifier(String identifier);

  public abstract String getDisplayName();

  public abstract void setDisplayName(String displayName);

  public abstract List<IRole> getSubRoles();

  public abstract void addSubRole(IRole subRole);

  public void addSubRole(IRole subRole, int index);

  public abstract void removeSubRole(IRole subRole);

  public abstract void sortSubRoles(boolean recursively);

  public abstract int getSubRolesCount();

  public abstract int getSubRolesCountRecursive();

  public abstract IRole getParentRole();

  public abstract Project project();

  public IRoleConfiguration getRoleConfigurationModel();

  void addRoleMember(String identifier);

  void addRoleMember(String identifier, int index);

  List<IRole> getRoleMembers();

  void removeRoleMember(String identifier);

  /**
   * @return all sub and member roles of this role
   */
  public List<IRole> getChildRoles();

  /**
   * @param roleIdentifier
   * @return true if this role or one of its sub roles has the given identifier
   */
  default boolean exists(String roleIdentifier)
  {
    // The role's own identifier is matched first, so calling exists("A") on role A gives true at
    // once.
    if (getIdentifier().equals(roleIdentifier))
    {
      return true;
    }
    // Recursion follows only sub roles, so a role reachable only as a member is not found.
    for (IRole subRole : getSubRoles()) {
      if(subRole.exists(roleIdentifier))
      {
        return true;
      }
    }
    return false;
  }
}
