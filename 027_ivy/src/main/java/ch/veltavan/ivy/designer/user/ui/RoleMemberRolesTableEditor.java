/*
 * Role table bound to one role's members. setRole makes that role the table input, and the rows
 * are the identifiers of its role members. Add and Remove change its member list by identifier,
 * and the chooser is rooted at the role's topmost ancestor.
 */
package ch.veltavan.ivy.designer.user.ui;

import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.role.IRole;

import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RoleMemberRolesTableEditor extends AbstractRolesTableEditor
{

  public RoleMemberRolesTableEditor(Composite parent, IModifyable modifyable, FormToolkit formToolkit, Project project)
  {
    super(parent, modifyable, formToolkit, project);
  }
  
  /**
   * Null until setRole is called; adding, removing and building the chooser all use it, so setRole
   * must come first.
   */
  private IRole role;

  public void setRole(IRole role)
  {
    this.role = role;
    setInput(role);
  }  

  @Override
  protected void addRole(String roleAlias)
  {
    role.addRoleMember(roleAlias);
  }

  @Override
  protected void removeRole(String roleAlias)
  {
    role.removeRoleMember(roleAlias);
  }

  @Override
  protected String[] getRoles(Object inputElement)
  {
    if (inputElement instanceof IRole)
    {
      // Maps each member role to its identifier, so the rows are plain strings, as the Remove
      // button expects.
      return ((IRole)inputElement).getRoleMembers().stream().map(IRole::getIdentifier).collect(Collectors.toList()).toArray(new String[0]);
    }
    return null;
  }

  @Override
  protected IRole[] getTopRolesForChooser()
  {
    IRole parent = role;
    // Climbs parent links to the topmost role: for a role two levels below the root, the loop runs
    // twice and returns the root.
    while (parent.getParentRole() != null)
    {
      parent = parent.getParentRole();
    }
    return new IRole[] {parent};
  }
  
}
