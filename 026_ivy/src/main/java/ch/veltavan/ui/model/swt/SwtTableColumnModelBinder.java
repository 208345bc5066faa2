package ch.veltavan.ui.model.swt;

import ch.veltavan.swt.table.TypedTableViewerColumn;
import ch.veltavan.ui.model.UiTableColumnModel;

import java.util.Objects;

import org.eclipse.jface.viewers.CellEditor;

/**
 * Binds a {@link UiTableColumnModel} to a table column: the column shows the model's text, and
 * with a cell editor an edit goes to the model, which replaces the row.
 */
public class SwtTableColumnModelBinder<T> extends SwtModelBinder<UiTableColumnModel<T>> {

  private CellEditor cellEditor;

  public SwtTableColumnModelBinder(UiTableColumnModel<T> model) {
    super(model);
  }

  public SwtTableColumnModelBinder<T> withCellEditor(CellEditor newCellEditor) {
    this.cellEditor = newCellEditor;
    return this;
  }

  public void to(TypedTableViewerColumn<T> column) {
    column.withTextProvider(model::getText);
    if (cellEditor != null && model.isEditable()) {
      column.withEditingSupport(() -> cellEditor, row -> model.getText(row),
              edit -> model.edit(edit.element, Objects.toString(edit.value, "")));
    }
  }

}
