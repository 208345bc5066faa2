/*
 * Renders table header cells as a label. On every call it applies the look-and-feel
 * TableHeader.cellBorder and returns itself, ignoring the value, selection, focus and row. It
 * identifies its client-side class by a literal type-string name.
 */
package ch.veltavan.ivy.richdialog.widgets.components.renderers;

import com.solvozo.base.application.ClientContext;
import com.solvozo.base.application.IRendererComponent;
import com.solvozo.base.application.ULCLabel;
import com.solvozo.base.application.ULCTable;
import com.solvozo.base.application.table.ITableCellRenderer;

public class DefaultIvyTableHeaderCellRenderer extends ULCLabel implements ITableCellRenderer
{

  public DefaultIvyTableHeaderCellRenderer()
  {
    super();
  }

  @Override
  public IRendererComponent getTableCellRendererComponent(ULCTable table, Object value,
          boolean isSelected, boolean hasFocus, int row)
  {
    super.setBorder(ClientContext.getBorder("TableHeader.cellBorder"));
    return this;
  }

  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.UIYDefaultTableHeaderCellRenderer";
  }

}
