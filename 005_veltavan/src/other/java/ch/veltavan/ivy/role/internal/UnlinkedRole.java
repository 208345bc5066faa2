/*
 * Detached in-memory IRole tree that copies identifiers and display names from other roles. It
 * keeps its own parent link and sub-role list and has no project, configuration or members.
 * ProjectRoleConfigurationManager builds its merged role tree from these copies. The identifier
 * and the sub-role list can change, while setDisplayName throws and member edits do nothing.
 */
package ch.veltavan.ivy.role.internal;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.role.IRole;
import ch.veltavan.ivy.role.IRoleConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnlinkedRole implements IRole
{
  private String identifier;
  private final String displayName;
  /**
   * Holds the copies themselves; no link back to the source roles remains, so later source edits
   * do not show here.
   */
  private final List<IRole> subRoles = new ArrayList<>();
  private final IRole parentRole;

  public UnlinkedRole(IRole parentRole, String identifier, String displayName)
  {
    this.identifier = identifier;
    this.displayName = displayName;
    this.parentRole = parentRole;
  }

  /**
   * With addSubRoles the whole source subtree is copied at once; without it only this node is
   * copied and callers attach the children.
   */
  public UnlinkedRole(IRole parentRole, IRole sourceRole, boolean addSubRoles)
  {
    this(parentRole, sourceRole.getIdentifier(), sourceRole.getDisplayName());
    if (addSubRoles)
    {
      copyAndUnlinkSubRoles(sourceRole, this);
    }
  }

  @Override
  public void addSubRole(IRole role)
  {
    subRoles.add(role);
  }

  @Override
  public String getDisplayName()
  {
    return displayName;
  }

  @Override
  public String getIdentifier()
  {
    return identifier;
  }

  @Override
  public IRole getParentRole()
  {
    return parentRole;
  }

  @Override
  public ProjectModel project()
  {
    return null;
  }

  @Override
  public List<IRole> getSubRoles()
  {
    // A read-only view of the live list, so it reflects later addSubRole and removeSubRole calls.
    return Collections.unmodifiableList(subRoles);
  }

  @Override
  public int getSubRolesCount()
  {
    return subRoles.size();
  }

  @Override
  public void removeSubRole(IRole role)
  {
    this.subRoles.remove(role);
  }

  @Override
  public void setDisplayName(String newDisplayName)
  {
    throwEditException();
  }

  @Override
  public void setIdentifier(String newIdentifier)
  {
    // The identifier is the only editable value; equals and hashCode follow it, so a change also
    // moves this role's hash bucket in any set or map that already holds it.
    identifier = newIdentifier;
  }

  @Override
  public int hashCode()
  {
    return identifier.hashCode();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    // Equal to any IRole with the same identifier, such as a RoleImpl.
    if (obj instanceof IRole)
    {
      return ((IRole) obj).getIdentifier().equals(this.getIdentifier());
    }
    return false;
  }

  private void throwEditException() throws UnsupportedOperationException
  {
    throw new UnsupportedOperationException("Changes on unliked roles are not allowed!");
  }

  /**
   * Each copy gets target as its parent and copies its own sub-roles in turn, so the copy reaches
   * the full depth of the source.
   */
  static void copyAndUnlinkSubRoles(IRole source, IRole target)
  {
    for (IRole r : source.getSubRoles())
    {
      target.addSubRole(new UnlinkedRole(target, r, true));
    }
  }

  @Override
  public String toString()
  {
    return "Unlinked Role: " + getIdentifier();
  }

  @Override
  public int getSubRolesCountRecursive()
  {
    return recurseSubRoles(this, 0);
  }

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
  public IRoleConfiguration getRoleConfigurationModel()
  {
    return null;
  }

  @Override
  public List<IRole> getRoleMembers()
  {
    // No members are kept, so getChildRoles returns only the sub-roles.
    return Collections.emptyList();
  }

  @Override
  public void addRoleMember(String roleIdentifier)
  {
    // noop
  }

  @Override
  public void addRoleMember(String roleIdentifier, int insertAt)
  {
    // noop
  }

  @Override
  public void removeRoleMember(String roleIdentifier)
  {
    // noop
  }

  @Override
  public List<IRole> getChildRoles()
  {
    var childRoles = new ArrayList<IRole>(getSubRoles());
    childRoles.addAll(getRoleMembers());
    return childRoles;
  }
}
