/*
 * Labels each LogicElement row with its toString text and an icon chosen by its role. It also
 * supplies the full string as the tooltip, through the tree-path tooltip interface used by the
 * tooltip tree viewer.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.data.LogicElement;
import ch.veltavan.ivy.guiComponents.swt.viewers.IToolTipTreePathLabelProvider;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Image;

public class LogicTreeLabelProvider extends LabelProvider implements IToolTipTreePathLabelProvider
{

  @Override
  public void updateLabel(ViewerLabel viewerLabel, TreePath treePath)
  {
    Object lastSegment = treePath.getLastSegment();
    if (lastSegment instanceof LogicElement)
    {
      LogicElement element = (LogicElement) lastSegment;
      viewerLabel.setText(lastSegment.toString());
      // Roots get the user-dialog icon; leaves of type 1 get the event icon, and any other leaf
      // type gets the method icon.
      if (element.isRoot())
      {
        viewerLabel.setImage((Image) IconFactory.get().getIvyUserDialog16());
      }
      else
      {
        // type 1: event
        if (element.getType() == 1)
        {
          viewerLabel.setImage((Image) IconFactory.get().getIvyUserDialogEvent(Size.SIZE_16));
        }
        else
        {
          viewerLabel.setImage((Image) IconFactory.get().getIvyUserDialogMethod(Size.SIZE_16));
        }

      }
    }
  }

  @Override
  public String getToolTipText(TreePath treePath)
  {
    Object lastSegment = treePath.getLastSegment();
    if (lastSegment instanceof LogicElement)
    {
      LogicElement element = (LogicElement) lastSegment;
      // The tooltip uses getFullString, while the row text uses toString.
      return element.getFullString();
    }
    // Rows that are not LogicElements get no tooltip.
    return null;
  }

}
