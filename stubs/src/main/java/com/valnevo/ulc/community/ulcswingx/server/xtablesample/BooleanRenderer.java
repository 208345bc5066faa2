// Stand-in for a community add-on of the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.valnevo.ulc.community.ulcswingx.server.xtablesample;

import com.solvozo.base.application.DefaultCellRendererLabel;
import com.solvozo.base.application.IDefaults;
import com.solvozo.base.application.IRendererComponent;
import com.solvozo.base.application.ULCTable;
import com.solvozo.base.application.table.ITableCellRenderer;

/** Renders boolean cells as centered check mark (true) or nothing (false, null). */
public class BooleanRenderer extends DefaultCellRendererLabel implements ITableCellRenderer
{
  private static final long serialVersionUID = 1L;

  public BooleanRenderer()
  {
    setHorizontalAlignment(IDefaults.CENTER);
  }

  @Override
  public IRendererComponent getTableCellRendererComponent(ULCTable table, Object value, boolean isSelected,
          boolean hasFocus, int row)
  {
    renderColors(isSelected, table.getSelectionBackground(), table.getSelectionForeground(), table.getBackground(),
            table.getForeground(), table.getFont());
    setText(Boolean.TRUE.equals(value) ? "\u2713" : "");
    return this;
  }
}
