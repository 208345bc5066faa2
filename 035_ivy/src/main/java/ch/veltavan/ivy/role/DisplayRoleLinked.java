/*
 * Shows a role that a parent lists as a member, and keeps that parent entry so that moves and
 * deletes can edit the parent's member list by identifier. The linked role itself is never changed
 * here. A move first removes the membership and then adds it again, either under a new parent or
 * at an index next to a sibling. Linked entries have no children.
 */
package ch.veltavan.ivy.role;

import java.util.Collections;
import java.util.List;

public class DisplayRoleLinked extends DisplayRole
{
  private final DisplayRole parent;

  public DisplayRoleLinked(IRole role, DisplayRole parent)
  {
    super(role);
    this.parent = parent;
  }

  @Override
  public DisplayRole getParentRole()
  {
    return this.parent;
  }

  @Override
  public boolean canHasChildren()
  {
    return false;
  }

  @Override
  public List<DisplayRole> getChildren()
  {
    return Collections.emptyList();
  }

  @Override
  public boolean isLinkedRole()
  {
    return true;
  }

  /**
   * The new parent must be a real role, must not already hold a child with this identifier, and
   * must not carry this identifier anywhere up its own parent chain, because that would link a
   * role inside itself.
   */
  @Override
  public boolean canMoveToParent(DisplayRole newParent)
  {
    if (newParent.isLinkedRole())
    {
      return false;
    }
    if (equals(newParent) || newParent.hasChildWithIdentifier(getIdentifier()))
    {
      return false;
    }
    if (hasParentRoleByIdentifier(newParent, this))
    {
      return false;
    }
    return true;
  }

  @Override
  public boolean canMoveAsSibling(DisplayRole newSibling)
  {
    if (this == newSibling)
    {
      return false;
    }
    if (!newSibling.isLinkedRole())
    {
      return false;
    }
    // Refuses when the sibling's role is a sub role of this entry's current parent.
    if (getParentRole().role.getSubRoles().contains(newSibling.role))
    {
      return false;
    }
    if (hasParentRoleByIdentifier(newSibling.getParentRole(), this))
    {
      return false;
    }
    return true;
  }

  /**
   * Starts with searchStart itself and walks up through getParentRole until null, comparing only
   * identifiers.
   */
  private static boolean hasParentRoleByIdentifier(DisplayRole searchStart, DisplayRole lookupRole)
  {
    while (searchStart != null)
    {
      if (searchStart.getIdentifier().equals(lookupRole.getIdentifier()))
      {
        return true;
      }
      searchStart = searchStart.getParentRole();
    }
    return false;
  }

  @Override
  public DisplayRole newChild(String identifier)
  {
    // Linked entries take no children, which matches canHasChildren.
    return null;
  }

  @Override
  public DisplayRole addLinked(IRole roleMember)
  {
    return null;
  }

  @Override
  public void delete()
  {
    // Only the membership is dropped, and the role stays wherever it is defined.
    removeRoleMember();
  }

  @Override
  public void moveToParent(DisplayRole newParent)
  {
    if (!canMoveToParent(newParent))
    {
      return;
    }
    // Removing first keeps the parent from holding the same identifier twice while the entry
    // moves.
    removeRoleMember();
    newParent.role.addRoleMember(getIdentifier());
  }

  @Override
  public void moveAfter(DisplayRole newSibling)
  {
    move(newSibling, 1);
  }

  @Override
  public void moveBefore(DisplayRole newSibling)
  {
    move(newSibling, 0);
  }

  /**
   * diff 0 inserts at the sibling's index, which is before it, and 1 inserts after it. The index
   * is read after removal: with members [X, S, Y], moving X after S removes X to give [S, Y], S is
   * at 0, and X is inserted at 1, giving [S, X, Y].
   */
  private void move(DisplayRole newSibling, int diff)
  {
    if (canMoveAsSibling(newSibling))
    {
      removeRoleMember();
      DisplayRole newParent = newSibling.getParentRole();
      int elementIndex = newParent.role.getRoleMembers().indexOf(newSibling.role);
      newParent.role.addRoleMember(getIdentifier(), elementIndex + diff);
    }
  }

  private void removeRoleMember()
  {
    // Removal is by identifier from the parent's member list, so the parent must be set.
    getParentRole().role.removeRoleMember(getIdentifier());
  }
}
