/*
 * Keeps a check box's label and value expressions, both starting as the shared empty expression,
 * and extends the inherited equality and hash with them.
 */
package ch.veltavan.ivy.dialog.form.component.input;

import ch.veltavan.ivy.dialog.form.FormExpression;
import ch.veltavan.ivy.dialog.form.component.UpdateComponentImpl;

import java.util.Objects;

/**
 * Check box bound to a boolean value expression.
 */
public class Checkbox extends UpdateComponentImpl {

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
    // This line runs only after super.equals has accepted obj, so the cast depends on that check
    // having turned away objects of another type.
    Checkbox other = (Checkbox) obj;
    return Objects.equals(label, other.label)
            && Objects.equals(value, other.value);
  }
}
