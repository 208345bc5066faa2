/*
 * Provides the "Add..." command for the content tree. When exactly one object is selected and its
 * project is not immutable, it opens the URI entry flow of AddContentObjectsImpl under the
 * selection. Each created object is handed to the manager's select method.
 */
package ch.veltavan.ivy.designer.cm.ui.actions.coactions;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.designer.cm.ui.actions.CmsTreeCoActionManager;
import ch.veltavan.ivy.designer.cm.ui.actions.ContentAction;
import ch.veltavan.ivy.designer.cm.ui.helper.CmsHelper;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Add one or more content objects by entering the URI in a dialog.
 */
public class AddContentObjectsAction extends ContentAction
{

  public AddContentObjectsAction(CmsTreeCoActionManager actionManager)
  {
    super(actionManager);
  }

  @Override
  public String getText()
  {
    return "Add...\tCtrl+Enter";
  }

  @Override
  public String getToolTipText()
  {
    return "Create content objects";
  }

  @Override
  public ImageDescriptor getImageDescriptor()
  {
    Image image = (Image) IconFactory.get().getAdd(Size.SIZE_16);
    return ImageDescriptor.createFromImage(image);
  }

  @Override
  public void run()
  {
    if (isPermitted()) 
    {
      // The manager's select method is the callback for each created object, so new objects become
      // selected in the tree.
      new AddContentObjectsImpl(contentObject(), getCmsTreeActionManager().getShell(),
              getCmsTreeActionManager()::select).run();
    }
  }

  @Override
  public boolean isPermitted()
  {
    // Requires exactly one selected object whose project can be changed. Otherwise the command is
    // disabled and run does nothing.
    if (isSingleSelect())
    {
      if (!CmsHelper.isProjectImmutable(contentObject()))
      {
        return true;
      }
    }
    return false;
  }
}
