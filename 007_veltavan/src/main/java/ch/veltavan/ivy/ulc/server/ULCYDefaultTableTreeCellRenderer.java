package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.DefaultCellRendererLabel;
import com.solvozo.base.application.IRendererComponent;
import com.solvozo.base.application.ULCTableTree;
import com.solvozo.base.application.tabletree.ITableTreeCellRenderer;

/**
 * Renders a cell of a rich dialog table tree as a label that shows the value's text (client:
 * UIYDefaultTableTreeCellRenderer), in the table tree's colors and font.
 */
public class ULCYDefaultTableTreeCellRenderer extends DefaultCellRendererLabel implements ITableTreeCellRenderer
{
  private static final long serialVersionUID = 1L;

  @Override
  public IRendererComponent getTableTreeCellRendererComponent(ULCTableTree tableTree, Object value,
          boolean isSelected, boolean hasFocus, boolean expanded, boolean leaf, Object node)
  {
    renderColors(isSelected, null, null, tableTree.getBackground(), tableTree.getForeground(), tableTree.getFont());
    setValue(value);
    return this;
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.UIYDefaultTableTreeCellRenderer";
  }
}
