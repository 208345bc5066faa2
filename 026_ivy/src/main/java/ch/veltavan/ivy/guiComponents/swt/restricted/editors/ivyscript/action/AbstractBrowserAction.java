/*
 * Base for editor actions that open a selection dialog and insert the chosen value at the caret of
 * an ivyscript editor. run marks the editor as showing a modal dialog and asks the subclass for a
 * dialog. On OK it passes the selection's string form to handleDialogResult, which inserts it
 * through insertText and moves the caret after it. In macro mode outside a macro the text is
 * wrapped in <%= %>, and any prefix the user already typed before the caret is dropped. Label and
 * tooltip come from the bound workbench command's name.
 */
package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action;

import ch.veltavan.ivy.guiComponents.swt.dialogs.typeselection.ISelectionDialog;
import ch.veltavan.ivy.guiComponents.swt.editors.ivyscript.IIvyScriptEditor;
import ch.veltavan.log.Logger;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

public abstract class AbstractBrowserAction extends Action {

  private static final Logger LOGGER = Logger.getPackageLogger(AbstractBrowserAction.class);
  protected final IIvyScriptEditor editor;

  public AbstractBrowserAction(IIvyScriptEditor editor, String commandId) {
    this.editor = editor;
    setActionDefinitionId(commandId);

    // The workbench command lookup happens only when the Eclipse platform runs; otherwise text and
    // tooltip stay unset.
    if (Platform.isRunning()) {
      updateToolTipAndText();
    }
  }

  public abstract ISelectionDialog createDialog(IDocument doc, Shell parentShell);

  @Override
  public void run() {
    boolean oldValue = editor.isOpenModalDialog();
    editor.setOpenModalDialog(true);
    try {
      ISelectionDialog dialog = createDialog(editor.getDocument(), editor.getShell());
      if (dialog != null) {
        if (dialog.open() == Window.OK) {
          Optional<String> selection = Optional.ofNullable(toString(dialog.getSelection()));
          handleDialogResult(selection);
        }
      }
    } catch (Exception e) {
      LOGGER.error("Exception while running UI action", e);
    } finally {
      // Restores the previous flag rather than false, so a caller that had already set it keeps it
      // set.
      editor.setOpenModalDialog(oldValue);
    }
  }

  private static String toString(Object selection) {
    if (selection == null) {
      return null;
    }
    return selection.toString();
  }

  protected void handleDialogResult(Optional<String> selection) throws BadLocationException {
    if (selection.isEmpty()) {
      return;
    }
    Point caretPosition = editor.getSelectionRange();
    String text = insertText(selection.get(), caretPosition);
    // Example: caret at offset 10 and inserted text "tomer" (5 chars) puts the caret at 15, just
    // after the insertion.
    final int pos = caretPosition.x + text.length();
    editor.setCaretPosition(pos);
  }

  protected String insertText(String selection, Point caretPosition) throws BadLocationException {
    selection = convertToMacro(caretPosition, selection);
    String text = removeAlreadyInserted(editor.getDocument().get(), caretPosition, selection);
    // caretPosition is a selection range: x is the offset and y the length, so any selected text
    // is replaced.
    editor.getDocument().replace(caretPosition.x, caretPosition.y, text);
    return text;
  }

  /**
   * Turn the selected attribute into a macro if necessary.
   * @param selectionRange 
   * @param attribute selected attribute
   * @return an attribute that can be inserted into the document
   * @throws BadLocationException
   */
  private String convertToMacro(Point selectionRange, String attribute) throws BadLocationException {
    if (editor.isMacroMode()) {
      ITypedRegion partition = editor.getDocument().getPartition(selectionRange.x);
      String type = partition.getType();
      int partitionOffset = partition.getOffset();
      // Wraps unless the caret lies inside a macro partition past its first character; e.g. in
      // macro mode outside a macro, "in.x" becomes "<%=in.x%>".
      if (!"__ivyscript_macro".equals(type) || selectionRange.x == partitionOffset) {
        attribute = new StringBuilder("<%=") // NOSONAR do not use + for String.
        .append(attribute)
        .append("%>").toString();
      }
    }
    return attribute;
  }

  /**
   * For convenience (and consistent with the java editor behavior), this method returns
   * only the 'missing' attribute part of the dialog selection.
   */
  private static String removeAlreadyInserted(String documentText, Point caretPosition, String text) {
    String attributeAlreadyEntered = getTextBefore(caretPosition, documentText);
    // Example: document "a = in.cus" with the caret at its end yields the prefix "in.cus", so
    // selection "in.customer" inserts only "tomer". A blank prefix, e.g. right after a space,
    // removes nothing.
    if (StringUtils.isNotBlank(attributeAlreadyEntered) && text.startsWith(attributeAlreadyEntered)) {
      text = text.substring(attributeAlreadyEntered.length());
    }
    return text;
  }

  /**
   * ASCII letters, digits and underscore count as identifier characters; everything else,
   * including non-ASCII characters, is special.
   */
  private static boolean isSpecialChar(char theChar) {
    if (theChar < '0') {
      return true;
    } else if (theChar <= '9') {
      return false;
    } else if (theChar < 'A') {
      return true;
    } else if (theChar <= 'Z') {
      return false;
    } else if (theChar == '_') {
      return false;
    } else if (theChar < 'a') {
      return true;
    } else if (theChar <= 'z') {
      return false;
    } else {
      return true;
    }
  }

  private static String getTextBefore(Point caretPosition, String documentString) {
    String textBeforePos = documentString.substring(0, caretPosition.x);
    String attributeAlreadyEntered = textBeforePos;
    // Walks backwards to the first special character other than '.', so dotted paths stay part of
    // the prefix; if none is found, the whole text before the caret is kept.
    for (int i = textBeforePos.length() - 1; i >= 0; i--) {
      char c = textBeforePos.charAt(i);
      if (isSpecialChar(c)) {
        if (c == '.' ) { // method call, check before this point
          continue;
        }
        attributeAlreadyEntered = textBeforePos.substring(i + 1);
        break;
      }
    }
    return attributeAlreadyEntered;
  }

  private void updateToolTipAndText() {
    String commandName = getCommandName();
    setToolTipText(commandName);
    setText(commandName);
  }

  private String getCommandName() {
    String commandId = getActionDefinitionId();
    ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
    Command command = commandService.getCommand(commandId);
    try {
      return command.getName();
    } catch (NotDefinedException ex) {
      LOGGER.error("was not able to get command name of commandid {0}", ex, commandId);
      // The empty name leaves text and tooltip empty instead of failing the constructor.
      return "";
    }
  }

}
