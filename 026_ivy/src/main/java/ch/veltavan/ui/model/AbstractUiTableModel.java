package ch.veltavan.ui.model;

import ch.veltavan.ui.model.event.SelectionChangeEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Model of a table: its rows as a list, the selected row, the columns and the supplier of new
 * rows. Row edits build a new list and write it through setRows.
 */
public abstract class AbstractUiTableModel<M extends AbstractUiTableModel<M, T>, T> extends UiValueWidgetModel<M, List<T>> {

  private final List<UiTableColumnModel<T>> columns = new ArrayList<>();
  private Supplier<T> newRowSupplier;
  private T selection;

  protected AbstractUiTableModel(Supplier<List<T>> supplier, Consumer<List<T>> consumer) {
    super(supplier, consumer, Collections.emptyList());
  }

  public List<T> getRows() {
    return getValue();
  }

  public void setRows(List<T> rows) {
    setValue(rows);
  }

  /**
   * The selected row, or null.
   */
  public T getSelection() {
    return selection;
  }

  /**
   * Tells the listeners with a SelectionChangeEvent when the selected row changes.
   */
  public void setSelection(T newSelection) {
    if (!Objects.equals(selection, newSelection)) {
      selection = newSelection;
      fireEvent(new SelectionChangeEvent(this));
    }
  }

  public M withNewRowSupplier(Supplier<T> supplier) {
    this.newRowSupplier = supplier;
    return me();
  }

  /**
   * The supplier of new rows, or null if the table keeps its own.
   */
  public Supplier<T> getNewRowSupplier() {
    return newRowSupplier;
  }

  public M addColumn(UiTableColumnModel<T> column) {
    column.setTable(this);
    columns.add(column);
    return me();
  }

  public List<UiTableColumnModel<T>> getColumns() {
    return Collections.unmodifiableList(columns);
  }

  /**
   * Inserts the row before the selected one, or at the end without selection, and selects it.
   */
  public void addRowBeforeSelected(T row) {
    List<T> rows = new ArrayList<>(getRows());
    int index = selection == null ? -1 : rows.indexOf(selection);
    if (index < 0) {
      rows.add(row);
    } else {
      rows.add(index, row);
    }
    setRows(rows);
    setSelection(row);
  }

  /**
   * Removes the selected row; the selection is cleared. Without selection nothing happens.
   */
  public void removeSelectedRow() {
    if (selection == null) {
      return;
    }
    List<T> rows = new ArrayList<>(getRows());
    rows.remove(selection);
    setRows(rows);
    setSelection(null);
  }

  /**
   * Puts the new row in the place of the old one. A selected old row stays selected as the new
   * row.
   */
  public void replaceRow(T oldRow, T newRow) {
    List<T> rows = new ArrayList<>(getRows());
    int index = rows.indexOf(oldRow);
    if (index < 0) {
      return;
    }
    rows.set(index, newRow);
    boolean wasSelected = Objects.equals(selection, oldRow);
    setRows(rows);
    if (wasSelected) {
      setSelection(newRow);
    }
  }

}
