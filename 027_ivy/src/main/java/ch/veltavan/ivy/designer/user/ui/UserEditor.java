/*
 * Form editor for a user configuration data model, holding a single page of user details. Refresh
 * hints from the data model are routed to that page: a user hint refreshes that user, a
 * configuration hint refreshes the page as a whole. The page reference is null before addPages and
 * after dispose, and doRefresh ignores hints while it is.
 */
package ch.veltavan.ivy.designer.user.ui;

import ch.veltavan.ivy.designer.ui.editor.AbstractResourceDataModelFormEditor;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.user.IUser;
import ch.veltavan.ivy.user.IUserConfiguration;
import ch.veltavan.ivy.user.IUserConfigurationManager;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

public class UserEditor extends AbstractResourceDataModelFormEditor
{
  /**
   * Package-visible so the editor association override can name this editor.
   */
  static final String EDITOR_ID = "ch.veltavan.ivy.designer.user.UserEditor";
  private GeneralUserFormPage userFormPage;

  @Override
  protected void addPages()
  {
    try
    {
      userFormPage = new GeneralUserFormPage(this);
      addPage(userFormPage);
    }
    catch (PartInitException ex)
    {
      // If the page constructor throws, userFormPage stays null and later refresh hints are
      // dropped.
      SwtCommonDialogs.openBugDialog(getSite().getShell(),
              "Could not initialize the user editor",
              ex);
    }
  }

  IUserConfiguration getUserConfiguration()
  {
    return (IUserConfiguration) getDataModel();
  }

  public void doRefresh(Object hint)
  {
    if (userFormPage == null)
    {
      return;
    }

    if (hint instanceof IUser)
    {
      IUser user = (IUser) hint;
      userFormPage.refresh(user);
    }
    if (hint instanceof IUserConfiguration)
    {
      // Passes null to refresh the page for the configuration as a whole rather than for one user;
      // hints of any other type are ignored.
      userFormPage.refresh(null);
    }
  }

  public Class<? extends IResourceDataModelProvider<?, ?>> getProvider()
  {
    return IUserConfigurationManager.class;
  }

  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException
  {
    super.init(site, input);
    setProjectNameAsEditorTitle();
  }

  @Override
  public void dispose()
  {
    // Cleared first so that refresh hints arriving during or after disposal are ignored.
    userFormPage = null;
    super.dispose();
  }
}
