/*
 * Provides the "Add from URL..." command. Running it starts AddContentObjectsFromUrlBrowserImpl
 * under the selected object, with the selection callback taken from the tree action manager.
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
 * Add a content object from a URL entered in a dialog.
 */
public class AddContentObjectsFromUrlAction extends ContentAction
{

  public AddContentObjectsFromUrlAction(CmsTreeCoActionManager actionManager)
  {
    super(actionManager);
  }

  @Override
  public String getText()
  {
    return "Add from URL...\tCtrl+Shift+U";
  }

  @Override
  public String getToolTipText()
  {
    return "Create a content object from a URL";
  }

  @Override
  public ImageDescriptor getImageDescriptor()
  {
    Image image = (Image) IconFactory.get().getDocumentInto(Size.SIZE_16);
    return ImageDescriptor.createFromImage(image);
  }

  @Override
  public void run()
  {
    // run calls no permission check itself before starting the URL flow.
    new AddContentObjectsFromUrlBrowserImpl(contentObject(), getCmsTreeActionManager()).run();
  }

  @Override
  public boolean isPermitted()
  {
    // One selected object in a project that can be changed, as for the other add actions.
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
