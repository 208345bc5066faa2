// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.table;

import com.solvozo.base.application.DefaultCellRendererLabel;
import com.solvozo.base.application.IDefaults;
import com.solvozo.base.application.IRendererComponent;
import com.solvozo.base.application.ULCTable;

/** Renders a table header cell as centered label that shows the column's header value. */
public class DefaultTableHeaderCellRenderer extends DefaultCellRendererLabel implements ITableCellRenderer
{
  private static final long serialVersionUID = 1L;

  public DefaultTableHeaderCellRenderer()
  {
    setHorizontalAlignment(IDefaults.CENTER);
  }

  @Override
  public IRendererComponent getTableCellRendererComponent(ULCTable table, Object value, boolean isSelected,
          boolean hasFocus, int row)
  {
    setValue(value);
    return this;
  }
}
