/*
 * Holds a multi-line input's label and value expressions, its row count and the auto-resize flag.
 * All of them take part in equals and hashCode after the inherited state.
 */
package ch.veltavan.ivy.dialog.form.component.input;

import ch.veltavan.ivy.dialog.form.FormExpression;
import ch.veltavan.ivy.dialog.form.component.RequiredComponentImpl;

import java.util.Objects;

/**
 * Multi-line input with a row count that can grow with its content.
 */
public class Textarea extends RequiredComponentImpl {

  private FormExpression label = FormExpression.EMPTY;
  private FormExpression value = FormExpression.EMPTY;
  /**
   * Kept as a string with default "5". It is stored as given, so a non-numeric value is not
   * rejected here.
   */
  private String rows = "5";
  /**
   * Starts true, unlike the Boolean flags of the other input components shown, which start false.
   */
  private Boolean autoResize = true;

  public FormExpression getLabel() {
    return label;
  }

  public void setLabel(FormExpression label) {
    this.label = label;
  }

  public FormExpression getValue() {
    return value;
  }

  public void setValue(FormExpression value) {
    this.value = value;
  }

  public String getRows() {
    return rows;
  }

  public void setRows(String rows) {
    this.rows = rows;
  }

  public Boolean getAutoResize() {
    return autoResize;
  }

  public void setAutoResize(Boolean autoResize) {
    this.autoResize = autoResize;
  }

  @Override
  public int hashCode() {
    return 31 * super.hashCode() + Objects.hash(label, value, rows, autoResize);
  }

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj))
      return false;
    Textarea other = (Textarea) obj;
    return Objects.equals(label, other.label)
            && Objects.equals(value, other.value)
            && Objects.equals(rows, other.rows)
            && Objects.equals(autoResize, other.autoResize);
  }
}
