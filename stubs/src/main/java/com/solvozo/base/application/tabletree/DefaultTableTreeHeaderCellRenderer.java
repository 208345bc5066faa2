// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.tabletree;

import com.solvozo.base.application.DefaultCellRendererLabel;
import com.solvozo.base.application.IDefaults;
import com.solvozo.base.application.IRendererComponent;
import com.solvozo.base.application.ULCTableTree;

/** Renders a table tree header cell as centered label that shows the column's header value. */
public class DefaultTableTreeHeaderCellRenderer extends DefaultCellRendererLabel implements ITableTreeCellRenderer
{
  private static final long serialVersionUID = 1L;

  public DefaultTableTreeHeaderCellRenderer()
  {
    setHorizontalAlignment(IDefaults.CENTER);
  }

  @Override
  public IRendererComponent getTableTreeCellRendererComponent(ULCTableTree tableTree, Object value,
          boolean isSelected, boolean hasFocus, boolean expanded, boolean leaf, Object node)
  {
    setValue(value);
    return this;
  }
}
