/*
 * Serves a check box as both renderer and editor for a boolean table column, returning itself from
 * both table callbacks and remembering the table. A wrapped copy made through copyAttributes
 * registers the original widget as its action listener. A click on the copy therefore reaches the
 * original's actionPerformed, which takes in the copy's view row, column and selection and
 * re-fires the event with the original as source. Listeners then call getRow and getColumn on the
 * original to get model indices.
 */
package ch.veltavan.ivy.richdialog.widgets.components.customrenderers;

import ch.veltavan.ivy.richdialog.widgets.components.RCheckBox;
import ch.veltavan.ivy.ulc.client.UIYBooleanCellWidget;

import com.solvozo.base.application.IEditorComponent;
import com.solvozo.base.application.IRendererComponent;
import com.solvozo.base.application.ULCTable;
import com.solvozo.base.application.event.ActionEvent;
import com.solvozo.base.application.event.IActionListener;
import com.solvozo.base.application.table.ITableCellEditor;
import com.solvozo.base.application.table.ITableCellRenderer;
import com.solvozo.base.server.ICellComponent;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@IvyCellWidget
@WrapCellComponent
public class RBooleanCellWidget extends RCheckBox implements ITableCellRenderer, ITableCellEditor, IActionListener {

  /**
   * Table last passed to a renderer or editor call; getRow and getColumn need it to be set before
   * they can convert indices.
   */
  private ULCTable table;
  /**
   * These are view indices, not model indices. Both stay 0 until updateRow, updateColumn or an
   * action event sets them.
   */
  private int row;
  private int column;

  public RBooleanCellWidget() {
    setHorizontalAlignment(0);
  }

  @Override
  public IRendererComponent getTableCellRendererComponent(ULCTable table, Object value, boolean isSelected, boolean hasFocus, int row) {
    this.table = table;
    return this;
  }

  @Override
  public IEditorComponent getTableCellEditorComponent(ULCTable table, Object value, int row) {
    this.table = table;
    return this;
  }

  @Override
  public void copyAttributes(ICellComponent source) {
    super.copyAttributes(source);
    RBooleanCellWidget booleanCellWidget = (RBooleanCellWidget)source;
    table = booleanCellWidget.table;
    // Routes this copy's action events to the source widget's actionPerformed.
    addActionListener(booleanCellWidget);
  }

  @Override
  public boolean areAttributesEqual(ICellComponent component) {
    if(this == component) {
      return true;
    }
    if(!(component instanceof RBooleanCellWidget)) {
      return false;
    }
    RBooleanCellWidget other = (RBooleanCellWidget)component;
    // The table takes part in both equality and attributesHashCode, so the two stay consistent;
    // row, column and selection are left out of both.
    return new EqualsBuilder().appendSuper(super.areAttributesEqual(other)).append(table, other.table).isEquals();
  }

  @Override
  public int attributesHashCode() {
    return new HashCodeBuilder().append(super.attributesHashCode()).append(table).toHashCode();
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    if ((event.getSource() instanceof RBooleanCellWidget)) {
      RBooleanCellWidget source = (RBooleanCellWidget) event.getSource();
      copyRowAndColumnAndSelected(source);
      for (IActionListener listener : getActionListeners()) {
        // A new event with this widget as its source lets listeners read row, column and selected
        // state from it.
        ActionEvent e = new ActionEvent(this, event.getActionCommand(), event.getModifiers());
        listener.actionPerformed(e);
      }
    }
  }

  /**
   * Returns the model row index.
   * @return the row index
   */
  public int getRow() {
    return table.convertRowIndexToModel(row);
  }
  
  /**
   * Update the view row index.
   * @param row the (new) view row
   */
  public void updateRow(int row) {
    this.row = row;
  }
  
  /**
   * Returns the model column index.
   * @return the column index
   */
  public int getColumn() {
    return table.convertColumnIndexToModel(column);
  }
  
  /**
   * Update the view column index.
   * @param column the (new) view column
   */
  public void updateColumn(int column) {
    this.column = column;
  }

  protected String typeString() {
    return UIYBooleanCellWidget.class.getName();
  }
  
  private void copyRowAndColumnAndSelected(RBooleanCellWidget source) {
    updateRow(source.row);
    updateColumn(source.column);
    setSelected(source.isSelected());
  }
}
