/*
 * Action bound to the rename command id that edits the editor's text in an IvyScriptInputDialog
 * and writes the dialog's value back. The editor's open-modal-dialog flag is set before the dialog
 * opens and cleared after the text is set, so a second run while it is set does nothing. For
 * single-line editors, line breaks are removed from the result.
 */
package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action;

import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editorstyle.IIvyScriptEditorStyle;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.uidialog.IvyScriptInputDialog;

import org.eclipse.jface.action.Action;

public class OpenEditorInDialogAction extends Action {

  private IvyScriptEditor baseEditor;

  public OpenEditorInDialogAction(IvyScriptEditor baseEditor) {
    this.baseEditor = baseEditor;
    setText("Open Editor in Dialog");
    setActionDefinitionId("org.eclipse.ui.edit.rename");
  }

  private void createAndOpenF2Dialog() {
    // Re-entry guard: a dialog is already open for this editor.
    if (baseEditor.isOpenModalDialog()) {
      return;
    }
    baseEditor.setOpenModalDialog(true);
    IvyScriptInputDialog dialog = new IvyScriptInputDialog(baseEditor);
    dialog.open();
    String text = dialog.getValue();
    text = this.removeNewLineIfSingleLineStyle(text);
    baseEditor.setText(text);
    baseEditor.setOpenModalDialog(false);

  }

  private String removeNewLineIfSingleLineStyle(String text) {
    if (baseEditor.getEditorStyle().equals(IIvyScriptEditorStyle.SINGLELINE_STYLE)) {
      // Newlines become spaces and carriage returns are dropped, so "a\r\nb" becomes "a\r b" and
      // then "a b".
      text = text.replaceAll("\n", " ");
      text = text.replaceAll("\r", "");
    }
    return text;
  }

  @Override
  public void run() {
    createAndOpenF2Dialog();
  }

}
