/*
 * Describes one table column: header and value expressions, width, sort and filter flags, and the
 * action-column settings with their buttons. Through Containered<Button>, the button list serves
 * as the column's children, and the CustomType annotation sets its schema type. Every field,
 * buttons included, takes part in equals and hashCode on top of the visible-component state.
 */
package ch.veltavan.ivy.dialog.form.component.table;

import ch.veltavan.ivy.dialog.form.Containered;
import ch.veltavan.ivy.dialog.form.FormExpression;
import ch.veltavan.ivy.dialog.form.component.VisibleComponentImpl;
import ch.veltavan.ivy.dialog.form.component.action.Button;

import io.github.axonivy.json.schema.annotations.CustomType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Column of a data table: a value expression on the current row, or, as action column, the
 * buttons that act on the row.
 */
public class DataTableColumn extends VisibleComponentImpl implements Columns.TableComponent, Containered<Button> {

  public enum ActionButtonAlignment {
    START, CENTER, END
  }

  /**
   * Tells the schema generator to describe this list with the ActionButtons type instead of
   * deriving the type from List<Button>.
   */
  @CustomType(ActionButtons.class)
  private List<Button> components = new ArrayList<>();
  private FormExpression header = FormExpression.EMPTY;
  private FormExpression value = FormExpression.EMPTY;
  /**
   * Empty by default and stored as given. No unit or format is checked here.
   */
  private String width = "";
  private Boolean sortable = false;
  private Boolean filterable = false;
  /**
   * Value and buttons are both kept whatever this flag holds, so a column switched back from an
   * action column keeps its earlier value and buttons.
   */
  private Boolean asActionColumn = false;
  /**
   * A separate flag, independent of asActionColumn, so it can be true on a column that is not an
   * action column.
   */
  private Boolean actionColumnAsMenu = false;
  private ActionButtonAlignment actionButtonAlignment = ActionButtonAlignment.START;

  @Override
  public List<Button> getComponents() {
    return components;
  }

  @Override
  public void setComponents(List<Button> components) {
    this.components = components;
  }

  public FormExpression getHeader() {
    return header;
  }

  public void setHeader(FormExpression header) {
    this.header = header;
  }

  public FormExpression getValue() {
    return value;
  }

  public void setValue(FormExpression value) {
    this.value = value;
  }

  public String getWidth() {
    return width;
  }

  public void setWidth(String width) {
    this.width = width;
  }

  public Boolean getSortable() {
    return sortable;
  }

  public void setSortable(Boolean sortable) {
    this.sortable = sortable;
  }

  public Boolean getFilterable() {
    return filterable;
  }

  public void setFilterable(Boolean filterable) {
    this.filterable = filterable;
  }

  public Boolean getAsActionColumn() {
    return asActionColumn;
  }

  public void setAsActionColumn(Boolean asActionColumn) {
    this.asActionColumn = asActionColumn;
  }

  public Boolean getActionColumnAsMenu() {
    return actionColumnAsMenu;
  }

  public void setActionColumnAsMenu(Boolean actionColumnAsMenu) {
    this.actionColumnAsMenu = actionColumnAsMenu;
  }

  public ActionButtonAlignment getActionButtonAlignment() {
    return actionButtonAlignment;
  }

  public void setActionButtonAlignment(ActionButtonAlignment actionButtonAlignment) {
    this.actionButtonAlignment = actionButtonAlignment;
  }

  @Override
  public int hashCode() {
    // Nine fields, with the buttons first. The button list's hash walks every button, so editing a
    // button changes this column's hash.
    return 31 * super.hashCode() + Objects.hash(components, header, value, width, sortable, filterable,
            asActionColumn, actionColumnAsMenu, actionButtonAlignment);
  }

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj))
      return false;
    DataTableColumn other = (DataTableColumn) obj;
    // The button lists are compared in order, so the same buttons in another order make two
    // columns unequal. The alignment uses ==, which is enough for enum constants.
    return Objects.equals(components, other.components) && Objects.equals(header, other.header)
            && Objects.equals(value, other.value) && Objects.equals(width, other.width)
            && Objects.equals(sortable, other.sortable) && Objects.equals(filterable, other.filterable)
            && Objects.equals(asActionColumn, other.asActionColumn)
            && Objects.equals(actionColumnAsMenu, other.actionColumnAsMenu)
            && actionButtonAlignment == other.actionButtonAlignment;
  }
}
