/*
 * Toolbar toggle that turns editor linking on and off through a LinkPartEditorHandler.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree.link;

import ch.veltavan.icons.Size;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;

public class LinkWithEditorAction extends Action
{
  private final LinkPartEditorHandler fLinkHandler;
  
  public LinkWithEditorAction(LinkPartEditorHandler linkHandler, Device device)
  {
    super(
            "Link with editor", 
            ImageDescriptor.createFromImage((Image) IconFactory.get(device).getSynced(Size.SIZE_16)));
    fLinkHandler = linkHandler;
    setToolTipText("Link with editor");
    // The first setChecked call makes this a check-box style action in JFace and starts it in the
    // handler's current state; run then passes the new checked state back to the handler.
    setChecked(linkHandler.isLinkedWithEditor());
  }

  @Override
  public void run()
  {
    fLinkHandler.setLinkedWithEditor(isChecked());
  }
}
