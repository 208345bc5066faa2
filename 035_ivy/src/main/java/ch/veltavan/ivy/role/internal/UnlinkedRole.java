/*
 * Holds a detached, in-memory copy of a role tree that is not attached to any project, so
 * project() and getRoleConfigurationModel() return null. The copy constructor can deep-copy a
 * source role's subtree through copyAndUnlinkSubRoles, which builds a new UnlinkedRole for each
 * child, and that child copies its own children in turn. The identifier and the sub-role list can
 * change, but setDisplayName and sortSubRoles throw UnsupportedOperationException. Role members
 * are always empty and the member mutators do nothing. Equality and hashing rest only on the
 * identifier.
 */
package ch.veltavan.ivy.role.internal;

import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.role.IRole;
import ch.veltavan.ivy.role.IRoleConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnlinkedRole implements IRole
{
  private String identifier;
  private final String displayName;
  private final List<IRole> subRoles = new ArrayList<>();
  private final IRole parentRole;

  public UnlinkedRole(IRole parentRole, String identifier, String displayName)
  {
    this.identifier = identifier;
    this.displayName = displayName;
    this.parentRole = parentRole;
  }

  /**
   * When addSubRoles is true the whole subtree is copied depth-first, and each copy's parent is
   * its freshly made copy parent, not the source's parent.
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
  public void addSubRole(IRole role, int index)
  {
    // The index must lie within 0..size, otherwise ArrayList throws IndexOutOfBoundsException.
    subRoles.add(index, role);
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
  public Project project()
  {
    return null;
  }

  @Override
  public List<IRole> getSubRoles()
  {
    // The view is read-only, so changes must go through addSubRole and removeSubRole.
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
    // List.remove uses equals, so this removes the first sub-role with the same identifier, not
    // necessarily the same instance.
    subRoles.remove(role);
  }

  @Override
  public void setDisplayName(String newDisplayName)
  {
    throwEditException();
  }

  @Override
  public void setIdentifier(String newIdentifier)
  {
    this.identifier = newIdentifier;
  }

  @Override
  public void sortSubRoles(boolean recursively)
  {
    throwEditException();
  }

  @Override
  public int hashCode()
  {
    // The hash follows the identifier that setIdentifier can change, which keeps it consistent
    // with equals.
    return this.identifier.hashCode();
  }

  @Override
  @SuppressWarnings("null")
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
    // Any IRole with the same identifier counts as equal, so a copy equals the role it was copied
    // from.
    if (obj instanceof IRole role)
    {
      return role.getIdentifier().equals(getIdentifier());
    }
    return false;
  }

  private void throwEditException() throws UnsupportedOperationException
  {
    throw new UnsupportedOperationException("Changes on unliked roles are not allowed!");
  }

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
    return "Unlinked Role: "+getIdentifier();
  }

  @Override
  public int getSubRolesCountRecursive()
  {
    return recurseSubRoles(this, 0);
  }

  /**
   * The starting role is not counted. For example, a root with children A and B, where B has three
   * children, gives 2 + 0 + 3 = 5.
   */
  private int recurseSubRoles(IRole role, int numberRoles)
  {
    numberRoles += role.getSubRolesCount();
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
    return Collections.emptyList();
  }

  @Override
  public void addRoleMember(String roleIdentifier)
  {
    // no implementation, but can not be thrown if called
  }

  @Override
  public void addRoleMember(String roleIdentifier, int insertAt)
  {
    // no implementation, but can not be thrown if called
  }

  @Override
  public void removeRoleMember(String roleIdentifier)
  {
    // no implementation, but can not be thrown if called
  }

  @Override
  public List<IRole> getChildRoles()
  {
    // A fresh mutable list is returned; it only ever holds sub-roles here because getRoleMembers
    // is empty.
    ArrayList<IRole> childRoles = new ArrayList<>(getSubRoles());
    childRoles.addAll(getRoleMembers());
    return childRoles;
  }
}
