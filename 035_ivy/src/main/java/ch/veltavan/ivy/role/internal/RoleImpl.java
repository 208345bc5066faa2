/*
 * Wraps a JAXB `Role` data object as an `IRole`, reading and writing its fields directly and
 * reporting each edit to the owning `RoleConfiguration`. Sub roles come back as wrappers from the
 * configuration's cache, so their identity stays stable. The parent is found by searching down
 * from the root and comparing data objects by reference. Role members are stored as identifier
 * strings and resolved against the configuration when read, dropping unknown ones.
 */
package ch.veltavan.ivy.role.internal;

import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.role.IRole;
import ch.veltavan.ivy.role.IRoleConfiguration;
import ch.veltavan.ivy.role.internal.model.Role;
import ch.veltavan.ivy.role.internal.model.Role.RoleMembers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class RoleImpl implements IRole
{
  private final Role data;
  private final RoleConfiguration roleConfiguration;

  /**
   * Protected so that wrappers are created by the configuration and its cache, which share one
   * configuration instance.
   */
  protected RoleImpl(Role role, RoleConfiguration roleConfiguration)
  {
    this.data = role;
    this.roleConfiguration = roleConfiguration;
  }

  @Override
  public String getIdentifier()
  {
    return data.getIdentifier();
  }

  @Override
  public void setIdentifier(String newIdentifier)
  {
    // The change is recorded only when the value really differs; writing the same string, or null
    // over null, marks nothing.
    if ((data.getIdentifier() == null && newIdentifier != null) || (data.getIdentifier() != null && !data.getIdentifier().equals(newIdentifier)))
    {
      data.setIdentifier(newIdentifier);
      roleChanged();
    }
  }

  @Override
  public String getDisplayName()
  {
    return data.getDisplayName();
  }

  @Override
  public void setDisplayName(String newDisplayName)
  {
    String oldDisplayName = data.getDisplayName();
    if (!Objects.equals(oldDisplayName, newDisplayName))
    {
      data.setDisplayName(newDisplayName);
      roleChanged();
    }
  }

  @Override
  public List<IRole> getSubRoles()
  {
    // A new unmodifiable list is built on each call; changes go through `addSubRole` and
    // `removeSubRole`.
    ArrayList<IRole> roles = new ArrayList<IRole>();
    for (Role r : data.getSubRoles())
    {
      roles.add(roleConfiguration.getRoleImplCache().getRoleImpl(r));
    }
    return Collections.unmodifiableList(roles);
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
    // Adds the other wrapper's own data object, so that role's data becomes part of this tree.
    data.getSubRoles().add(((RoleImpl)role).getData());
    roleChanged();
  }

  @Override
  public void addSubRole(IRole role, int index)
  {
    List<Role> subRoles = data.getSubRoles();
    // An out-of-range index appends. Example: with 3 sub roles, an index of -1 or 7 becomes 3.
    if (index < 0 || index > subRoles.size())
    {
      index = subRoles.size();
    }
    subRoles.add(index, ((RoleImpl)role).getData());
    roleChanged();
  }

  @Override
  public void removeSubRole(IRole role)
  {
    // Removes the sub role's data, and with it that role's whole subtree, from this node.
    data.getSubRoles().remove(((RoleImpl)role).getData());
    roleChanged();
  }

  @Override
  public void sortSubRoles(boolean recursively)
  {
    sortSubRoles(data, recursively);
  }

  public void sortSubRoles(Role role, boolean recursively)
  {
    // Orders by identifier ignoring case, so every sub role needs a non-null identifier.
    Comparator<Role> comparator = (o1,o2) -> (o1.getIdentifier().compareToIgnoreCase(o2.getIdentifier()));
    List<Role> subroles = role.getSubRoles();
    Collections.sort(subroles, comparator);
    RoleMembers members = role.getRoleMembers();
    if (members != null)
    {
      // Member identifiers are sorted together with the sub roles.
      members.sortRoles();
    }
    
    if (recursively)
    {
      for (Role r : subroles)
      {
        sortSubRoles(r, true);
      }
    }
    
    // Runs once per sorted node, so a recursive sort reports one change per node it visits.
    roleChanged();
  }
  
  @Override
  public List<IRole> getRoleMembers()
  {
    RoleMembers members = data.getRoleMembers();
    if (members == null){
      return Collections.emptyList();
    }
    List<IRole> roleMembers = new ArrayList<IRole>();
    for(String member : members.getRoles())
    {
      // Resolved against the whole tree; identifiers that no longer name a role are silently
      // skipped.
      IRole memberRole = roleConfiguration.findRole(member);
      if (memberRole != null)
      {
        roleMembers.add(memberRole);
      }
    }
    return roleMembers;
  }
  
  @Override
  public void addRoleMember(String roleIdentifier)
  {
    addRoleMember(roleIdentifier, -1);
  }
  
  @Override
  public void addRoleMember(String roleIdentifier, int insertAt)
  {
    RoleMembers members = getOrCreateRoleMembers();
    
    // Three cases return silently: an identifier already present, this role's own identifier, or a
    // direct sub role's identifier. The member holder is created before these checks, so a
    // rejected call can still leave an empty holder attached.
    if (members.contains(roleIdentifier))
    {
      return;
    }
    
    if (getIdentifier().equals(roleIdentifier))
    {
      return;
    }
    
    for(IRole subRole : getSubRoles())
    {
      if (subRole.getIdentifier().equals(roleIdentifier))
      {
        return;
      }
    }

    List<String> roles = members.getRoles();
    // Uses the same append-on-out-of-range rule as `addSubRole`.
    if (insertAt < 0 || insertAt > roles.size())
    {
      insertAt = roles.size();
    }
    members.addRole(insertAt, roleIdentifier);
    roleChanged();
  }
  
  private RoleMembers getOrCreateRoleMembers()
  {
    RoleMembers members = data.getRoleMembers();
    if (members == null)
    {
      members = new RoleMembers();
      data.setRoleMembers(members);
    }
    return members;
  }
  
  @Override
  public void removeRoleMember(String roleIdentifier)
  {
    RoleMembers members = data.getRoleMembers();
    if (members == null)
    {
      return;
    }
    
    if (members.removeRole(roleIdentifier))
    {
      if (members.getRoles().isEmpty())
      {
        // An emptied member list is dropped entirely, and `getRoleMembers` then returns an empty
        // list.
        data.setRoleMembers(null);
      }
      roleChanged();
    }
  }

  @Override
  public IRole getParentRole()
  {
    return getParentRole(roleConfiguration.getRootRole(), this);
  }

  /**
   * Returns the node whose direct sub role holds the same data object, compared by reference
   * because `equals` compares only identifiers. Returns null for the root itself or for a role
   * that is not in the tree.
   */
  public static IRole getParentRole(IRole rootRole, IRole role)
  {
    if (rootRole.getSubRoles() == null || rootRole.getSubRoles().size() == 0 || role == rootRole)
    {
      return null;
    }
    
    for (IRole r : rootRole.getSubRoles())
    {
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
    return data.getSubRoles().size();
  }

  @Override
  public int getSubRolesCountRecursive()
  {
    return recurseSubRoles(this, 0);
  }
  
  /**
   * Adds each node's direct count to the running total. Example: two children, one of them holding
   * a single child, gives 2 + 0 + 1 = 3.
   */
  private int recurseSubRoles(IRole role, int numberRoles)
  {
    numberRoles += role.getSubRolesCount();
    for(IRole subRole : role.getSubRoles())
    {
      numberRoles = recurseSubRoles(subRole, numberRoles);
    }
    return numberRoles;
  }
  
  @Override
  public boolean equals(Object obj)
  {
    // Roles are equal when their identifiers match, even across configurations; `hashCode` uses
    // the same identifier.
    if ((obj != null) && (obj instanceof IRole))
    {
      return ((IRole)obj).getIdentifier().equals(getIdentifier());
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return Objects.hashCode(getIdentifier());
  }

  @Override
  public Project project()
  {
    return roleConfiguration.project();
  }

  @Override
  public String toString()
  {
    // Guards against a wrapper built around null data.
    if (data == null)
    {
      return "Role: <NO DATA OBJECT>";
    }
    return "Role: " + getIdentifier();
  }

  @Override
  public IRoleConfiguration getRoleConfigurationModel()
  {
    return roleConfiguration;
  }

  @Override
  public List<IRole> getChildRoles()
  {
    // Sub roles come first, followed by the resolved role members.
    ArrayList<IRole> childRoles = new ArrayList<IRole>(getSubRoles());
    childRoles.addAll(getRoleMembers());
    return childRoles;
  }
}
