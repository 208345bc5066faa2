/*
 * Provides the "Add from file(s)..." command. When exactly one object is selected and its project
 * is not immutable, it starts AddContentObjectsFromFileBrowserImpl under the selection. That flow
 * lets the user pick files and then confirm them as file content objects.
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
 * Add one or more content objects by browsing the file system via a dialog.
 */
public class AddContentObjectsFromFileAction extends ContentAction
{

  public AddContentObjectsFromFileAction(CmsTreeCoActionManager actionManager)
  {
    super(actionManager);
  }

  @Override
  public String getText()
  {
    return "Add from file(s)...\tCtrl+Shift+Enter";
  }

  @Override
  public String getToolTipText()
  {
    return "Create a content object from a file";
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
    if (isPermitted())
    {
      // The browser implementation gets the manager itself; it takes the shell and the selection
      // callback from it.
      new AddContentObjectsFromFileBrowserImpl(contentObject(), getCmsTreeActionManager()).run();
    }
  }

  @Override
  public boolean isPermitted()
  {
    // Same rule as the other add actions: one selected object in a project that can be changed.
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
