/*
 * Form editor for a project's role configuration, with a single role page. Its data model, loaded
 * through IRoleConfigurationManager as provider, is exposed as the role configuration that the
 * page uses as form input. A refresh hint that is a role is wrapped as a DisplayRole and forwarded
 * to the page; any other hint forwards null.
 */
package ch.veltavan.ivy.designer.role.ui;

import ch.veltavan.ivy.designer.ui.editor.AbstractResourceDataModelFormEditor;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.role.DisplayRole;
import ch.veltavan.ivy.role.IRole;
import ch.veltavan.ivy.role.IRoleConfiguration;
import ch.veltavan.ivy.role.IRoleConfigurationManager;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

/**
 * The main editor for role configuration objects.
 */
public class RoleEditor extends AbstractResourceDataModelFormEditor {

  /**
   * Package-visible so that the editor association for roles.xml can refer to the same id.
   */
  static final String EDITOR_ID = "ch.veltavan.ivy.designer.role.RoleEditor";

  private static final Logger LOGGER = Logger.getPackageLogger(RoleEditor.class);

  private GeneralRoleFormPage roleFormPage;

  public RoleEditor() {
    super();
  }

  /**
   * Adds all pages to the editor.
   *
   * @see org.eclipse.ui.forms.editor.FormEditor#addPages()
   */
  @Override
  protected void addPages() {
    try {
      roleFormPage = new GeneralRoleFormPage(this);
      addPage(roleFormPage);
    }
    catch (PartInitException ex)
    {
      // A page that fails to initialize is logged and reported in a dialog instead of propagating.
      LOGGER.error(ex);
      SwtCommonDialogs.openBugDialog(getSite().getShell(), "Could not initialize the role editor", ex);
    }
  }

  public IRoleConfiguration getRoleConfiguration() {
    return (IRoleConfiguration) getDataModel();
  }

  @Override
  public void doRefresh(Object hint) {
    DisplayRole role = null;
    // The hint is wrapped as a DisplayRole so the page and its block receive the same role type
    // they show.
    if(hint instanceof IRole r) {
      role = DisplayRole.createRole(r);
    }
    this.roleFormPage.refresh(role);
  }

  @Override
  public Class<? extends IResourceDataModelProvider<?, ?>> getProvider() {
    return IRoleConfigurationManager.class;
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.part.MultiPageEditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
   */
  @Override
  public void init(IEditorSite site, IEditorInput input)
          throws PartInitException {
    super.init(site, input);
    // Called after super.init, so the site and input are already stored when the title is set.
    setProjectNameAsEditorTitle();
  }

}
