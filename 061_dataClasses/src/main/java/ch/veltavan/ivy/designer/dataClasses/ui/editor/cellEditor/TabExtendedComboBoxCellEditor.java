/*
 * A read-only combo box cell editor where Tab and Shift+Tab move to the neighbouring table cell
 * through the data class editor's navigator instead of leaving the combo.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.cellEditor;

import ch.veltavan.ivy.designer.dataClasses.ui.editor.DataClassEditorControl;
import ch.veltavan.swt.editors.TraverseKeyListener.TableCellNavigator.Direction;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class TabExtendedComboBoxCellEditor extends ComboBoxCellEditor
{
  private DataClassEditorControl editorControl;
  
  public TabExtendedComboBoxCellEditor(Composite parent, String [] items, DataClassEditorControl editorControl)
  {
    super(parent, items, SWT.READ_ONLY);
    this.editorControl = editorControl;
  }
  
  @Override
  protected Control createControl(Composite parent)
  {
    Control comboBox = super.createControl(parent);
    comboBox.addTraverseListener(new TraverseListener()
    {
      @Override
      public void keyTraversed(TraverseEvent e)
      {
        // A null character also counts, covering traversal events without a typed Tab; Shift+Tab
        // arrives as TRAVERSE_TAB_PREVIOUS, and anything else moves forward.
        if ('\t' == e.character || e.character == SWT.NULL)
        {
          Direction direction = e.detail == SWT.TRAVERSE_TAB_PREVIOUS ? Direction.PREVIOUS : Direction.NEXT;
          editorControl.navigator.moveToCell(direction);     
          // Stops SWT from also moving the focus itself.
          e.doit = false;
        }
      }
    });
    return comboBox;
  }
  
  @Override
  protected int getDoubleClickTimeout()
  {
    // Reports no double-click interval for this editor instead of the display's setting.
    return 0;
  }
}
