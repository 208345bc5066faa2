/*
 * Command handler that lets the user pick a user dialog from all Ivy projects and then opens the
 * editor of that dialog's process. It does nothing when no workbench shell is active, and it
 * returns the selection result, cancelled or not, to the caller.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.search.userdialog;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SelectionResult;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.userdialog.UserDialogSelectionDialog.UserDialogContentFilter;
import ch.veltavan.ivy.project.IvyProjectUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;

public class OpenUserDialogHandler extends AbstractHandler
{
  
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException
  {
    Shell shell = EclipseUiUtil.getActiveWorkbenchShell();
    if (shell == null)
    {
      return null;
    }
    UserDialogContentFilter filterConfig = new UserDialogContentFilter();
    // Overriding dialogs are listed, while dialogs from required projects are left out.
    filterConfig.showOverridingDialogs = true;
    filterConfig.showDialogsFromRequiredProjects = false;

    SelectionResult<IUserDialog> selectionResult =
            UserDialogSelectionDialog
                    .create(shell, IvyProjectUtil.getIvyProjectManager().getIvyProjects())
                    .title("Open User Dialog")
                    .filter(filterConfig)
                    .open();

    if (selectionResult.isOk())
    {
      IUserDialog selectedDialog = selectionResult.getSelection();
      // An accepted result can still hold null, so the editor opens only for an actual dialog.
      if (selectedDialog != null)
      {
        EclipseUiUtil.openEditor(selectedDialog.getProcess());
      }
    }
    return selectionResult;
  }
}
