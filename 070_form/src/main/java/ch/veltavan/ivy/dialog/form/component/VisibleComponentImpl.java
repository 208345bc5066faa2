/*
 * Adds a visible expression to the base component and includes it in equality. The disabled,
 * update and required levels each build on this class in turn.
 */
package ch.veltavan.ivy.dialog.form.component;

import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.FormExpression;

import java.util.Objects;

/**
 * Component with a visible expression; an empty expression renders the component always.
 */
public abstract class VisibleComponentImpl extends ComponentImpl implements Form.VisibleComponent {

  private FormExpression visible = FormExpression.EMPTY;

  @Override
  public FormExpression getVisible() {
    return visible;
  }

  public void setVisible(FormExpression visible) {
    this.visible = visible;
  }

  @Override
  public int hashCode() {
    return 31 * super.hashCode() + Objects.hash(visible);
  }

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj))
      return false;
    // The cast cannot fail: super.equals returns true only for an object of this exact class.
    return Objects.equals(visible, ((VisibleComponentImpl) obj).visible);
  }
}
