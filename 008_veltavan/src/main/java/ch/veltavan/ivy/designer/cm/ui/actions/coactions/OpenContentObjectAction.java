/*
 * Opens content objects in editors from the CMS tree. The action counts as permitted when at least
 * one target is not a folder, and run then opens an editor for every target through CmsHelper.
 */
package ch.veltavan.ivy.designer.cm.ui.actions.coactions;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.designer.cm.ui.actions.CmsTreeCoActionManager;
import ch.veltavan.ivy.designer.cm.ui.actions.ContentAction;
import ch.veltavan.ivy.designer.cm.ui.helper.CmsHelper;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Global action to open a content object in an editor
 *
 */
@SuppressWarnings("restriction")
public class OpenContentObjectAction extends ContentAction
{

  public OpenContentObjectAction(CmsTreeCoActionManager actionManager)
  {
    super(actionManager);
  }

  @Override
  public String getText()
  {
    return "Open\tEnter";
  }

  @Override
  public String getToolTipText()
  {
    return "Opens the content object in an editor";
  }

  @Override
  public ImageDescriptor getImageDescriptor()
  {
    Image image = (Image) IconFactory.get().getCms16();
    return ImageDescriptor.createFromImage(image);
  }

  @Override
  public void run()
  {
    if (isPermitted())
    {
      // Every target is passed on, folders included, once any one of them passes isPermitted.
      for (ContentObject targetObject : getTargetObjects())
      {
        CmsHelper.openContentObjectEditor(getShell(), targetObject);
      }
      return;
    }
  }

  @Override
  public boolean isPermitted()
  {
    // A folder together with a string object is permitted; folders alone are not.
    return getTargetObjects().stream()
            .anyMatch(co -> co.meta().contentObjectType() != ContentObjectType.FOLDER);
  }

}
