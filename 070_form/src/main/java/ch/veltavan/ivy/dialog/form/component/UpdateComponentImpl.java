/*
 * Adds to a component that can be disabled whether a change updates the form, and the listener
 * expression run then. Both are added to the inherited equality.
 */
package ch.veltavan.ivy.dialog.form.component;

import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.FormExpression;

import java.util.Objects;

/**
 * Component that can update the form on change and call a listener expression then.
 */
public abstract class UpdateComponentImpl extends DisabledComponentImpl implements Form.UpdateComponent {

  /**
   * A boxed Boolean, so a setter may store null; Objects.equals and Objects.hash handle that.
   */
  private Boolean updateOnChange = false;
  private FormExpression listener = FormExpression.EMPTY;

  @Override
  public Boolean getUpdateOnChange() {
    return updateOnChange;
  }

  public void setUpdateOnChange(Boolean updateOnChange) {
    this.updateOnChange = updateOnChange;
  }

  @Override
  public FormExpression getListener() {
    return listener;
  }

  public void setListener(FormExpression listener) {
    this.listener = listener;
  }

  @Override
  public int hashCode() {
    return 31 * super.hashCode() + Objects.hash(updateOnChange, listener);
  }

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj))
      return false;
    // The cast is safe because super.equals has already required the exact same class.
    UpdateComponentImpl other = (UpdateComponentImpl) obj;
    return Objects.equals(updateOnChange, other.updateOnChange) && Objects.equals(listener, other.listener);
  }
}
