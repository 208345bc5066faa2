/*
 * Decides whether the preview command is enabled. It returns true only when the receiver is a
 * window whose active editor shows a form or .xhtml workspace file, that file maps to a user
 * dialog, and that dialog is not an Ivy component.
 */
package ch.veltavan.ivy.dialog.form.ui.preview;

import ch.veltavan.ivy.dialog.configuration.FormNameExtensions;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public class OpenPreviewCommandVisibilityTest extends PropertyTester {

  @Override
  @SuppressWarnings("restriction")
  public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
    if (!(receiver instanceof IWorkbenchWindow)) {
      return false;
    }
    IWorkbenchWindow window = (IWorkbenchWindow) receiver;
    IWorkbenchPage page = window.getActivePage();
    if (page == null || page.getActiveEditor() == null) {
      return false;
    }
    IEditorInput editorInput = page.getActiveEditor().getEditorInput();
    if (!(editorInput instanceof IFileEditorInput)) {
      return false;
    }
    IFileEditorInput fileInput = (IFileEditorInput) editorInput;
    IFile file = fileInput.getFile();
    String fileExt = file.getFileExtension();
    // The extension checks run before the dialog lookup, so other file types are rejected without
    // querying any data model.
    if (!(FormNameExtensions.isForm(file) || "xhtml".equals(fileExt))) {
      return false;
    }
    IUserDialog userDialog = OpenPreviewCommand.findUserDialog(fileInput);
    if (userDialog == null) {
      return false;
    }
    // Components get no preview, so the command stays disabled for them.
    if (userDialog.isIvyComponent()) {
      return false;
    }
    return true;
  }
}
