package ch.veltavan.ui.model;

import java.util.function.Function;

/**
 * Model of a table column: the text a row shows in it and, for an editable column, how an edited
 * text turns into a new row, which replaces the old row in the table.
 */
public class UiTableColumnModel<T> {

  /**
   * An edit of one cell: the row and the text entered.
   */
  public static class Edit<T> {

    private final T row;
    private final String newValue;

    public Edit(T row, String newValue) {
      this.row = row;
      this.newValue = newValue;
    }

    public T getRow() {
      return row;
    }

    public String getNewValue() {
      return newValue;
    }
  }

  private final Function<T, String> textProvider;
  private final Function<Edit<T>, T> editor;
  private AbstractUiTableModel<?, T> table;

  public UiTableColumnModel(Function<T, String> textProvider, Function<Edit<T>, T> editor) {
    this.textProvider = textProvider;
    this.editor = editor;
  }

  void setTable(AbstractUiTableModel<?, T> table) {
    this.table = table;
  }

  public String getText(T row) {
    return textProvider.apply(row);
  }

  public boolean isEditable() {
    return editor != null;
  }

  /**
   * Builds the new row from the edit and puts it in the place of the old one.
   */
  public void edit(T row, String newValue) {
    if (editor == null) {
      return;
    }
    T newRow = editor.apply(new Edit<>(row, newValue));
    if (table != null) {
      table.replaceRow(row, newRow);
    }
  }

}
