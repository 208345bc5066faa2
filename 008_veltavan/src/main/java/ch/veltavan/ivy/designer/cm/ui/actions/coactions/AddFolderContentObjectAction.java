/*
 * Provides the "Add folder..." command. When exactly one object is selected in a project that can
 * be changed, it asks for a name in a name dialog. It then creates a folder child of the selected
 * object with that text.
 */
package ch.veltavan.ivy.designer.cm.ui.actions.coactions;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.designer.cm.ui.actions.CmsTreeCoActionManager;
import ch.veltavan.ivy.designer.cm.ui.actions.ContentAction;
import ch.veltavan.ivy.designer.cm.ui.actions.coactions.dialog.ContentObjectNameDialog;
import ch.veltavan.ivy.designer.cm.ui.helper.CmsHelper;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;

public class AddFolderContentObjectAction extends ContentAction {

  public AddFolderContentObjectAction(CmsTreeCoActionManager actionManager) {
    super(actionManager);
  }

  @Override
  public String getText() {
    return "Add folder...\tCtrl+Shift+N";
  }

  @Override
  public String getToolTipText() {
    // The tooltip describes the path forms the name field accepts.
    return "When entering a relative or absolute CMS URI (e.g. folder/contentObject or /folder/contentObject) the required folder structure will be created.";
  }

  @Override
  public ImageDescriptor getImageDescriptor() {
    Image image = (Image) IconFactory.get().getFolderNew(Size.SIZE_16);
    return ImageDescriptor.createFromImage(image);
  }

  @Override
  public void run() {
    if (isPermitted()) {
      ContentObject co = contentObject();
      // The dialog opens with an empty initial value and gets the selected object.
      ContentObjectNameDialog dialog = new ContentObjectNameDialog("Add a folder", "", co, getShell());
      if (dialog.open() == Window.OK) {
        // The entered text goes straight to the folder call on the selected object's child
        // accessor; cancelling creates nothing.
        co.child().folder(dialog.getTextValue());
      }
    }
  }

  @Override
  public boolean isPermitted() {
    // Same rule as the add actions: a single selection in a project that can be changed.
    if (isSingleSelect()) {
      if (!CmsHelper.isProjectImmutable(contentObject())) {
        return true;
      }
    }
    return false;
  }
}
