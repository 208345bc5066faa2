/*
 * Adds a type browser to the IvyScript editor. createDialog opens a TypeSelectionDialog for the
 * editor's Ivy project, with the current selection as the initial search. handleDialogResult
 * writes the chosen fully qualified type name back into the document. In expression mode the name
 * replaces the selection. In other modes an import line is added at the top and, unless the caret
 * sits at offset 0 of a non-empty document, the simple name is inserted through the inherited
 * handler.
 */
package ch.veltavan.ivy.designer.ide.actions;

import ch.veltavan.ivy.guiComponents.swt.dialogs.typeselection.ISelectionDialog;
import ch.veltavan.ivy.guiComponents.swt.dialogs.typeselection.TypeSelectionDialog;
import ch.veltavan.ivy.guiComponents.swt.editors.ivyscript.IIvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.AbstractBrowserAction;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.IIvyScriptBrowserActionProvider;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.swt.icons.IconFactory;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public class DatatypeBrowserAction extends AbstractBrowserAction
{
  public static final IIvyScriptBrowserActionProvider PROVIDER = (shell,
          editor) -> new DatatypeBrowserAction(editor, shell);

  public DatatypeBrowserAction(IIvyScriptEditor editor, Shell shell)
  {
    super(editor, "ch.veltavan.ivy.designer.ui.command.ivyscripteditor.datatype");
    // A null shell is allowed; the action then simply has no icon.
    if(shell != null)
    {
      setImageDescriptor(ImageDescriptor.createFromImage(IconFactory.get(shell.getDisplay()).getClass16()));
    }
  }

  @Override
  public ISelectionDialog createDialog(IDocument document, Shell shell)
  {
    IIvyProject ivyProject = editor.getScriptModel().getIvyProject();
    // Without a project there is nothing to search, so no dialog is built.
    if (ivyProject == null)
    {
      return null;// browse failed
    }
    String selectedText = editor.getSelectedText();
    return TypeSelectionDialog.create(shell, ivyProject)
            .initialSearch(selectedText)
            .createDialog();
  }
     
  @Override
  public void handleDialogResult(Optional<String> selection) throws BadLocationException
  {
    if (selection.isEmpty())
    {
      return; // cancel button pressed
    }
    String typeName = selection.get();
    IDocument document = editor.getDocument();
    if (editor.getIvyScriptEditorModus().isExpression())
    {
      Point caretPoint = editor.getSelectionRange();
      // The selection Point holds the offset in x and the length in y, so the selected text is
      // replaced. For example, a selection (10,3) with java.util.List puts the caret at 10+14=24.
      document.replace(caretPoint.x, caretPoint.y, typeName);
      editor.setCaretPosition(caretPoint.x + typeName.length());
    }
    else 
    {
      boolean caretIsAtBeginningAndNotEmpty = document.getLength() > 0 && editor.getSelectionRange().equals(new Point(0,0));
      // do not replace qualifier when caret is at beginning of a non-empty document
      if (!caretIsAtBeginningAndNotEmpty) 
      {
        // For example, java.util.List becomes List. A name without a dot yields an empty string.
        String simpleName = StringUtils.substringAfterLast(typeName,".");
        super.handleDialogResult(Optional.of(simpleName));
      }
      // This runs after the simple-name insertion, so that insertion still uses the unshifted
      // selection offsets. The import goes in at offset 0 even when the simple name was skipped.
      document.replace(0,0, "import "+typeName+";\n");
    }
  }

}
