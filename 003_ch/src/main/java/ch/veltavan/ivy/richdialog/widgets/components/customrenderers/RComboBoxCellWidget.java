/*
 * Offers a combo box as a table cell editor while rendering cells through a separate default
 * renderer. It forwards key/display translation, tooltips and icons to its model when the model
 * implements ICellWidgetTranslator. Without such a model, the translation methods return their
 * argument unchanged, the tooltip is the key's string form and the icon is null.
 */
package ch.veltavan.ivy.richdialog.widgets.components.customrenderers;

import ch.veltavan.ivy.richdialog.widgets.components.RComboBox;
import ch.veltavan.ivy.richdialog.widgets.components.renderers.DefaultIvyTableCellRenderer;

import com.solvozo.base.application.DefaultComboBoxModel;
import com.solvozo.base.application.IEditorComponent;
import com.solvozo.base.application.IRendererComponent;
import com.solvozo.base.application.ULCTable;
import com.solvozo.base.application.table.ITableCellEditor;
import com.solvozo.base.application.table.ITableCellRenderer;
import com.solvozo.base.application.util.ULCIcon;

@IvyCellWidget
@WrapCellComponent
public class RComboBoxCellWidget extends RComboBox implements ITableCellEditor, ITableCellRenderer, ICellWidgetTranslator {
  private static final String ASSERT_STRING="Model must implement interface ICellWidgetTranslator.";
  /**
   * One renderer serves this widget for every cell. Its mandatory flag is refreshed on each render
   * call so that it mirrors this combo box.
   */
  private DefaultIvyTableCellRenderer renderer = new DefaultIvyTableCellRenderer();

  @Override
  public IEditorComponent getTableCellEditorComponent(ULCTable table, Object value, int row) {
  	return this;
  }

  @Override
  public IRendererComponent getTableCellRendererComponent(ULCTable table, Object value, boolean isSelected, boolean hasFocus, int row) {
  	renderer.setMandatory(isMandatory());
  	return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row);
  }

	@Override
  public Object translateUlcToCellObject(Object displayString) {
    if (getModel() instanceof ICellWidgetTranslator)
      return ((ICellWidgetTranslator)getModel()).translateUlcToCellObject(displayString);
    // Reached only when the model does not translate. With assertions enabled, any model other
    // than a DefaultComboBoxModel raises AssertionError; otherwise the value passes through
    // unchanged.
    assert getModel() instanceof DefaultComboBoxModel : ASSERT_STRING;
    return displayString;
  }

	@Override
  public Object translateCellToUlcObject(Object displayString) {
    if (getModel() instanceof ICellWidgetTranslator)
      return ((ICellWidgetTranslator)getModel()).translateCellToUlcObject(displayString);
    assert getModel() instanceof DefaultComboBoxModel : ASSERT_STRING;
    return displayString;
  }

	@Override
  public String getToolTipForKey(Object key) {
    if (getModel() instanceof ICellWidgetTranslator)
      return ((ICellWidgetTranslator)getModel()).getToolTipForKey(key);
    assert getModel() instanceof DefaultComboBoxModel : ASSERT_STRING;
    // The fallback tooltip is the key's own string; for example, key 42 gives "42".
    return key.toString();
  }

	@Override
  public ULCIcon getIconForKey(Object key) {
    if (getModel() instanceof ICellWidgetTranslator)
      return ((ICellWidgetTranslator)getModel()).getIconForKey(key);
    assert getModel() instanceof DefaultComboBoxModel : ASSERT_STRING;
    return null;
  }
}
