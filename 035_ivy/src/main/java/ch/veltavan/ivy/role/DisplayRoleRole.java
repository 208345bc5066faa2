/*
 * Wraps a role that owns its sub roles and members, and builds new child wrappers on every call.
 * Structural changes go through the IRole sub role and member operations. Each add or move is
 * guarded by canAddRole, which looks for the target identifier inside the moved role's own
 * subtree. Deleting detaches the subtree and also removes, from every role below the root, the
 * member links that point at any removed identifier.
 */
package ch.veltavan.ivy.role;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DisplayRoleRole extends DisplayRole
{
  public DisplayRoleRole(IRole role)
  {
    super(role);
  }

  @Override
  public DisplayRole getParentRole()
  {
    if (role.getParentRole() == null)
    {
      return null;
    }
    // Builds a new wrapper on every call, and the top role gives null.
    return new DisplayRoleRole(role.getParentRole());
  }

  @Override
  public boolean canHasChildren()
  {
    return true;
  }

  @Override
  public boolean isLinkedRole()
  {
    return false;
  }

  @Override
  public List<DisplayRole> getChildren()
  {
    // Sub roles come first and then members, each member wrapped with this entry as its parent.
    List<DisplayRole> displayRoles = new ArrayList<>();
    for (IRole child : role.getSubRoles())
    {
      displayRoles.add(new DisplayRoleRole(child));
    }
    for (IRole child : role.getRoleMembers())
    {
      displayRoles.add(new DisplayRoleLinked(child, this));
    }
    return displayRoles;
  }

  @Override
  public boolean canMoveToParent(DisplayRole targetRole)
  {
    // A linked entry cannot take children, so dropping onto one is refused.
    if (targetRole instanceof DisplayRoleLinked)
    {
      return false;
    }
    if (canAddRole(this, targetRole))
    {
      // Relies on reflection equality, so a role that is already a direct sub role of the target
      // is refused as a no-op move.
      if (!targetRole.getChildren().contains(this))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Check if draggedRole can be moved in newParent.
   * 
   * @param draggedRole
   * @param newParent
   * @return true if move is allowed
   */
  public static boolean canAddRole(DisplayRole draggedRole, DisplayRole newParent)
  {
    // Searches the dragged role's subtree through both sub roles and members. Moving A onto its
    // descendant B fails here, because B lies below A and the move would form a cycle.
    if (RoleUtil.existsRoleOrSubRole(newParent.getIdentifier(), draggedRole.role, RoleUtil.ChildSearch.BOTH_ROLES))
    {
      return false;
    }
    if (newParent.getIdentifier().equals(draggedRole.getIdentifier()))
    {
      return false;
    }
    return true;
  }

  @Override
  public boolean canMoveAsSibling(DisplayRole newSibling)
  {
    if (newSibling.isLinkedRole())
    {
      return false;
    }
    if (newSibling.isRootRole())
    {
      return false;
    }
    if (newSibling.getIdentifier().equals(getIdentifier()))
    {
      return false;
    }
    // Moving next to a sibling makes this role a child of the sibling's parent, so the check runs
    // against that parent.
    return canAddRole(this, newSibling.getParentRole());
  }

  @Override
  public DisplayRole newChild(String newName)
  {
    // The role is created and named before the check, and is attached under this role only if the
    // check passes. Otherwise null is returned and nothing is added here.
    DisplayRole newRole = DisplayRole.createRole(role.getRoleConfigurationModel().createNewRole());
    newRole.setIdentifier(newName);
    if (!canAddRole(newRole, this))
    {
      return null;
    }
    role.addSubRole(newRole.role);
    return newRole;
  }

  @Override
  public DisplayRole addLinked(IRole roleMember)
  {
    DisplayRole newRole = DisplayRole.createLinked(roleMember, this);
    if (!canAddRole(newRole, this))
    {
      return null;
    }
    // Only the identifier is recorded as a member, and the check refuses a role whose subtree
    // already holds this role.
    role.addRoleMember(newRole.getIdentifier());
    return newRole;
  }

  @Override
  public void delete()
  {
    // Needs a parent, which canDelete ensures by refusing the root.
    getParentRole().role.removeSubRole(role);
    Set<String> roleIdentifiers = RoleUtil.getAllSubRoleIdentifiers(role);
    roleIdentifiers.add(getIdentifier());
    for (String roleIdentifier : roleIdentifiers)
    {
      // Each identifier from the removed subtree is stripped from the member lists of the whole
      // configuration, starting at its root.
      deleteLinkedRolesRecusive(roleIdentifier, role.getRoleConfigurationModel().getRootRole());
    }
  }

  private void deleteLinkedRolesRecusive(String identifier, IRole rootRole)
  {
    // Depth-first over sub roles only, since member entries hold no sub roles of their own here.
    rootRole.removeRoleMember(identifier);
    for (IRole subRole : rootRole.getSubRoles())
    {
      deleteLinkedRolesRecusive(identifier, subRole);
    }
  }

  @Override
  public void moveToParent(DisplayRole targetRole)
  {
    if (!canMoveToParent(targetRole))
    {
      return;
    }
    // The role is detached before it is attached, so it is never listed under two parents.
    getParentRole().role.removeSubRole(role);
    targetRole.role.addSubRole(role);
  }

  @Override
  public void moveAfter(DisplayRole targetRole)
  {
    move(targetRole, 1);
  }

  @Override
  public void moveBefore(DisplayRole targetRole)
  {
    move(targetRole, 0);
  }

  /**
   * diff 0 places the role before the target and 1 after it. With siblings [A, T, B], moving A
   * after T removes A, finds T at 0, and inserts A at 1, giving [T, A, B].
   */
  private void move(DisplayRole targetRole, int diff)
  {
    if (canMoveAsSibling(targetRole))
    {
      getParentRole().role.removeSubRole(role);
      // insert into the target's parent next to the target role
      DisplayRole targetParent = targetRole.getParentRole();
      int elementIndex = targetParent.role.getSubRoles().indexOf(targetRole.role);
      targetParent.role.addSubRole(role, elementIndex + diff);
    }
  }
}
