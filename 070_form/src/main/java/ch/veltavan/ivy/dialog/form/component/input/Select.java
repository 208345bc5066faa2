/*
 * Adds only a label and a value expression to the shared choice-item state. Static and dynamic
 * items and their comparison live in SelectItems.
 */
package ch.veltavan.ivy.dialog.form.component.input;

import ch.veltavan.ivy.dialog.form.FormExpression;

import java.util.Objects;

/**
 * Drop-down choice of one item from static and dynamic items.
 */
public class Select extends SelectItems {

  private FormExpression label = FormExpression.EMPTY;
  private FormExpression value = FormExpression.EMPTY;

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

  @Override
  public int hashCode() {
    return 31 * super.hashCode() + Objects.hash(label, value);
  }

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj))
      return false;
    // super.equals has already compared the items, so only label and value are left to check here.
    Select other = (Select) obj;
    return Objects.equals(label, other.label)
            && Objects.equals(value, other.value);
  }
}
