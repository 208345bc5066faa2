/*
 * Text field that serves as both the editor and the renderer of a table cell. Editing uses the
 * field itself. Rendering delegates to a default renderer that is given the field's mandatory
 * flag, validation message and data type.
 */
package ch.veltavan.ivy.richdialog.widgets.components.customrenderers;

import ch.veltavan.ivy.richdialog.widgets.components.RTextField;
import ch.veltavan.ivy.richdialog.widgets.components.renderers.DefaultIvyTableCellRenderer;

import com.solvozo.base.application.IEditorComponent;
import com.solvozo.base.application.IRendererComponent;
import com.solvozo.base.application.ULCTable;
import com.solvozo.base.application.table.ITableCellEditor;
import com.solvozo.base.application.table.ITableCellRenderer;

@IvyCellWidget
@WrapCellComponent
public class RTextFieldCellWidget extends RTextField implements ITableCellEditor, ITableCellRenderer
{
  /**
   * A single renderer instance is reused for every rendered cell.
   */
  private DefaultIvyTableCellRenderer renderer = new DefaultIvyTableCellRenderer();

  @Override
  public IEditorComponent getTableCellEditorComponent(ULCTable table, Object value, int row)
  {
    // Returns the same field for every row; the value argument is not applied here.
    return this;
  }

  @Override
  public IRendererComponent getTableCellRendererComponent(ULCTable table, Object value, boolean isSelected,
      boolean hasFocus, int row)
  {
    // These are copied on every call, so later changes to the field show up the next time a cell
    // is drawn.
    renderer.setMandatory(isMandatory());
    renderer.setValidationErrorMessage(getValidationErrorMessage());
    renderer.setDataType(getDataType());
    return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row);
  }

}
