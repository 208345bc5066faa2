/*
 * Table column that adds no behaviour of its own: each constructor passes its arguments unchanged
 * to the superclass constructor and then calls initialize.
 */
package ch.veltavan.ivy.richdialog.widgets.components;

import com.solvozo.base.application.table.ITableCellEditor;
import com.solvozo.base.application.table.ITableCellRenderer;
import com.solvozo.base.application.table.ULCTableColumn;

public class RTableColumn extends ULCTableColumn {
  private static final long serialVersionUID = 1L;

  public RTableColumn() {
    super();
    initialize();
  }

  public RTableColumn(int modelIndex) {
    super(modelIndex);
    initialize();
  }

  public RTableColumn(int modelIndex, int width) {
    super(modelIndex, width);
    initialize();
  }

  public RTableColumn(int modelIndex, int width, ITableCellRenderer aCellRenderer,
          ITableCellEditor aCellEditor) {
    super(modelIndex, width, aCellRenderer, aCellEditor);
    initialize();
  }

  /**
   * Called last by all four constructors, after the superclass is built; the body is empty, so
   * setup placed here would apply to every construction path.
   */
  private void initialize() {

  }
}
