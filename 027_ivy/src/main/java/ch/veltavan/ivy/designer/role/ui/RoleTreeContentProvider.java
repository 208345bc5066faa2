/*
 * Supplies the role tree to JFace tree viewers. Root elements come either from a role
 * configuration's root role or from a one-element role array. Children come from each role's sub
 * roles, or from getChildren when the constructor flag is set. hasChildren works by fetching the
 * children, and getParent returns the parent role.
 */
package ch.veltavan.ivy.designer.role.ui;

import ch.veltavan.ivy.role.DisplayRole;
import ch.veltavan.ivy.role.IRoleConfiguration;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class RoleTreeContentProvider implements ITreeContentProvider
{
  private final boolean showLinkedRoles;
  
  public RoleTreeContentProvider(boolean showLinkedRoles)
  {
    this.showLinkedRoles = showLinkedRoles;
  }

  @Override
  public Object[] getChildren(Object parentElement)
  {    
    // Assumes every element is a role; any other element fails the cast.
    DisplayRole role = (DisplayRole)parentElement;
    if (showLinkedRoles)
    {
      return role.getChildren().toArray();  
    }
    else
    {
      return role.getSubRoles().toArray();
    }
  }

  @Override
  public Object getParent(Object element)
  {
    return ((DisplayRole)element).getParentRole();
  }

  @Override
  public boolean hasChildren(Object element)
  {
    // Builds the whole child array only to test its size, so it costs as much as getChildren.
    return getChildren(element).length > 0;
  }

  @Override
  public Object[] getElements(Object inputElement)
  {
    if (inputElement instanceof IRoleConfiguration)
    {
      IRoleConfiguration roleConfig = (IRoleConfiguration)inputElement;
      if (roleConfig.getRootRole() != null)
      {
        // A configuration input is shown as one element: its root role converted via
        // DisplayRole.createRole.
        return new DisplayRole[] { DisplayRole.createRole(roleConfig.getRootRole()) };  
      }
    }
    else if ((inputElement instanceof DisplayRole[]) && (((DisplayRole[])inputElement).length == 1))
    {
      // A one-element array yields its role in a fresh array; arrays of any other length fall
      // through to the empty result.
      return new DisplayRole[] { ((DisplayRole[])inputElement)[0] };
    }
    // Null, unknown inputs and configurations without a root role all give an empty tree.
    return new Object[0];
  }

  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
  {
    // NOOP
  }

  @Override
  public void dispose()
  {
    // NOOP
  }
}
