/*
 * Puts the content object value given at construction on the CMS clipboard. run does nothing when
 * that value is null.
 */
package ch.veltavan.ivy.designer.cm.ui.actions.covactions;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.designer.cm.ui.actions.CMSClipboard;
import ch.veltavan.ivy.designer.cm.ui.editor.ContentEditorActionManager;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Action to copy a content object value to the clipboard.
 */
public class CopyContentObjectValueAction extends ContentObjectValueAction
{
  public CopyContentObjectValueAction(ContentEditorActionManager controller, ContentObjectValue cov)
  {
    super(controller, cov);
  }

  @Override
  public ImageDescriptor getImageDescriptor()
  {
    return ImageDescriptor.createFromImage((Image) IconFactory.get().getCopy(Size.SIZE_16));
  }

  @Override
  public String getText()
  {
    // The tab separates the menu label from the shortcut text that JFace shows beside it.
    return "Copy\tCtrl+C";
  }

  @Override
  public String getToolTipText()
  {
    return "Copy this content object value";
  }

  @Override
  public void run()
  {
    ContentObjectValue targetValue = getContentObjectValue();
    if (targetValue != null)
    {
      // The value is handed over as it is, so the clipboard holds the value object itself and not
      // its content read out at this point.
      CMSClipboard.set(targetValue);
    }
  }
}
