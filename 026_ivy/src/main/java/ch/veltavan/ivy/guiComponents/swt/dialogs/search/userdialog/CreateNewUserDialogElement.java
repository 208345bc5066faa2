/*
 * A "create new" entry for one view technology in the user dialog search list. Its type name comes
 * from the view technology registry. Its icon is the offline new-dialog icon when the id belongs
 * to the offline technologies and the regular one otherwise. The content provider reads its id to
 * apply the view-technology filter.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.search.userdialog;

import ch.veltavan.ivy.IvyConstants;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.ViewTechnologyConfigurationRegistry;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractCreateNewSelectableElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectableElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.ImageProvider;

import org.eclipse.swt.graphics.Image;

@SuppressWarnings("restriction")
class CreateNewUserDialogElement extends AbstractCreateNewSelectableElement<IUserDialog>
{
  private final String viewTechnologyId;

  public CreateNewUserDialogElement(String viewTechnologyId)
  {
    this.viewTechnologyId = viewTechnologyId;
  }
  
  @Override
  protected Image getImage(ImageProvider provider)
  {
    if (IvyConstants.ViewTechnology.OFFLINE.contains(getViewTechnologyId()))
    {
      return (Image)provider.getIconFactory().getIvyOfflineDialogNew16();
    }
    else
    {
      return (Image)provider.getIconFactory().getIvyUserDialogNew16();
    }
  }

  @Override
  protected String getNewTypeName()
  {
    return ViewTechnologyConfigurationRegistry.getInstance().getViewTechnologyConfiguration(viewTechnologyId).getName();
  }
  
  String getViewTechnologyId()
  {
    return viewTechnologyId;
  }
  
  /**
   * The content filter uses this type check before it casts the entry to read its view technology
   * id.
   */
  static boolean isCreateNew(AbstractSelectableElement<IUserDialog> selectableElement)
  {
    return selectableElement instanceof CreateNewUserDialogElement;
  }
}
