/*
 * Deletes the content object value given at construction and then reports its locale to the
 * editor's action manager as DELETED. A null value leaves run without effect.
 */
package ch.veltavan.ivy.designer.cm.ui.actions.covactions;

import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.designer.cm.ui.editor.ContentEditorActionManager;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;

/**
 * Action to delete a content object value.
 */
public class DeleteContentObjectValueAction extends ContentObjectValueAction
{
  public DeleteContentObjectValueAction(ContentEditorActionManager controller, ContentObjectValue cov)
  {
    super(controller, cov);
  }

  @Override
  public ImageDescriptor getImageDescriptor()
  {
    // Takes the workbench's shared delete tool image instead of an icon from the icon factory.
    return ImageDescriptor
            .createFromImage(PlatformUI.getWorkbench().getSharedImages().getImage("IMG_TOOL_DELETE"));
  }

  @Override
  public String getText()
  {
    return "Delete\tDelete";
  }

  @Override
  public String getToolTipText()
  {
    return "Delete this content object value and its content";
  }

  @Override
  public void run()
  {
    ContentObjectValue targetValue = getContentObjectValue();
    if (targetValue == null)
    {
      return;
    }
    targetValue.delete();
    // The report comes after the delete, so the manager hears of it only once delete() has
    // returned without throwing.
    getContentEditorActionManager().fireDirty(targetValue.locale(), ModificationKind.DELETED);
  }

}
