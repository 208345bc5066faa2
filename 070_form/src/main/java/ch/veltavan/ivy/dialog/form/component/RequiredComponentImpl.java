/*
 * Adds to an update component a required expression and the expression for the message shown when
 * the input is missing. Both are folded into the inherited equality.
 */
package ch.veltavan.ivy.dialog.form.component;

import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.FormExpression;

import java.util.Objects;

/**
 * Input component with a required expression and the message shown when it is missing.
 */
public abstract class RequiredComponentImpl extends UpdateComponentImpl implements Form.RequiredComponent {

  /**
   * Both start as FormExpression.EMPTY rather than null, so the getters return null only after a
   * setter has stored null.
   */
  private FormExpression required = FormExpression.EMPTY;
  private FormExpression requiredMessage = FormExpression.EMPTY;

  @Override
  public FormExpression getRequired() {
    return required;
  }

  public void setRequired(FormExpression required) {
    this.required = required;
  }

  @Override
  public FormExpression getRequiredMessage() {
    return requiredMessage;
  }

  public void setRequiredMessage(FormExpression requiredMessage) {
    this.requiredMessage = requiredMessage;
  }

  @Override
  public int hashCode() {
    return 31 * super.hashCode() + Objects.hash(required, requiredMessage);
  }

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj))
      return false;
    // The cast is safe because super.equals has already checked that obj has the exact same class.
    RequiredComponentImpl other = (RequiredComponentImpl) obj;
    return Objects.equals(required, other.required) && Objects.equals(requiredMessage, other.requiredMessage);
  }
}
