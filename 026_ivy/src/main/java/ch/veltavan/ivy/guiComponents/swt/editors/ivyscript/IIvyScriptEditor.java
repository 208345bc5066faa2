package ch.veltavan.ivy.guiComponents.swt.editors.ivyscript;

import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editormodus.IIvyScriptEditorModus;
import ch.veltavan.ivy.ui.script.model.IIvyScriptEditorModel;

import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

/**
 * Lets code outside the editor reach an Ivy Script editor's document, selection, caret, modus and
 * script model. The start/end and caret positions are ints that refer to the document returned by
 * getDocument.
 */
public interface IIvyScriptEditor
{
  /**
   * Returns the ivy script document associated with the script editor.
   * 
   * @return the ivy script document associated with the editor
   */
  IDocument getDocument();

  /**
   * Returns the selected text range.
   * 
   * @return the selected text range
   */
  Point getSelectionRange();

  /**
   * Returns the selected text
   * 
   * @return the selected text
   */
  String getSelectedText();

  /**
   * Sets the text caret to the specified position.
   * 
   * @param pos text caret position
   */
  void setCaretPosition(int pos);

  /**
   * Returns the current Ivy Script editor modus
   * 
   * @return the current Ivy Script editor modus
   */
  IIvyScriptEditorModus getIvyScriptEditorModus();

  /**
   * Returns the script model to be used by the script editor.
   * 
   * @return the script model used by the script editor
   */
  IIvyScriptEditorModel getScriptModel();

  /**
   * Select the text range with the given start and end.
   * 
   * @param startPos the start position of the selection
   * @param endPos the end position of the selection
   */
  void setSelectedRange(int startPos, int endPos);

  /**
   * Returns whether the Ivy Script editor is in macro mode, i.e. the macro is
   * being recorded.
   * 
   * @return true if the editor is in macro mode, otherwise false
   */
  boolean isMacroMode();

  /**
   * Read side of the flag set by setOpenModalDialog; the shown code defines no other meaning for
   * it.
   */
  boolean isOpenModalDialog();

  void setOpenModalDialog(boolean openModalDialog);

  /**
   * Shell of the editor, for SWT work that needs a parent window.
   */
  Shell getShell();
}
