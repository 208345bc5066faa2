/*
 * Renames the single selected content object. run skips immutable projects, asks for the new name
 * in a ContentObjectNameDialog seeded with the current name and parent, and schedules a
 * RenameContentObjectJob that moves the object through ContentObjectMover. The object returned by
 * the move is then selected, through the CMS tree action manager when there is one and in the CMS
 * tree view otherwise. Exceptions from the dialog step are passed to handleException with this
 * class's logger.
 */
package ch.veltavan.ivy.designer.cm.ui.actions.coactions;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.icons.Size;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.impl.ContentObjectMover;
import ch.veltavan.ivy.designer.cm.ui.actions.ActionManager;
import ch.veltavan.ivy.designer.cm.ui.actions.CmsTreeCoActionManager;
import ch.veltavan.ivy.designer.cm.ui.actions.ContentAction;
import ch.veltavan.ivy.designer.cm.ui.actions.coactions.dialog.ContentObjectNameDialog;
import ch.veltavan.ivy.designer.cm.ui.helper.CmsHelper;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.icons.IconFactory;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;

/**
 * Action to rename a content object.
 *
 */
public class RenameContentObjectAction extends ContentAction
{
  private static final Logger LOGGER = Logger.getLogger(RenameContentObjectAction.class);

  public RenameContentObjectAction(ActionManager actionManager)
  {
    super(actionManager);
  }

  @Override
  public String getText()
  {
    return "Rename...\tF2";
  }

  @Override
  public String getToolTipText()
  {
    return "Rename this content object";
  }

  @Override
  public ImageDescriptor getImageDescriptor()
  {
    Image image = (Image) IconFactory.get().getEdit(Size.SIZE_16);
    return ImageDescriptor.createFromImage(image);
  }

  @Override
  public void run()
  {
    var targetObject = contentObject();

    if (CmsHelper.isProjectImmutable(targetObject))
    {
      return;
    }

    try
    {
      ContentObjectNameDialog renameDialog = new ContentObjectNameDialog("Rename content object",
              targetObject.name(),
              targetObject.parent(),
              getShell());
      int result = renameDialog.open();
      // Cancel or an empty name leaves the object unchanged; the job receives contentObject() as
      // read at this point.
      if ((result == Window.OK) && StringUtils.isNotEmpty(renameDialog.getTextValue()))
      {
        new RenameContentObjectJob(renameDialog.getTextValue(), contentObject()).schedule();
      }
    }
    catch(Exception ex)
    {
      handleException(ex, LOGGER);
    }

  }

  class RenameContentObjectJob extends WorkspaceJob
  {
    private final String newUriOrNewName;
    private final ContentObject contentObject;

    private RenameContentObjectJob(String newUriOrNewName, ContentObject contentObject)
    {
      super("Renaming content object " + contentObject.name()
            + " to "
            + newUriOrNewName);
      this.newUriOrNewName = newUriOrNewName;
      this.contentObject = contentObject;
    }

    @Override
    public IStatus runInWorkspace(IProgressMonitor monitor)
    {
      ContentObjectMover mover = new ContentObjectMover(this.contentObject);
      // The dialog text is passed to move unchanged, and the object move returns, not the original
      // reference, is the one selected afterwards.
      ContentObject selectObject = mover.move(newUriOrNewName);

      selectEntry(selectObject);
      return Status.OK_STATUS;
    }
  }

  private void selectEntry(ContentObject contentObject)
  {
    var manager = getCmsTreeActionManager();
    // Without a tree action manager, the selection goes through CmsHelper to the CMS tree view
    // instead.
    if (manager == null)
    {
      CmsHelper.selectCoInCMSTreeView(getShell(), contentObject);
    }
    else
    {
      // execSync makes the job thread wait until the UI thread has applied the selection, so the
      // job finishes only after it.
      SwtRunnable.execSync(() -> {
        manager.select(contentObject);
      });
    }
  }

  @Override
  public boolean isPermitted()
  {
    // Renaming needs exactly one selected object that is not the root and that CmsHelper allows
    // renaming.
    if (!isSingleSelect())
    {
      return false;
    }
    var co = contentObject();
    if (co.isRoot())
    {
      return false;
    }

    return CmsHelper.isRenamePermitted(co);
  }
}
