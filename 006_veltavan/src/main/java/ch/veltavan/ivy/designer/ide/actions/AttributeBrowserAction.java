/*
 * Supplies the attribute browser for an IvyScript editor. PROVIDER builds the action from a shell
 * and an editor. createDialog opens a SelectAttributeDialog for the editor's project and fills it
 * with the data variables of the editor's script model. Result handling is inherited unchanged
 * from AbstractBrowserAction.
 */
package ch.veltavan.ivy.designer.ide.actions;

import ch.veltavan.ivy.designer.ui.attribute.SelectAttributeDialog;
import ch.veltavan.ivy.guiComponents.swt.dialogs.typeselection.ISelectionDialog;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.AbstractBrowserAction;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.IIvyScriptBrowserActionProvider;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.icons.IconFactory;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Shell;

public class AttributeBrowserAction extends AbstractBrowserAction
{
  /**
   * Factory handed to the script editor; the lambda receives (shell, editor) but passes them to
   * the constructor in the opposite order.
   */
  public static final IIvyScriptBrowserActionProvider PROVIDER = (shell,
          editor) -> new AttributeBrowserAction(editor, shell);

  private static final Logger LOGGER = Logger.getPackageLogger(AttributeBrowserAction.class);

  public AttributeBrowserAction(IvyScriptEditor editor, Shell shell)
  {
    super(editor, "ch.veltavan.ivy.designer.ui.command.ivyscripteditor.attribute");
    // The shell must be non-null here because its display supplies the attribute icon.
    setImageDescriptor(ImageDescriptor.createFromImage(IconFactory.get(shell.getDisplay()).getAttribute16()));
  }

  @Override
  public ISelectionDialog createDialog(IDocument document, Shell shell)
  {
    IProject project = editor.getScriptModel().getIvyProject().getProject();
    SelectAttributeDialog dialog = SelectAttributeDialog.createAttributeBrowserDialog(shell, project);
    // The dialog is created before its input is set. If reading the data variables throws, the
    // exception is only logged and the dialog is still returned without input.
    dialog.create();
    try
    {
      List<IVariable> dataVars = editor.getScriptModel().getDataVariableProvider().getVariables();
      dialog.setInput(dataVars);
    }
    catch (Exception ex)
    {
      LOGGER.error(ex);
    }
    return dialog;
  }
}
