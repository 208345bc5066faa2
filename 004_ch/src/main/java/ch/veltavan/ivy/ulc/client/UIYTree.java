/*
 * Tree widget whose basic tree shows String node values unchanged. It also selects the row under
 * the mouse before a popup menu opens.
 */
package ch.veltavan.ivy.ulc.client;

import com.solvozo.base.client.UIPopupMenu;
import com.solvozo.base.client.UITree;

import java.awt.event.MouseEvent;

public class UIYTree extends UITree {

  protected Object createBasicObject(Object[] arguments) {
    return new YBasicTree();
  }

  protected void prepareComponentForPopupMenu(UIPopupMenu result, MouseEvent e) {
    BasicTree basicTree = getBasicTree();
    final int popupRow = basicTree.getRowForLocation(e.getPoint().x, e.getPoint().y);

    // A row of -1 means the point hit no row, so the selection stays as it is. A click on an
    // already selected row keeps a multi-row selection, and any other row becomes the only
    // selection.
    if (popupRow >= 0 && !basicTree.isRowSelected(popupRow)) {
      basicTree.setSelectionRow(popupRow);
    }
  }

  public class YBasicTree extends UITree.BasicTree {
    public YBasicTree() {
      super(UIYTree.this);
    }

    @Override
    public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {
      if (value instanceof String) {
        return (String) value;
      }
      return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
    }
  }

}
