/*
 * An editor browser action that opens the SQL operator dialog and writes the picked operator into
 * the IvyScript editor's document. PROVIDER builds one action per shell and editor. createDialog
 * makes a new dialog with the default operators on each call, and insertText puts the chosen
 * string at the caret.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.database.action;

import ch.veltavan.ivy.guiComponents.swt.dialogs.typeselection.ISelectionDialog;
import ch.veltavan.ivy.guiComponents.swt.editors.ivyscript.IIvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.AbstractBrowserAction;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.IIvyScriptBrowserActionProvider;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public class SqlOperationAction extends AbstractBrowserAction
{
  public static final IIvyScriptBrowserActionProvider PROVIDER =
          (Shell shell, IvyScriptEditor editor) -> new SqlOperationAction(editor, shell);
            
  public SqlOperationAction(IIvyScriptEditor editor, Shell shell)
  {
    super(editor, "ch.veltavan.ivy.designer.ui.command.sql.ops.browser");
    // Without a shell the action gets no icon, because the icon factory is looked up by the
    // shell's display.
    if (shell != null)
    {
      setImageDescriptor(ImageDescriptor.createFromImage(IconFactory.get(shell.getDisplay()).getOperator16()));
    }
  }

  @Override
  public ISelectionDialog createDialog(IDocument document, Shell shell)
  {
    return SqlOperationDialog.defaultOps(shell);
  }

  @Override
  protected String insertText(String selection, Point caret) throws BadLocationException
  {
    // IDocument.replace takes offset, length and text, so caret.x is the offset and caret.y the
    // length of text that gets overwritten.
    editor.getDocument().replace(caret.x, caret.y, selection);
    return selection;
  }
}
