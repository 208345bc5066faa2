/*
 * Binds the generic roles table editor to one user. setUser stores the user and makes it the table
 * input, so it must be called before addRole or removeRole, which change that stored user.
 * getRoles lists the roles of an IUser input, and the role chooser starts from the project's
 * single root role.
 */
package ch.veltavan.ivy.designer.user.ui;

import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.role.IProjectRoleConfigurationManager;
import ch.veltavan.ivy.role.IRole;
import ch.veltavan.ivy.user.IUser;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class UserRolesTableEditor extends AbstractRolesTableEditor {

  private final Project project;
  private IUser user;

  public UserRolesTableEditor(Composite parent, IModifyable modifyable, FormToolkit formToolkit, Project project) {
    super(parent, modifyable, formToolkit, project);
    this.project = project;
  }

  void setUser(IUser user) {
    this.user = user;
    setInput(user);
  }

  @Override
  protected void addRole(String roleIdentifier) {
    user.addRole(roleIdentifier);
  }

  @Override
  protected void removeRole(String roleIdentifier) {
    user.removeRole(roleIdentifier);
  }

  @Override
  protected String[] getRoles(Object inputElement) {
    if (inputElement instanceof IUser) {
      IUser u = (IUser) inputElement;
      // Copies the user's role identifiers into an array for the table; non-user inputs give null.
      return u.getRoles().toArray(String[]::new);
    }
    return null;
  }

  @Override
  protected IRole[] getTopRolesForChooser() {
    // Looks up the project's role configuration manager and offers only its root role as the top
    // of the chooser tree.
    try {
      IProjectRoleConfigurationManager manager = IProjectRoleConfigurationManager.of(project);
      return new IRole[] { manager.getAllRootRole() };
    } catch (ResourceDataModelException ex) {
      // A failed lookup is shown through the bug dialog, and the chooser receives null instead of
      // roles.
      SwtCommonDialogs.openBugDialog(getParent(), ex);
      return null;
    }
  }
}
