/*
 * Puts the content objects targeted by this action onto the CMS clipboard, and supplies the menu
 * label with its Ctrl+C hint, the tooltip and a 16-pixel copy icon. Nothing is copied unless at
 * least one target exists and none of the targets is the root.
 */
package ch.veltavan.ivy.designer.cm.ui.actions.coactions;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.designer.cm.ui.actions.ActionManager;
import ch.veltavan.ivy.designer.cm.ui.actions.CMSClipboard;
import ch.veltavan.ivy.designer.cm.ui.actions.ContentAction;
import ch.veltavan.swt.icons.IconFactory;

import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Action to copy a content object into clip board
 *
 */
@SuppressWarnings("restriction")
public class CopyContentObjectAction extends ContentAction
{

  public CopyContentObjectAction(ActionManager actionManager)
  {
    super(actionManager);
  }

  @Override
  public String getText()
  {
    return "Copy\tCtrl+C";
  }

  @Override
  public String getToolTipText()
  {
    return "Copy this content object";
  }

  @Override
  public ImageDescriptor getImageDescriptor()
  {
    Image image = (Image) IconFactory.get().getCopy(Size.SIZE_16);
    return ImageDescriptor.createFromImage(image);
  }

  @Override
  public void run()
  {
    List<ContentObject> contentObjects = getTargetObjects();
    // The empty check comes first, so an empty target list leaves the clipboard untouched;
    // isPermitted then rejects any list that contains the root.
    if (!contentObjects.isEmpty() && isPermitted())
    {
      CMSClipboard.set(contentObjects);
    }
  }

  @Override
  public boolean isPermitted()
  {
    // noneMatch returns true on an empty list, so this check alone does not require a target.
    var noRootInside = getTargetObjects().stream().noneMatch(ContentObject::isRoot);
    return noRootInside;
  }
}
