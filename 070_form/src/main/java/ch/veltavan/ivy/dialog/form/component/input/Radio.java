/*
 * Adds a label, a value expression and a row-or-column orientation to the shared choice-item
 * state. Static and dynamic items come from SelectItems.
 */
package ch.veltavan.ivy.dialog.form.component.input;

import ch.veltavan.ivy.dialog.form.FormExpression;

import java.util.Objects;

/**
 * Choice of one item shown as radio buttons, laid out in a row or a column.
 */
public class Radio extends SelectItems {

  /** lower-case names, as the renderer compares them with "vertical" */
  public enum RadioOrientation {
    horizontal, vertical
  }

  private FormExpression label = FormExpression.EMPTY;
  private FormExpression value = FormExpression.EMPTY;
  /**
   * Defaults to horizontal. Equals compares it with Objects.equals, so null is allowed and matches
   * only null.
   */
  private RadioOrientation orientation = RadioOrientation.horizontal;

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

  public RadioOrientation getOrientation() {
    return orientation;
  }

  public void setOrientation(RadioOrientation orientation) {
    this.orientation = orientation;
  }

  @Override
  public int hashCode() {
    // The inherited hash already covers the items, so only the three fields declared here are
    // added.
    return 31 * super.hashCode() + Objects.hash(label, value, orientation);
  }

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj))
      return false;
    // Reached only after super.equals, which has already compared the items in SelectItems.
    Radio other = (Radio) obj;
    return Objects.equals(label, other.label)
            && Objects.equals(value, other.value)
            && Objects.equals(orientation, other.orientation);
  }
}
