/*
 * Converts cell values between the table's display form and the cell's key form, per cell
 * position.
 */
package ch.veltavan.ivy.richdialog.widgets.components.customrenderers;

public interface ICellWidgetTableTranslator {

  boolean hasTranslator(int row, int column);

  Object translateUlcToCellObject(int row, int column, Object displayString);

  Object translateCellToUlcObject(int row, int column, Object key);
}
