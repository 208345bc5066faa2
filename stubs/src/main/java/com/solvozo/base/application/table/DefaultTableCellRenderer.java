// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.table;

import com.solvozo.base.application.DefaultCellRendererLabel;
import com.solvozo.base.application.IRendererComponent;
import com.solvozo.base.application.ULCTable;
import com.solvozo.base.application.border.ULCAbstractBorder;
import com.solvozo.base.application.border.ULCEmptyBorder;

/** Renders a table cell as label that shows the value's text. */
public class DefaultTableCellRenderer extends DefaultCellRendererLabel implements ITableCellRenderer
{
  private static final long serialVersionUID = 1L;

  /** the border of a cell without focus */
  protected ULCAbstractBorder fNoFocusBorder = new ULCEmptyBorder(1, 1, 1, 1);

  @Override
  public IRendererComponent getTableCellRendererComponent(ULCTable table, Object value, boolean isSelected,
          boolean hasFocus, int row)
  {
    renderColors(isSelected, table.getSelectionBackground(), table.getSelectionForeground(), table.getBackground(),
            table.getForeground(), table.getFont());
    setBorder(hasFocus ? null : fNoFocusBorder);
    setValue(value);
    return this;
  }
}
