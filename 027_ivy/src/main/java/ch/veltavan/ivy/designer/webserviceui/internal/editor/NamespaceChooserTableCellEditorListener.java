/*
 * Listener on the namespace table's editable column that turns an entered value into a derived
 * name and writes it into column 2 of the selected row. The value is mapped through the supplied
 * function and then reversed by NamespaceChooserUtil unless the inverse checkbox is checked.
 * setTableViewer must be called before any edit is applied. setControlledButton is optional and
 * lets the result enable or disable a button.
 */
package ch.veltavan.ivy.designer.webserviceui.internal.editor;

import java.util.List;
import java.util.function.Function;

import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Button;

public class NamespaceChooserTableCellEditorListener implements ICellEditorListener
{

  /**
   * The viewer's input is expected to be a List of String arrays, one per row, each holding at
   * least three entries.
   */
  private TableViewer fTableViewer;
  private final Button fInverseNamespaceChkBox;
  private Button fControlledButton = null;
  private final Function<String, String> wsdlNamespaceToPackageName;

  public NamespaceChooserTableCellEditorListener(Function<String, String> wsdlNamespaceToPackageName, Button inverseNamespaceChkBox)
  {
    this.wsdlNamespaceToPackageName = wsdlNamespaceToPackageName;
    this.fInverseNamespaceChkBox = inverseNamespaceChkBox;
  }

  public void setTableViewer(TableViewer tableViewer)
  {
    this.fTableViewer = tableViewer;
  }

  @Override
  public void applyEditorValue()
  {
    String newValue = fTableViewer.getCellEditors()[1].getValue().toString();
    // A null result from the function becomes "" so that the inversion and the length check do not
    // fail.
    newValue = wsdlNamespaceToPackageName.apply(newValue);
    if (newValue == null) 
    {
      newValue = "";
    }
    if (!fInverseNamespaceChkBox.getSelection())
    {
      // With the checkbox unchecked, for example "a.b.c" is stored as "c.b.a".
      newValue = NamespaceChooserUtil.invertNamespace(newValue);
    }
    List<String[]> listData = (List<String[]>) fTableViewer.getInput();
    int selectionIndex = fTableViewer.getTable().getSelectionIndex();
    if (selectionIndex != -1)
    {
      // The row array is changed in place, so other holders of the same array see the new value.
      String[] modifElement = listData.get(selectionIndex);
      modifElement[2] = newValue;
      listData.set(selectionIndex, modifElement);
    }
    if (this.fControlledButton != null)
    {
      // Enabled only when the derived name is not empty.
      this.fControlledButton.setEnabled(newValue != null && newValue.length() > 0);
    }
  }

  @Override
  public void cancelEditor()
  {
  }

  @Override
  public void editorValueChanged(boolean oldValidState, boolean newValidState)
  {
  }

  public void setControlledButton(Button controlledButton)
  {
    this.fControlledButton = controlledButton;
  }

}
