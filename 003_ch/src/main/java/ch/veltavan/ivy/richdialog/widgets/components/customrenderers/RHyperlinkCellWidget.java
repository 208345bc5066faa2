/*
 * Provides a hyperlink used as both renderer and editor of an action column, returning itself from
 * both callbacks and recording the table. copyAttributes makes a wrapped copy match this
 * prototype, URL included, and registers the prototype as the copy's listener. A click on the copy
 * sends its view row and column into the prototype, which then re-fires the event from itself.
 * Listeners ask the prototype for model indices through getRow and getColumn. The equality and
 * hash methods cover the copied properties plus the client type name.
 */
package ch.veltavan.ivy.richdialog.widgets.components.customrenderers;

import ch.veltavan.ivy.richdialog.widgets.components.RHyperlink;
import ch.veltavan.ivy.ulc.client.UIYHyperlinkCellWidget;

import com.solvozo.base.application.IEditorComponent;
import com.solvozo.base.application.IRendererComponent;
import com.solvozo.base.application.ULCTable;
import com.solvozo.base.application.event.ActionEvent;
import com.solvozo.base.application.event.IActionListener;
import com.solvozo.base.application.table.ITableCellEditor;
import com.solvozo.base.application.table.ITableCellRenderer;
import com.solvozo.base.server.ICellComponent;

@IvyCellWidget
@WrapCellComponent
@IvyActionCellEditor
public class RHyperlinkCellWidget extends RHyperlink implements ITableCellEditor, ITableCellRenderer, IEditorComponent, IRendererComponent,
    IActionListener {

  /**
   * Set by each renderer or editor call. getRow and getColumn use it without a null check, so one
   * of those calls must come first.
   */
  private ULCTable table = null;
  /**
   * View-side indices that stay 0 until updateRow, updateColumn or an action event sets them.
   */
  private int row;
  private int column;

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
  public void actionPerformed(ActionEvent event) {
    // Only events from a RHyperlinkCellWidget are forwarded; all others are dropped.
    if ((event.getSource() instanceof RHyperlinkCellWidget)) {
      RHyperlinkCellWidget source = (RHyperlinkCellWidget) event.getSource();
      // Row and column must be in place before listeners run, since they call getRow and getColumn
      // on this widget.
      copyRowAndColumn(source);
      for (IActionListener listener : getActionListeners()) {
        ActionEvent e = new ActionEvent(this, event.getActionCommand(), event.getModifiers());
        listener.actionPerformed(e);
      }
    }
  }

  private void copyRowAndColumn(RHyperlinkCellWidget source) {
    updateRow(source.row);
    updateColumn(source.column);
  }

  /**
   * Maps the stored view row to a model row through the table; for example, view row 0 may be
   * model row 5 if the view is reordered.
   */
  public int getRow() {
    return table.convertRowIndexToModel(row);
  }
  
  public void updateRow(int row) {
    this.row = row;
  }
  
  public int getColumn() {
    return table.convertColumnIndexToModel(column);
  }
  
  public void updateColumn(int column) {
    this.column = column;
  }

  public void copyAttributes(ICellComponent source) {
    // The cast fails with ClassCastException for any other component type.
    RHyperlinkCellWidget hyperlinkCellWidget = (RHyperlinkCellWidget)source;
    this.table = hyperlinkCellWidget.table;
    // A null URL on the source leaves this widget's current URL in place rather than clearing it.
    if (hyperlinkCellWidget.getURL()!=null)
    	setURL(hyperlinkCellWidget.getURL());
    setParent(hyperlinkCellWidget.getParent());
    setName(hyperlinkCellWidget.getName());
    setBackground(hyperlinkCellWidget.getBackground());
    setDisabledIcon(hyperlinkCellWidget.getDisabledIcon());
    setFont(hyperlinkCellWidget.getFont());
    setForeground(hyperlinkCellWidget.getForeground());
    setHorizontalAlignment(hyperlinkCellWidget.getHorizontalAlignment());
    setHorizontalTextPosition(hyperlinkCellWidget.getHorizontalTextPosition());
    setIcon(hyperlinkCellWidget.getIcon());
    setIconTextGap(hyperlinkCellWidget.getIconTextGap());
    setVerticalAlignment(hyperlinkCellWidget.getVerticalAlignment());
    setVerticalTextPosition(hyperlinkCellWidget.getVerticalTextPosition());
    setToolTipText(hyperlinkCellWidget.getToolTipText());
    setBorder(hyperlinkCellWidget.getBorder());
    setOpaque(hyperlinkCellWidget.isOpaque());
    setComponentPopupMenu(hyperlinkCellWidget.getComponentPopupMenu());
    // Registers the source as listener of this copy, so its clicks reach the prototype's
    // actionPerformed.
    addActionListener(hyperlinkCellWidget);
  }

  /**
   * Checks the type name, then each copied property, then the URL, stopping at the first
   * difference. The table counts; row and column do not.
   */
  public boolean areAttributesEqual(ICellComponent component) {
    if (!(component instanceof RHyperlinkCellWidget))
      return false;
    RHyperlinkCellWidget other = (RHyperlinkCellWidget)component;
    if (!equals(typeString(), other.typeString())) {
      return false;
    }
    if (!equals(getParent(), other.getParent())) {
      return false;
    }
    if (!equals(this.table, other.table)) {
      return false;
    }
    if (!equals(getName(), other.getName())) {
      return false;
    }
    if (!equals(getBackground(), other.getBackground())) {
      return false;
    }
    if (!equals(getDisabledIcon(), other.getDisabledIcon())) {
      return false;
    }
    if (!equals(getFont(), other.getFont())) {
      return false;
    }
    if (!equals(getForeground(), other.getForeground())) {
      return false;
    }
    if (getHorizontalAlignment() != other.getHorizontalAlignment()) {
      return false;
    }
    if (getHorizontalTextPosition() != other.getHorizontalTextPosition()) {
      return false;
    }
    if (!equals(getIcon(), other.getIcon())) {
      return false;
    }
    if (getIconTextGap() != other.getIconTextGap()) {
      return false;
    }
    if (getVerticalAlignment() != other.getVerticalAlignment()) {
      return false;
    }
    if (getVerticalTextPosition() != other.getVerticalTextPosition()) {
      return false;
    }
    if (!equals(getToolTipText(), other.getToolTipText())) {
      return false;
    }
    if (!equals(getBorder(), other.getBorder())) {
      return false;
    }
    if (isOpaque() != other.isOpaque()) {
      return false;
    }
    if (!equals(getComponentPopupMenu(), other.getComponentPopupMenu())) {
      return false;
    }
    if (!equals(getURL(), other.getURL())) {
      return false;
    }
    return true;
  }

  /**
   * Uses the same 17 and 37 scheme in the same order as the equality check, with null as 0, opaque
   * as 1 or 0, and the URL folded in last. For example, the first step yields 37 * 17 = 629 plus
   * the hash of the type name.
   */
  public int attributesHashCode() {
    int result = 17;
    result = 37 * result + getHashCode(typeString());
    result = 37 * result + getHashCode(getParent());
    result = 37 * result + getHashCode(this.table);
    result = 37 * result + getHashCode(getName());
    result = 37 * result + getHashCode(getBackground());
    result = 37 * result + getHashCode(getDisabledIcon());
    result = 37 * result + getHashCode(getFont());
    result = 37 * result + getHashCode(getForeground());
    result = 37 * result + getHorizontalAlignment();
    result = 37 * result + getHorizontalTextPosition();
    result = 37 * result + getHashCode(getIcon());
    result = 37 * result + getIconTextGap();
    result = 37 * result + getVerticalAlignment();
    result = 37 * result + getVerticalTextPosition();
    result = 37 * result + getHashCode(getToolTipText());
    result = 37 * result + getHashCode(getBorder());
    result = 37 * result + (isOpaque() ? 1 : 0);
    result = 37 * result + getHashCode(getComponentPopupMenu());
    result = 37 * result + getHashCode(getURL());
    return result;
  }

  /**
   * Returns 0 for null, so absent properties still contribute a defined value.
   */
  private int getHashCode(Object object) {
    return object == null ? 0 : object.hashCode();
  }
  
  protected String typeString() {
    return UIYHyperlinkCellWidget.class.getName();
  }

}
