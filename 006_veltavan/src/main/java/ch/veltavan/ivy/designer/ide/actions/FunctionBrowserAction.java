/*
 * Adds a function browser to the IvyScript editor. createDialog builds a FunctionBrowserDialog
 * from three sources: the script model's environment variables, the project's IvyScript class
 * repository and the engine's function repository. handleDialogResult inserts the chosen text at
 * the current selection through the inherited insertText. calculateCaretPos then reads the
 * selection range again. It either selects the parameter list so it can be typed over, or moves
 * the caret behind the inserted text.
 */
package ch.veltavan.ivy.designer.ide.actions;

import ch.veltavan.ivy.guiComponents.swt.dialogs.typeselection.ISelectionDialog;
import ch.veltavan.ivy.guiComponents.swt.editors.functionbrowser.FunctionBrowserDialog;
import ch.veltavan.ivy.guiComponents.swt.editors.ivyscript.IIvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.AbstractBrowserAction;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.IIvyScriptBrowserActionProvider;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.ui.script.model.IIvyScriptEditorModel;
import ch.veltavan.swt.icons.IconFactory;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public class FunctionBrowserAction extends AbstractBrowserAction
{
  public static final IIvyScriptBrowserActionProvider PROVIDER = (shell,
          editor) -> new FunctionBrowserAction(editor, shell);

  public FunctionBrowserAction(IIvyScriptEditor editor, Shell shell)
  {
    super(editor, "ch.veltavan.ivy.designer.ui.command.ivyscripteditor.function");
    if (shell != null)
    {
      setImageDescriptor(ImageDescriptor.createFromImage(IconFactory.get(shell.getDisplay()).getFunction16()));
    }
  }
  
  @Override
  public ISelectionDialog createDialog(IDocument document, Shell shell)
  {
    IIvyScriptEditorModel scriptModel = editor.getScriptModel();

    IIvyProject ivyProject = scriptModel.getIvyProject();
    // A script model without a project still gets a dialog; the class repository argument is then
    // null.
    FunctionBrowserDialog dialog = FunctionBrowserDialog.create(shell,
                                                                scriptModel.getEnvironmentVariableProvider(),
                                                                ivyProject == null
                                                                        ? null
                                                                        : ivyProject.getIvyScriptClassRepository(),
                                                                scriptModel.getEngine().getFunctionRepository());
    return dialog;
  }
  
  @Override
  public void handleDialogResult(Optional<String> selection) throws BadLocationException
  {
    if (selection.isEmpty())
    {
      return; // cancel button pressed
    }
    // calculateCaretPos measures the string returned by insertText, not the raw selection.
    String function = insertText(selection.get(), editor.getSelectionRange());
    calculateCaretPos(function);
  }

  private void calculateCaretPos(String selection)
  {
    Point caretPosition = editor.getSelectionRange();
    String parameters = StringUtils.substringBetween(selection, "(", ")");
    // substringBetween gives null when either parenthesis is missing. In that case, and when the
    // parameters are blank, the caret just moves past the inserted text.
    if (StringUtils.isNotBlank(parameters))
    {
      // select the parameter list so it can be overwritten
      int pos = caretPosition.x + selection.length() - parameters.length() - 1;
      editor.setSelectedRange(pos, parameters.length());
    }
    else 
    {
      int pos = caretPosition.x + selection.length();
      editor.setCaretPosition(pos);
    }
  }
}
