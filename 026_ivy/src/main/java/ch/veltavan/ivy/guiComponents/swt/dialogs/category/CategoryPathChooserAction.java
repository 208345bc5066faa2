/*
 * Editor action that opens the category search dialog for the editor's project, preset to one
 * usage type, and writes the chosen path into the script editor.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.category;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.guiComponents.swt.dialogs.typeselection.ISelectionDialog;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.AbstractBrowserAction;
import ch.veltavan.swt.icons.IconFactory;

import java.util.Optional;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public class CategoryPathChooserAction extends AbstractBrowserAction
{

  private UsageType usageType;

  public CategoryPathChooserAction(IvyScriptEditor editor, Shell shell, UsageType usageType)
  {
    // The string is the command id handed to AbstractBrowserAction.
    super(editor, "ch.veltavan.ivy.designer.ui.command.ivyscripteditor.category");
    this.usageType = usageType;
    setImageDescriptor(ImageDescriptor.createFromImage((Image) IconFactory.get(shell.getDisplay()).getCategory(Size.SIZE_16)));
  }

  @Override
  public ISelectionDialog createDialog(IDocument document, Shell shell)
  {
    // Uses the builder's create() rather than open(), so the dialog is returned unopened.
    CategorySearchDialog dialog = CategorySearchDialog
            .create(shell, editor.getScriptModel().getIvyProject())
            .withInitialSearch(usageType)
            .create();
    return dialog;
  }

  @Override
  protected void handleDialogResult(Optional<String> selection)
  {
    if (selection.isPresent())
    {
      // Replaces the whole document text with the selection. Nothing changes when the selection is
      // empty.
      editor.getDocument().set(selection.get());
    }
  }
}
