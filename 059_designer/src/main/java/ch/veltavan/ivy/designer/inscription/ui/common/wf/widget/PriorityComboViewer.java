/*
 * A priority combo viewer that, when a scriptable value is selected, first stores it as an
 * IvyScriptExpression in the last slot of its list input. It then mirrors the text into an
 * optional script editor and selects the value as usual.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.wf.widget;

import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;

public class PriorityComboViewer extends ComboViewer
{
  private IvyScriptEditor editor;

  public PriorityComboViewer(Composite parent, int style, IvyScriptEditor editor)
  {
    super(parent, style);
    this.editor = editor;
  }

  @Override
  public void setSelection(ISelection selection, boolean reveal)
  {
    // Expects a StructuredSelection with a non-null first element; isScriptable checks that
    // element's string form.
    var structuredSelection = (StructuredSelection) selection;
    var isScriptable = PriorityComposite.isScriptable(structuredSelection.getFirstElement().toString());
    if(isScriptable)
    {
      var priorityComboViewerInput = getInput();
      // Only an ArrayList input is updated; any other input type goes straight to the normal
      // selection.
      if(priorityComboViewerInput instanceof ArrayList)
      {
        var inputList = (ArrayList<Object>) priorityComboViewerInput;
        // The last entry is the slot for the scripted value: selecting a scriptable text replaces
        // that entry with an IvyScriptExpression of the same text, and setInput refreshes the
        // combo.
        inputList.set(inputList.size()-1, new IvyScriptExpression(structuredSelection.getFirstElement().toString()));
        setInput(inputList);

        if(editor != null)
        {
          editor.setText(structuredSelection.getFirstElement().toString());
        }
      }
    }
    // Runs in every case, after any input update, so that the new entry can be selected.
    super.setSelection(selection, reveal);
  }
}
