/*
 * Resolves user dialogs for the web editor. One method resolves from the file open in the active
 * editor, and the other from the view file of an ivy component referenced by a page element. Both
 * go through the dialog navigation lookup and report the absence of a dialog as false or null.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.helper;

import ch.veltavan.ivy.designer.webeditor.helpers.ResourcesHelper;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.util.UserDialogNavigationUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Element;

public final class UserDialogUtil
{
  public static boolean isInAnUserDialog()
  {
    // Goes by the input of the currently active editor, so the answer changes with editor focus.
    // Inputs that are not files give false.
    IEditorInput editorInput = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor().getEditorInput();
    if (editorInput instanceof IFileEditorInput)
    {
      IFileEditorInput fileEditorInput = (IFileEditorInput) editorInput;
      IUserDialog userDialog = UserDialogNavigationUtil.getUserDialog(fileEditorInput.getFile());
      if (userDialog != null)
      {
        return true;
      }
    }

    return false;
  }

  public static IUserDialog getIvyComponentUserDialog(Element element)
  {
    // A null view file, meaning the element resolves to no component view, gives null without
    // consulting the dialog lookup.
    IFile componentViewFile = ResourcesHelper.getViewFileOfIvyComponent(element);
    if (componentViewFile == null)
    {
      return null;
    }
    return UserDialogNavigationUtil.getUserDialog(componentViewFile);
  }
}
