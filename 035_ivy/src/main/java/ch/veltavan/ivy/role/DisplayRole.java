/*
 * Wraps an IRole for showing and editing in a role tree, in two kinds: a real role entry that owns
 * sub roles and members, and a linked entry that shows a role listed as a member of a parent. The
 * static factories pick the kind, and each subclass decides children, deletion and moves. Edits to
 * identifier, display name and sort order reach the wrapped role only on real entries. Children
 * mix sub roles with linked members, and getSubRoles filters out the linked ones.
 */
package ch.veltavan.ivy.role;

import ch.veltavan.api.API;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public abstract class DisplayRole
{
  public static DisplayRole createRole(IRole role)
  {
    // The result can own sub roles and members and can be edited.
    return new DisplayRoleRole(role);
  }

  public static DisplayRole createLinked(DisplayRole role, DisplayRole parentRole)
  {
    // Reuses the IRole of an existing entry, so the same role is shown again as a linked member
    // under the given parent.
    return createLinked(role.getRole(), parentRole);
  }

  public static DisplayRole createLinked(IRole role, DisplayRole parent)
  {
    return new DisplayRoleLinked(role, parent);
  }

  protected final IRole role;

  public DisplayRole(IRole role)
  {
    API.checkParameterNotNull(role, "role");
    this.role = role;
  }

  public String getIdentifier()
  {
    return this.role.getIdentifier();
  }

  /**
   * On a linked entry the change is dropped without notice, because the shown role belongs
   * elsewhere in the tree.
   */
  public void setIdentifier(String identifier)
  {
    if (isEditable())
    {
      this.role.setIdentifier(identifier);
    }
  }

  public String getDisplayName()
  {
    return this.role.getDisplayName();
  }

  public void setDisplayName(String displayName)
  {
    if (isEditable())
    {
      this.role.setDisplayName(displayName);
    }
  }

  public abstract boolean isLinkedRole();

  /**
   * Only real role entries are editable, so every setter and the sort on a linked entry does
   * nothing.
   */
  public boolean isEditable()
  {
    return !isLinkedRole();
  }

  public abstract DisplayRole getParentRole();

  public abstract boolean canHasChildren();

  public abstract List<DisplayRole> getChildren();

  public abstract DisplayRole newChild(String newName);

  public abstract DisplayRole addLinked(IRole roleMember);

  /**
   * Only the root role is refused here, and each subclass's delete relies on this check.
   */
  public boolean canDelete()
  {
    return !isRootRole();
  }

  public abstract void delete();

  public abstract boolean canMoveToParent(DisplayRole newParent);

  public abstract boolean canMoveAsSibling(DisplayRole newSibling);

  public abstract void moveToParent(DisplayRole newParent);

  public abstract void moveAfter(DisplayRole newSibling);

  public abstract void moveBefore(DisplayRole newSibling);

  public void sortSubRoles(boolean recursively)
  {
    if (isEditable())
    {
      this.role.sortSubRoles(recursively);
    }
  }

  /**
   * Keeps the order of getChildren, so sub roles A and B plus member C give [A, B].
   */
  public List<DisplayRole> getSubRoles()
  {
    List<DisplayRole> subRolesChildren = new ArrayList<>();
    for (DisplayRole displayRole : getChildren())
    {
      if (!displayRole.isLinkedRole())
      {
        subRolesChildren.add(displayRole);
      }
    }
    return subRolesChildren;
  }

  public IRole getRole()
  {
    return this.role;
  }

  @Override
  public String toString()
  {
    // Every field is included through reflection, so the text also covers the wrapped role and, on
    // linked entries, the parent.
    return ToStringBuilder.reflectionToString(this);
  }

  @Override
  public int hashCode()
  {
    return HashCodeBuilder.reflectionHashCode(this);
  }

  @Override
  public boolean equals(Object obj)
  {
    // Field-based through reflection, so two fresh wrappers of equal roles compare equal, which
    // lets contains() match on lists rebuilt on each call.
    return EqualsBuilder.reflectionEquals(this, obj);
  }

  public boolean isRootRole()
  {
    // The root is recognised by this fixed identifier, not by having no parent.
    return "Everybody".equals(getIdentifier());
  }

  protected boolean hasChildWithIdentifier(String identifier)
  {
    // Searches sub roles and linked members alike and compares only identifiers.
    for (DisplayRole displayRole : getChildren())
    {
      if (displayRole.getIdentifier().equals(identifier))
      {
        return true;
      }
    }
    return false;
  }
}
