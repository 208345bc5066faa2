/*
 * IRole view over one Role record of a RoleConfiguration, holding no tree of its own. Sub-roles
 * are found by scanning the configuration's flat list for roles whose parent is this role's id,
 * while the root instead takes every role with no parent. The parent is found by searching down
 * from the configuration's root. Edits write to the shared Role and then call roleChanged so the
 * configuration is marked changed. Setters and member edits that change nothing return without
 * marking it.
 */
package ch.veltavan.ivy.role.internal;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.role.IRole;
import ch.veltavan.ivy.role.IRoleConfiguration;
import ch.veltavan.ivy.role.model.Role;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class RoleImpl implements IRole
{
  /**
   * The same object the configuration's list holds, except for the root's throwaway record.
   */
  private final Role data;
  private final RoleConfiguration roleConfiguration;

  RoleImpl(Role role, RoleConfiguration roleConfiguration)
  {
    data = role;
    this.roleConfiguration = roleConfiguration;
  }

  @Override
  public String getIdentifier()
  {
    return data.id();
  }

  @Override
  public void setIdentifier(String newIdentifier)
  {
    // Changes and marks only when the id differs, with null treated as a value; parent and member
    // ids held by other roles are not renamed.
    if ((data.id() == null && newIdentifier != null) || (data.id() != null && !data.id().equals(newIdentifier)))
    {
      data.id(newIdentifier);
      roleChanged();
    }
  }

  @Override
  public String getDisplayName()
  {
    return data.displayName();
  }

  @Override
  public void setDisplayName(String newDisplayName)
  {
    String oldDisplayName = data.displayName();
    if (!Objects.equals(oldDisplayName, newDisplayName))
    {
      data.displayName(newDisplayName);
      roleChanged();
    }
  }
  
  @Override
  public List<IRole> getSubRoles()
  {
    // Scans the whole list on each call, so the result is a fresh snapshot; each match is
    // rewrapped through findRole by id.
    List<Role> roles = roleConfiguration.getRoles();
    return roles.stream()
            .filter(this::isParentRole)
            .map(m -> roleConfiguration.findRole(m.id()))
            .toList();
  }

  private boolean isParentRole(Role role)
  {
    String parent = role.parent();
    // For the root, e.g. roles A with no parent and B with parent A: only A counts as a sub-role
    // of the root.
    if (RoleConfiguration.ROOT_ROLE_NAME.equals(data.id()))
    {
      if (parent!=null && !parent.isBlank())
      {
        return false;
      }
      return true;
    }
    return Objects.equals(data.id(), parent);
  }

  protected Role getData()
  {
    return data;
  }

  private void roleChanged()
  {
    roleConfiguration.roleChanged(this);
  }

  @Override
  public void addSubRole(IRole role)
  {
    // Requires a RoleImpl; the parent is set before the duplicate check, and a record whose id is
    // already listed is not added again.
    Role sub = ((RoleImpl) role).getData();
    sub.parent(data.id());
    List<Role> roles = roleConfiguration.getRoles();
    List<String> names = roles.stream().map(Role::id).toList();
    if (!names.contains(sub.id()))
    {
      roles.add(sub);
    }
    roleChanged();
  }

  @Override
  public void removeSubRole(IRole role)
  {
    Role sub = ((RoleImpl) role).getData();
    sub.parent(null);
    roleConfiguration.getRoles().remove(sub);
    roleChanged();
  }

  @Override
  public List<IRole> getRoleMembers()
  {
    return data.members().stream()
            .map(roleConfiguration::findRole)
            .toList();
  }

  @Override
  public void addRoleMember(String roleIdentifier)
  {
    this.addRoleMember(roleIdentifier, -1);
  }

  @Override
  public void addRoleMember(String roleIdentifier, int insertAt)
  {
    // Adding is skipped when the id is already a member, is this role itself, or is one of its
    // direct sub-roles.
    if (data.members().contains(roleIdentifier))
    {
      return;
    }
    if (this.getIdentifier().equals(roleIdentifier))
    {
      return;
    }
    for (var subRole : getSubRoles())
    {
      if (subRole.getIdentifier().equals(roleIdentifier))
      {
        return;
      }
    }
    List<String> roles = new LinkedList<>(data.members());
    // An index below zero or past the end appends; e.g. members [a, b] with insertAt 5 put the new
    // id at index 2, and addRoleMember(id) passes -1 for the same effect.
    if (insertAt < 0 || insertAt > roles.size())
    {
      insertAt = roles.size();
    }
    roles.add(insertAt, roleIdentifier);
    data.members(roles);
    roleChanged();
  }

  @Override
  public void removeRoleMember(String roleIdentifier)
  {
    if (!data.members().contains(roleIdentifier))
    {
      return;
    }
    var updated = new LinkedList<>(data.members());
    updated.remove(roleIdentifier);
    data.members(updated);
    roleChanged();
  }

  @Override
  public IRole getParentRole()
  {
    // The search starts from a fresh root of the same configuration.
    return getParentRole(roleConfiguration.getRootRole(), this);
  }

  /**
   * Depth-first from rootRole; returns the role whose direct sub-role wraps the same Role record,
   * or null for the root itself or when nothing matches.
   */
  public static IRole getParentRole(IRole rootRole, IRole role)
  {
    if (rootRole.getSubRoles() == null || rootRole.getSubRoles().size() == 0 || role == rootRole)
    {
      return null;
    }
    for (IRole r : rootRole.getSubRoles())
    {
      // Records are compared by identity, because findRole wraps each role anew and two wrappers
      // are never the same object.
      if (((RoleImpl)r).getData() == ((RoleImpl)role).getData())
      {
        return rootRole;
      }
      if (r.getSubRoles() != null && r.getSubRoles().size() > 0)
      {
        IRole result = getParentRole(r, role);
        if (result != null)
        {
          return result;
        }
      }
    }
    return null;
  }

  @Override
  public int getSubRolesCount()
  {
    return getSubRoles().size();
  }

  @Override
  public int getSubRolesCountRecursive()
  {
    return recurseSubRoles(this, 0);
  }

  /**
   * Adds each level's direct count while descending; for A with sub-roles B and C, and D under B,
   * the result is 2 + 1 + 0 + 0 = 3.
   */
  private int recurseSubRoles(IRole role, int numberRoles)
  {
    numberRoles = numberRoles + role.getSubRolesCount();
    for (IRole subRole : role.getSubRoles())
    {
      numberRoles = recurseSubRoles(subRole, numberRoles);
    }
    return numberRoles;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == null || !(obj instanceof IRole))
    {
      return false;
    }
    // Equal to any IRole with the same identifier, including an UnlinkedRole.
    return ((IRole) obj).getIdentifier().equals(this.getIdentifier());
  }

  @Override
  public int hashCode()
  {
    return Objects.hashCode(getIdentifier());
  }

  @Override
  public ProjectModel project()
  {
    return roleConfiguration.project();
  }

  @Override
  public String toString()
  {
    return data == null ? "Role: <NO DATA OBJECT>" : "Role: " + getIdentifier();
  }

  @Override
  public IRoleConfiguration getRoleConfigurationModel()
  {
    return roleConfiguration;
  }

  @Override
  public List<IRole> getChildRoles()
  {
    // Sub-roles come first, then members in stored order.
    var childRoles = new ArrayList<IRole>(getSubRoles());
    childRoles.addAll(getRoleMembers());
    return childRoles;
  }
}
