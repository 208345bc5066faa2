/*
 * Adds a CMS button to the IvyScript editor that opens a content browser dialog and writes the
 * chosen content object over the editor's selected range. The object is first converted to an
 * expression by the editor's current mode. The editor's modal-dialog flag is set for the whole run
 * and restored afterwards. PROVIDER builds an instance for a given shell and editor.
 */
package ch.veltavan.ivy.designer.cm.ui.restricted;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.designer.cm.ui.editor.ContentEditorDialog;
import ch.veltavan.ivy.guiComponents.swt.dialogs.typeselection.ISelectionDialog;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.AbstractBrowserAction;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.IIvyScriptBrowserActionProvider;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editormodus.IIvyScriptEditorModus;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public class ContentBrowserAction extends AbstractBrowserAction
{
  public static final IIvyScriptBrowserActionProvider PROVIDER = (shell, editor) -> new ContentBrowserAction(editor, shell);
  private static final Logger LOGGER = Logger.getPackageLogger(ContentBrowserAction.class);
  
  private final IvyScriptEditor scriptEditor;
  private final Shell shell;

  /**
   * Browser action for setting content object expressions in the ivy-script-editor.
   * 
   * @param editor Editor.
   * @param shell Shell used as parent of the content browser dialog.
   */
  public ContentBrowserAction(IvyScriptEditor editor, Shell shell)
  {
    super(editor, "ch.veltavan.ivy.designer.ui.command.ivyscripteditor.content");
    scriptEditor = editor;
    this.shell = shell;
    setImageDescriptor(ImageDescriptor.createFromImage((Image) IconFactory.get(shell.getDisplay()).getCms16()));
  }

  @Override
  public void run()
  {  
    final Document document = scriptEditor.getDocument();

    IIvyProject ivyProject = scriptEditor.getIvyProject();
    // The previous flag value is kept so the finally block restores it, even on the early return
    // for a missing project or on an exception.
    boolean oldValue = scriptEditor.isOpenModalDialog();
    scriptEditor.setOpenModalDialog(true);
    try
    {
      if (ivyProject == null)
      {
        return;
      }
      ContentObject contentObject = ContentEditorDialog.browseSWT(shell,
              ivyProject.getContentManagementSystem(), null);
      // Nothing is written when the dialog yields no object or the editor has no document.
      if (contentObject != null && document != null)
      {
        String textValue = convertToExpression(new IIvyScriptEditorModus.SelectedContentObject(contentObject));

        try
        {
          Point range = scriptEditor.getSelectionRange();
          // x is used as the start offset and y as the length, so the selection is replaced; with
          // a length of 0 the text is inserted at x.
          document.replace(range.x, range.y, textValue);
        }
        catch (BadLocationException e)
        {
          // A range outside the document is logged and not rethrown.
          LOGGER.error(e);
        }
      }
    }
    finally
    {
      scriptEditor.setOpenModalDialog(oldValue);
    }
  }

  @Override
  public ISelectionDialog createDialog(final IDocument document, final Shell shell)
  {
    // No selection dialog is supplied because run opens the content browser itself.
    return null;
  }
  
  private String convertToExpression(IIvyScriptEditorModus.SelectedContentObject selected)
  {
    // The resulting expression text depends on the mode the editor is currently in.
    return scriptEditor.getIvyScriptEditorModus().convertToExpression(selected);
  }
}
