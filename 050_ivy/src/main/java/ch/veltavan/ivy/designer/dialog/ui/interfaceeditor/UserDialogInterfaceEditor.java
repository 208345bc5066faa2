/*
 * Form editor for a user dialog descriptor. init names the editor tab after the underlying
 * resource. addPages casts the base class's data model to a descriptor and adds the one interface
 * page. doRefresh forwards to that page. getProvider names the provider interface that the base
 * class uses to obtain the model.
 */
package ch.veltavan.ivy.designer.dialog.ui.interfaceeditor;

import ch.veltavan.ivy.designer.ui.editor.AbstractResourceDataModelFormEditor;
import ch.veltavan.ivy.dialog.configuration.IUserDialogDescriptor;
import ch.veltavan.ivy.dialog.configuration.IUserDialogDescriptorManager;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

public class UserDialogInterfaceEditor extends AbstractResourceDataModelFormEditor
{

  public static final String ID = "ch.veltavan.ivy.designer.dialog.ui.interfaceeditor.UserDialogInterfaceEditor";
  private EditorPageUserDialogInterface userDialogInterfaceFormPage;

  @Override
  public void doRefresh(Object forceRefresh)
  {
    // The forceRefresh argument is ignored, and the page field is set only by addPages.
    userDialogInterfaceFormPage.refresh();
  }

  @Override
  public Class<? extends IResourceDataModelProvider<?, ?>> getProvider()
  {
    return IUserDialogDescriptorManager.class;
  }

  @Override
  protected void addPages()
  {
    try
    {
      // The data model must be an IUserDialogDescriptor, or this cast throws ClassCastException.
      IUserDialogDescriptor model = (IUserDialogDescriptor) getDataModel();
      userDialogInterfaceFormPage = new EditorPageUserDialogInterface(this, model);
      addPage(userDialogInterfaceFormPage);
    }
    catch (PartInitException ex)
    {
      // A page that fails to initialise is reported in a bug dialog instead of being rethrown.
      SwtCommonDialogs.openBugDialog(getSite().getShell(),
              "Could not initialize the user dialog interface editor", ex);
    }
  }

  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException
  {
    super.init(site, input);
    IDataModelStorage storage = getDataModel().getStorage();
    // Only resource-backed storage renames the tab; any other storage keeps the name set by the
    // base class.
    if (storage.isResource())
    {
        String dialogName = storage.getName();

        // Every occurrence of the extension is removed and "Interface" is appended with no space,
        // so "Order.rddescriptor" becomes "OrderInterface".
        dialogName = dialogName.replace(".rddescriptor", "");
        setPartName(dialogName +"Interface");      
    }
  }
}
