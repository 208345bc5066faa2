/*
 * Deletes the targeted content objects after a confirmation question. run keeps only the targets
 * CmsHelper allows deleting, asks the user once for the whole list, and hands that list to a
 * DeleteRunner workspace job. The job deletes each object inside one CmsBulkChange opened over the
 * list. isPermitted enables the action when at least one target is deletable and not the root.
 */
package ch.veltavan.ivy.designer.cm.ui.actions.coactions;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.bulk.CmsBulkChange;
import ch.veltavan.ivy.designer.cm.ui.actions.ActionManager;
import ch.veltavan.ivy.designer.cm.ui.actions.ContentAction;
import ch.veltavan.ivy.designer.cm.ui.helper.CmsHelper;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Action to delete a content object
 *
 */
public class DeleteContentObjectAction extends ContentAction
{
  public DeleteContentObjectAction(ActionManager actionManager)
  {
    super(actionManager);
  }

  @Override
  public String getText()
  {
    return "Delete\tDelete";
  }

  @Override
  public String getToolTipText()
  {
    return "Delete this content object and all its children";
  }

  @Override
  public ImageDescriptor getImageDescriptor()
  {
    ISharedImages workbenchImages = PlatformUI.getWorkbench().getSharedImages();
    ImageDescriptor imageDescriptor = workbenchImages.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE);
    return imageDescriptor;
  }

  @Override
  public void run()
  {
    var cos = getTargetObjects().stream()
            .filter(CmsHelper::isDeletePermitted)
            .collect(Collectors.toList());
    // If no target is deletable, no dialog is shown.
    if (cos.isEmpty())
    {
      return;
    }

    if (showConfirmDialog(cos))
    {
      new DeleteRunner(cos).schedule();
    }
  }

  private boolean showConfirmDialog(List<ContentObject> cos)
  {
    // The wording is chosen by isSingleSelect on the selection, while the count in the plural
    // message is the size of the filtered list.
    String msgSigle = "Do you really want to delete the content object [" + cos.get(0).uri() + "]?";
    String msgMulti = "Do you really want to delete these " + cos.size()
                      + " content objects?\nThe content objects and all their children will be removed permanently.";

    return SwtCommonDialogs.openQuestionDialog(getShell(), "Delete content object ",
           isSingleSelect() ? msgSigle : msgMulti);
  }

  class DeleteRunner extends WorkspaceJob
  {
    private final List<ContentObject> cos;

    public DeleteRunner(List<ContentObject> cos)
    {
      super("Delete content object");
      this.cos = cos;
    }

    @Override
    public IStatus runInWorkspace(IProgressMonitor monitor)
    {
      // try-with-resources closes the bulk change after the loop, even when a delete throws.
      try (var bulk = new CmsBulkChange(cos))
      {
        for (var co : cos)
        {
          co.delete();
        }
      }
      return Status.OK_STATUS;
    }
  }

  @Override
  public boolean isPermitted()
  {
    // anyMatch: one deletable non-root target among several is enough to enable the action.
    return getTargetObjects().stream().anyMatch(co -> CmsHelper.isDeletePermitted(co) && !co.isRoot());
  }

}
