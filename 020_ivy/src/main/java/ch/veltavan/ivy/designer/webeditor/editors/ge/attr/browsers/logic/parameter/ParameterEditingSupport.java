/*
 * JFace editing support for the parameter value column, built around one cell editor that every
 * row shares. getCellEditor and getValue record the row being edited in fTempParamElement, and
 * getValue also saves its original value in fTempParamValue. The listener writes each valid
 * keystroke straight into that element, restores the saved value on cancel, and leaves the final
 * commit to setValue. Return and Shift+Return move editing to the next or previous row. Every
 * change revalidates the section and refreshes the detail label of a LogicSelector parent.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.parameter;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.LogicSelector;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.startmethod.StartMethodBrowser;

import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.w3c.dom.Element;

/**
 * Add value validation and custom editor support for {@link ParametersSection}
 * Use {@link CellEditor} in {@link TableViewer}.
 */
public class ParameterEditingSupport extends EditingSupport
{
  private final TableViewer fTableViewer;
  private final ParametersSection fParameterSection;
  private ParameterElement fTempParamElement;
  private String fTempParamValue = "";
  private ParamDataDialogCellEditor fCellEditor;

  /**
   * Creates a new {@link ParameterEditingSupport} object.
   * @param viewer
   * @param parametersSection
   * @param element
   */
  public ParameterEditingSupport(TableViewer viewer, ParametersSection parametersSection, Element element)
  {
    super(viewer);
    fTableViewer = viewer;
    fParameterSection = parametersSection;
    
    // Start-method browsers get the plain editor; any other browser gets the filtered variant,
    // which passes dialog results through BindingUtil.getExpressionContent.
    if (fParameterSection.getLogicBrowser() instanceof StartMethodBrowser)
    {
      fCellEditor = new ParamDataDialogCellEditor(viewer.getTable(), element);
    }
    else
    {
      fCellEditor = new FilteredELParamDataDialogCellEditor(viewer.getTable(), element);
    }
    fCellEditor.getControl().addTraverseListener(event -> {
      if (event.detail == SWT.TRAVERSE_RETURN)
      {
        handleEventKeys(event);
      }
      // Setting doit to false cancels the traversal, so Return and Escape do not move focus out of
      // the text or act on the surrounding dialog.
      if (event.detail == SWT.TRAVERSE_ESCAPE || event.detail == SWT.TRAVERSE_RETURN)
      {
        event.doit = false;
      }
    });
    // One listener for the shared editor; it writes into the row that getCellEditor remembers.
    fCellEditor.addListener(new ICellEditorListener()
    {

      public void editorValueChanged(boolean oldValid, boolean newValid)
      {
        // Only valid text reaches the element, but validation and the label refresh run in both
        // cases so the OK button tracks the current state.
        if(newValid)
        {
          fTempParamElement.setValue(fCellEditor.getTextControl().getText());
          fTableViewer.update(fTempParamElement, null);
        }
        fParameterSection.validateParameters();
        updateContentToContainer();
      }

      public void cancelEditor()
      {
        // Puts back the value getValue saved before editing began, which undoes the live writes
        // made by editorValueChanged.
        fTempParamElement.setValue(fTempParamValue);
        fTableViewer.update(fTempParamElement, null);
        updateContentToContainer();
      }

      // Empty because JFace calls setValue when the editor value is applied, and setValue does the
      // commit.
      public void applyEditorValue()
      {
      }
    });
    fTableViewer.addDoubleClickListener(event -> {
      ISelection selection = event.getSelection();
      if (!selection.isEmpty() && selection instanceof IStructuredSelection)
      {
        // Column index 1 is the value column that ParametersSection creates.
        fTableViewer.editElement(((IStructuredSelection) selection).getFirstElement(), 1);
      }
    });
  }

  private void handleEventKeys(KeyEvent event)
  {
    if ((event.keyCode == SWT.CR) || (event.keyCode == SWT.KEYPAD_CR))
    {
      // The modifier state must be exactly Shift to move up; Ctrl+Shift+Return, for example, moves
      // down.
      if (event.stateMask == SWT.MOD2)
      {
        this.enterToEditableRow(-1);
      }
      else
      {
        this.enterToEditableRow(1);
      }
    }
  }

  private int getCurrentRowIndex()
  {
    IStructuredSelection currentSelection = (IStructuredSelection) fTableViewer.getSelection();
    Object firstElement = currentSelection.getFirstElement();
    // Returns -1 when nothing is selected or the selection is not in the input list, so the next
    // step down starts editing at row 0.
    return fParameterSection.getInput().indexOf(firstElement);
  }

  private void enterToEditableRow(int direction)
  {
    int currentRowIndex = getCurrentRowIndex();
    int nextRowIndex = currentRowIndex + direction;
    List<ParameterElement> parameterElements = fParameterSection.getInput();
    // With 3 rows, Return on row 2 gives 3, which is out of range, so editing is committed;
    // Shift+Return on row 0 gives -1 and wraps to row 2.
    if (nextRowIndex >= 0 && nextRowIndex < parameterElements.size())
    {
      fTableViewer.editElement(parameterElements.get(nextRowIndex), 1);
    }
    else if (direction == -1 && nextRowIndex < 0)
    {
      fTableViewer.editElement(parameterElements.get(parameterElements.size() - 1), 1);
    }
    else
    {
      fCellEditor.commitEditing();
    }
  }

  protected boolean canEdit(Object element)
  {
    if (element != null)
    {
      // Any non-null row is editable; no per-parameter rule applies.
      return true;
    }
    return false;
  }

  protected CellEditor getCellEditor(Object element)
  {
    // Records the row for the shared listener; the cast assumes rows are ParameterElement
    // instances.
    fTempParamElement = (ParameterElement) element;
    return fCellEditor;
  }

  protected Object getValue(Object element)
  {
    if (element instanceof ParameterElement)
    {
      fTempParamElement = (ParameterElement) element;
      // Saved so that cancelEditor can restore it.
      fTempParamValue = fTempParamElement.getValue();
      return fTempParamValue;
    }
    return null;
  }

  protected void setValue(Object element, Object value)
  {
    if (element instanceof ParameterElement)
    {
      (((ParameterElement) element)).setValue(value.toString());
      fTableViewer.update(element, null);
      fParameterSection.validateParameters();
    }
    // Cleared after every commit, including one for a non-parameter element, so a stale original
    // cannot be restored later.
    fTempParamValue = "";
    updateContentToContainer();
  }

  private void updateContentToContainer()
  {
    if (fParameterSection.getParent() instanceof LogicSelector)
    {
      ((LogicSelector) fParameterSection.getParent()).updateDetailLabel();
    }
  }
}
