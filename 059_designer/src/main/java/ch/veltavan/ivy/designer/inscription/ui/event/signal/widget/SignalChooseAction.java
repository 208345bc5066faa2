/*
 * Provides an IvyScript editor toolbar action that opens a signal code search dialog, with macros
 * allowed, for the editor's project and writes the chosen code into the editor. The nested
 * Provider is what editors are configured with, and it creates one action for a given shell and
 * editor. The result replaces the entire document and the caret is moved to its end.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.signal.widget;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.guiComponents.swt.dialogs.signal.SignalCodeSearchDialog;
import ch.veltavan.ivy.guiComponents.swt.dialogs.typeselection.ISelectionDialog;
import ch.veltavan.ivy.guiComponents.swt.editors.ivyscript.IIvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.AbstractBrowserAction;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.IIvyScriptBrowserActionProvider;
import ch.veltavan.swt.icons.IconFactory;

import java.util.Optional;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public class SignalChooseAction extends AbstractBrowserAction
{
  public SignalChooseAction(IIvyScriptEditor editor, Shell shell)
  {
    super(editor, "ch.veltavan.ivy.designer.ui.command.signal.browser");
    // Without a shell there is no display to load the icon from, so the action is created without
    // an image.
    if (shell != null)
    {
      setImageDescriptor(ImageDescriptor.createFromImage((Image) IconFactory.get(shell.getDisplay()).getIvySignal(Size.SIZE_16)));
    }
  }

  public ISelectionDialog createDialog(IDocument document, Shell shell)
  {
    // The project is read from the editor's script model each time a dialog is created, so it
    // follows whatever model the editor currently holds.
    return SignalCodeSearchDialog.create(shell, editor.getScriptModel().getIvyProject())
            .withFilter(SignalCodeSearchDialog.SignalCodeSearchFilter.createWithMacros())
            .dialog();
  }
  
  protected void handleDialogResult(Optional<String> result) throws BadLocationException
  {
    // An empty Optional becomes an empty string, so the document is cleared and the caret set to
    // 0; a code of length 12 leaves the caret at 12.
    var signalCode = result.orElse("");
    editor.getDocument().set(signalCode);
    editor.setCaretPosition(signalCode.length());
  }

  public static final class Provider implements IIvyScriptBrowserActionProvider
  {
    @Override
    public IAction createAction(Shell shell, IvyScriptEditor editor)
    {
      return new SignalChooseAction(editor, shell);
    }
  }
}
