/*
 * Command handler that turns the view of a user dialog with view technology "Form" into an XHTML
 * file. It moves a generated file from the project's target folder next to the view, then deletes
 * the old view file. The selected folder or file must lie under src_hd. After the move, the
 * process model version is told it changed and the dialog model is refreshed, in that order.
 */
package ch.veltavan.ivy.designer.project.ui.internal.command;

import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IUserDialogManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler2;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

public class ConvertDialogViewToJsf extends AbstractHandler implements IHandler2
{
  public static final String ID = "ch.veltavan.ivy.designer.project.convertdialogviewtojsf";

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException
  {
    ISelection iSel = HandlerUtil.getCurrentSelection(event);
    IProjectUserDialog userDialog = findJsfUserDialog(iSel);
    if (userDialog != null)
    {
      // The new file must exist before the refreshes, so they can see it.
      moveTargetJsfToUserDialog(userDialog.getViewFile());
      refreshJsfContext(userDialog);
      userDialog.refresh();
    }
    return null;
  }

  /**
   * Example: a view /P/src_hd/x/View.a.b gives the source target/src_hd/x/View.xhtml and the
   * destination /P/src_hd/x/View.xhtml, with two extensions stripped and xhtml added.
   */
  public static IPath moveTargetJsfToUserDialog(IFile iFile)
  {
    IPath targetFolder = iFile.getProject().getFolder("target").getProjectRelativePath().append(iFile.getProjectRelativePath());
    IPath targetXhtmlFile = targetFolder.removeFileExtension().removeFileExtension().addFileExtension("xhtml");
    IFile targetFile = iFile.getProject().getFile(targetXhtmlFile);
    IPath newPath = iFile.getFullPath().removeFileExtension().removeFileExtension().addFileExtension("xhtml");
    try
    {
      // The move is forced and keeps no local history. The original is deleted only after a
      // successful move; a failure in either call becomes a RuntimeException.
      targetFile.move(newPath, true, false, null);
      iFile.delete(true, null);
      return newPath;
    }
    catch (CoreException ex)
    {
      throw new RuntimeException("Could not move " + targetFile.getProjectRelativePath() + " to " + newPath, ex);
    }
  }

  /**
   * Only the first selected element is considered. The result is null unless that element resolves
   * to a dialog whose view technology id is "Form".
   */
  public static IProjectUserDialog findJsfUserDialog(ISelection selection)
  {
    IStructuredSelection iStrSel = (IStructuredSelection) selection;

    if (!(iStrSel.getFirstElement() instanceof IResource))
    {
      return null;
    }
    IResource resource = toResource((IResource) iStrSel.getFirstElement());
    if (resource == null)
    {
      return null;
    }
    IProjectUserDialog dialog = IUserDialogManager.instance().getDataModelFor(resource);
    if (dialog == null)
    {
      return null;
    }
    if ("Form".equals(dialog.getViewTechnologyId()))
    {
      return dialog;
    }
    return null;
  }

  private static void refreshJsfContext(IProjectUserDialog userDialog)
  {
    ((IProcessModelVersionInternal)userDialog.getProcessModelVersion()).processModelVersionChanged();
  }

  /**
   * A folder under src_hd is used as-is, a file under src_hd is replaced by its parent folder, and
   * any other resource gives null.
   */
  private static IResource toResource(IResource resource)
  {
    if (resource instanceof IFolder)
    {
      if (!isInSrcHdFolder(resource))
      {
        return null;
      }
      return resource;
    }
    else if (resource instanceof IFile)
    {
      IFile file = (IFile) resource;
      if (!isInSrcHdFolder(resource))
      {
        return null;
      }
      return file.getParent();
    }
    return null;
  }

  private static boolean isInSrcHdFolder(IResource resource)
  {
    // Compares the first project-relative segment, so src_hd/a/B matches but a resource in a
    // nested src_hd folder does not.
    return "src_hd".equals(resource.getProjectRelativePath().segment(0));
  }
}
