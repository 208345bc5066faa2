/*
 * Provides a button used as both renderer and editor of an action column, handing itself back from
 * both table callbacks and recording the table. copyAttributes makes a wrapped copy look like this
 * prototype and registers the prototype as the copy's action listener. When the copy fires, the
 * prototype takes over the copy's view row and column and passes a new event, sourced from itself,
 * to its own listeners. areAttributesEqual and attributesHashCode cover the properties that
 * copyAttributes transfers plus the client type name, so a property added to one of the three
 * belongs in the others too.
 */
package ch.veltavan.ivy.richdialog.widgets.components.customrenderers;

import ch.veltavan.ivy.richdialog.widgets.components.RButton;
import ch.veltavan.ivy.ulc.client.UIYButtonCellWidget;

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
public class RButtonCellWidget extends RButton implements ITableCellEditor, ITableCellRenderer, IEditorComponent,
        IRendererComponent, IActionListener {
  /**
   * Both start at -1 until updateRow, updateColumn or an action event assigns a view index.
   */
  private int fRow = -1;
  private int fColumn = -1;
  /**
   * Null until the table hands this widget out as renderer or editor; getRow and getColumn throw
   * IllegalStateException while it is null.
   */
  private ULCTable fTable;

  // Renderer component interface
  public IRendererComponent getTableCellRendererComponent(ULCTable table, Object value, boolean isSelected, boolean hasFocus,
          int row) {
    fTable = table;
    return this;
  }

  // Editor component interface
  public IEditorComponent getTableCellEditorComponent(ULCTable table, Object value, int row) {
    fTable = table;
    return this;
  }

  public void updateRow(int row) {
    fRow = row;
  }

  /**
   * Converts the stored view row to a model row, so the result follows the model even when the
   * view order differs.
   */
  public int getRow() {
    if (fTable == null) {
      throw new IllegalStateException("The Editor must be assigned to a table. But the table reference is null.");
    }
    return fTable.convertRowIndexToModel(fRow);
  }

  public void updateColumn(int column) {
    fColumn = column;
  }
  
  public int getColumn() {
    if (fTable == null) {
      throw new IllegalStateException("The Editor must be assigned to a table. But the table reference is null.");
    }
    return fTable.convertColumnIndexToModel(fColumn);
  }

  /**
   * The cast expects a RButtonCellWidget; any other type fails with ClassCastException. Row and
   * column are not copied here, because they arrive with each action event.
   */
  public void copyAttributes(ICellComponent source) {
    RButtonCellWidget sourceEditor = (RButtonCellWidget) source;
    setParent(sourceEditor.getParent());
    fTable = sourceEditor.fTable;
    setName(sourceEditor.getName());
    setBackground(sourceEditor.getBackground());
    setDisabledIcon(sourceEditor.getDisabledIcon());
    setFont(sourceEditor.getFont());
    setForeground(sourceEditor.getForeground());
    setHorizontalAlignment(sourceEditor.getHorizontalAlignment());
    setHorizontalTextPosition(sourceEditor.getHorizontalTextPosition());
    setIcon(sourceEditor.getIcon());
    setIconTextGap(sourceEditor.getIconTextGap());
    setVerticalAlignment(sourceEditor.getVerticalAlignment());
    setVerticalTextPosition(sourceEditor.getVerticalTextPosition());
    setToolTipText(sourceEditor.getToolTipText());
    setBorder(sourceEditor.getBorder());
    setOpaque(sourceEditor.isOpaque());
    setComponentPopupMenu(sourceEditor.getComponentPopupMenu());
    // Makes the source widget hear this copy's clicks, which is how the clicked row and column
    // reach the prototype.
    addActionListener(sourceEditor);
  }

  /**
   * Compares the client type name first, then each property that copyAttributes transfers,
   * stopping at the first difference. Object properties go through the inherited two-argument
   * equals and primitive ones through !=.
   */
  public boolean areAttributesEqual(ICellComponent component) {
    if (!(component instanceof RButtonCellWidget)) {
      return false;
    }
    RButtonCellWidget other = (RButtonCellWidget) component;
    if (!equals(typeString(), other.typeString())) {
      return false;
    }
    if (!equals(getParent(), other.getParent())) {
      return false;
    }
    if (!equals(fTable, other.fTable)) {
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
    return true;
  }

  /**
   * Folds each property into result as 37 * result + hash, starting from 17, with null giving 0
   * and opaque giving 1 or 0. After the first step, result is 629 plus the hash of the type name.
   * Int overflow simply wraps. The fields and their order match areAttributesEqual, so equal
   * widgets get equal codes.
   */
  public int attributesHashCode() {
    int result = 17;
    result = 37 * result + getHashCode(typeString());
    result = 37 * result + getHashCode(getParent());
    result = 37 * result + getHashCode(fTable);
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
    return result;
  }

  private int getHashCode(Object object) {
    return object == null ? 0 : object.hashCode();
  }

  protected String typeString() {
    return UIYButtonCellWidget.class.getName();
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    Object source = event.getSource();
    // Events from any source other than a RButtonCellWidget are ignored.
    if (source instanceof RButtonCellWidget) {
      RButtonCellWidget widget = (RButtonCellWidget) source;
      // Row and column are copied before listeners are notified, since listeners read them back
      // through getRow and getColumn.
      copyRowAndColumn(widget);
      for (IActionListener listener : getActionListeners()) {
        // Each listener gets its own new event whose source is this widget, keeping the original
        // command and modifiers.
        ActionEvent e = new ActionEvent(this, event.getActionCommand(), event.getModifiers());
        listener.actionPerformed(e);
      }
    }
  }

  private void copyRowAndColumn(RButtonCellWidget widget) {
    fRow = widget.fRow;
    fColumn = widget.fColumn;
  }
}
