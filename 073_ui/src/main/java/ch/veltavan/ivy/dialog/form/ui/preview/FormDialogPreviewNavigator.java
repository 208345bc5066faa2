/*
 * Jumps from a dialog preview into the form editor for dialogs whose view technology is "Form". It
 * opens the dialog's view file with the form editor's id, then waits for the editor's client on a
 * background task before selecting the element named by the preview id.
 */
package ch.veltavan.ivy.dialog.form.ui.preview;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.form.ui.FormEditor;
import ch.veltavan.ivy.dialog.preview.navigate.spi.DialogPreviewIdUtil;
import ch.veltavan.ivy.dialog.preview.navigate.spi.DialogPreviewNavigator;
import ch.veltavan.util.IvyRuntimeException;

import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class FormDialogPreviewNavigator implements DialogPreviewNavigator {

  @Override
  public boolean canHandle(IUserDialog userDialog) {
    return "Form".equals(userDialog.getViewTechnologyId());
  }

  @Override
  public void navigate(IUserDialog userDialog, String id) {
    var file= userDialog.getViewFile();
    var elementId = formId(id);
    SwtRunnable.execAsync(() -> {
      try {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        var editor = IDE.openEditor(window.getActivePage(), file, FormEditor.FROM_EDITOR_ID);
        if (editor instanceof FormEditor formEditor) {
          // Waiting runs on the common pool rather than inside the UI runnable, so opening the
          // editor is not held up while the web client connects.
          CompletableFuture.runAsync(() -> {
            formEditor.waitUntilReady();
            formEditor.selectElement(elementId);
          });
        }
      } catch (PartInitException ex) {
        throw new IvyRuntimeException(ex);
      }
    });
  }

  /**
   * Takes the text between "form:" and the next colon, then cleans it. For example,
   * "form:name:rest" gives "name" before cleaning. An id without "form:" yields an empty string,
   * because substringAfter returns empty when the separator is missing.
   */
  private String formId(String id) {
    id = StringUtils.substringAfter(id, "form:");
    id = StringUtils.substringBefore(id, ":");
    return DialogPreviewIdUtil.cleanFormId(id);
  }
}
