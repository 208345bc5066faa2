/*
 * Holds the settings of a table component in a form: its columns as child components, the value
 * expression, paging, the row limit, editing, the add button and column resizing. Every field
 * starts as an empty string or false, except resizableColumns, which starts true, so a new table
 * has no null settings. equals and hashCode combine the inherited result with all eight fields.
 */
package ch.veltavan.ivy.dialog.form.component.table;

import ch.veltavan.ivy.dialog.form.Containered;
import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.component.UpdateComponentImpl;

import io.github.axonivy.json.schema.annotations.CustomType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DataTable extends UpdateComponentImpl implements Form.Component, Containered<DataTableColumn> {

  public static final String CURRENT_ROW_VAR_NAME = "currentRow";

  /**
   * The getter and setter hand over this list itself, not a copy, so changes a caller makes to it
   * change the table.
   */
  @CustomType(Columns.class)
  private List<DataTableColumn> components = new ArrayList<>();
  private String value = "";
  private Boolean paginator = false;
  private String maxRows = "";
  private Boolean isEditable = false;
  private String editDialogId = "";
  private Boolean addButton = false;
  private Boolean resizableColumns = true;

  @Override
  public List<DataTableColumn> getComponents() {
    return components;
  }

  @Override
  public void setComponents(List<DataTableColumn> components) {
    this.components = components;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public Boolean getPaginator() {
    return paginator;
  }

  public void setPaginator(Boolean paginator) {
    this.paginator = paginator;
  }

  public String getMaxRows() {
    return maxRows;
  }

  public void setMaxRows(String maxRows) {
    this.maxRows = maxRows;
  }

  public Boolean getIsEditable() {
    return isEditable;
  }

  public void setIsEditable(Boolean isEditable) {
    this.isEditable = isEditable;
  }

  public String getEditDialogId() {
    return editDialogId;
  }

  public Boolean getAddButton() {
    return addButton;
  }

  public void setAddButton(Boolean addButton) {
    this.addButton = addButton;
  }

  public void setEditDialogId(String editDialogId) {
    this.editDialogId = editDialogId;
  }

  public Boolean getResizableColumns() {
    return resizableColumns;
  }

  public void setResizableColumns(Boolean resizableColumns) {
    this.resizableColumns = resizableColumns;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    // The inherited hash is multiplied by 31 before the field hash is added, so a table whose
    // columns match another's but whose inherited state differs still hashes differently.
    return prime * result + Objects.hash(addButton, components, editDialogId, isEditable, maxRows, paginator, value, resizableColumns);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!super.equals(obj)) {
      return false;
    }
    // The exact class check means a subclass instance never equals a DataTable, which keeps equals
    // symmetric.
    if (getClass() != obj.getClass()) {
      return false;
    }
    DataTable other = (DataTable) obj;
    if (Objects.equals(addButton, other.addButton)
            && Objects.equals(components, other.components)
            && Objects.equals(editDialogId, other.editDialogId)
            && Objects.equals(isEditable, other.isEditable)
            && Objects.equals(maxRows, other.maxRows)
            && Objects.equals(paginator, other.paginator)
            && Objects.equals(resizableColumns, other.resizableColumns)
            && Objects.equals(value, other.value)) {
      return true;
    }
    return false;
  }
}
