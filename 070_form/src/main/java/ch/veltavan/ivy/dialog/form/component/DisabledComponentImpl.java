/*
 * Adds a disabled expression to a visible form component and folds it into the inherited hashCode
 * and equals.
 */
package ch.veltavan.ivy.dialog.form.component;

import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.FormExpression;

import java.util.Objects;

/**
 * Visible component with a disabled expression; an empty expression leaves it enabled.
 */
public abstract class DisabledComponentImpl extends VisibleComponentImpl implements Form.DisabledComponent {

  private FormExpression disabled = FormExpression.EMPTY;

  @Override
  public FormExpression getDisabled() {
    return disabled;
  }

  public void setDisabled(FormExpression disabled) {
    this.disabled = disabled;
  }

  @Override
  public int hashCode() {
    // Each level multiplies the parent hash by 31 before adding its own, so equal values held at
    // different levels usually hash differently.
    return 31 * super.hashCode() + Objects.hash(disabled);
  }

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj))
      return false;
    return Objects.equals(disabled, ((DisabledComponentImpl) obj).disabled);
  }
}
