/*
 * Three-column string table for choosing namespaces, in which only the second column can be
 * edited. Edits in that column are reported to an external ICellEditorListener, which fills in the
 * third column. setTableCellEditorListener must be called before the superclass builds the cell
 * editors, because provideCellEditorSettings attaches the listener that is stored at that moment.
 * The cell modifier forwards reads and writes to the inherited one but refuses edits outside
 * column 1.
 */
package ch.veltavan.ivy.designer.webserviceui.internal.editor;

import ch.veltavan.ivy.guiComponents.swt.editors.IPageParent;
import ch.veltavan.ivy.guiComponents.swt.editors.StringTableEditor;
import ch.veltavan.swt.editors.EnhancedTextEditor;
import ch.veltavan.swt.editors.FastTextCellEditor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class NamespaceChooserTable extends StringTableEditor
{

  private ICellEditorListener fTableCellEditorListener;

  public NamespaceChooserTable(IPageParent formPart)
  {
    super(formPart, SWT.NONE, false);
  }

  public void setTableCellEditorListener(ICellEditorListener controllerTableEditor)
  {
    this.fTableCellEditorListener = controllerTableEditor;
  }

  @Override
  protected void provideColumnProperties(Table table, TableViewer tableViewerRef)
  {
    super.provideColumnProperties(table, tableViewerRef);
    // Every column gets the same 300-pixel width, replacing whatever width the superclass set.
    for (TableColumn tblColumn : table.getColumns())
    {
      tblColumn.setWidth(300);
    }
  }

  @Override
  protected CellEditor[] provideCellEditorSettings()
  {
    // Indexes 0 to 2 are filled, so at least three column titles are required. Any extra slots
    // stay null.
    CellEditor[] cellEditors = new CellEditor[this.fTitlesOfTableColumns.length];
    EnhancedTextEditor enhancedTextEditor = new EnhancedTextEditor(this.fTableViewer.getTable());
    // Column 0 shows its value but cannot be typed into.
    enhancedTextEditor.setReadOnly(true);
    cellEditors[0] = enhancedTextEditor;
    cellEditors[1] = new FastTextCellEditor(this.fTableViewer.getTable());
    cellEditors[1].addListener(this.fTableCellEditorListener);
    cellEditors[2] = new EnhancedTextEditor(this.fTableViewer.getTable());
    return cellEditors;
  }

  @Override
  protected ICellModifier provideCellModifiers()
  {
    final ICellModifier inheritedCellModifier = super.provideCellModifiers();
    return new ICellModifier()
    {

      @Override
      public boolean canModify(Object element, String property)
      {
        // Only the second column's property can be edited, so the editors for columns 0 and 2
        // never open through this modifier.
        return fTitlesOfTableColumns[1].equals(property);
      }

      @Override
      public Object getValue(Object element, String property)
      {
        return inheritedCellModifier.getValue(element, property);
      }

      @Override
      public void modify(Object element, String property, Object value)
      {
        inheritedCellModifier.modify(element, property, value);
      }
    };
  }
}
