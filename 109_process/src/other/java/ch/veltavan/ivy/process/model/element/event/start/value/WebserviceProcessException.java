/*
 * Immutable setting for web service process exceptions: an activation flag with a condition
 * expression and a message expression. Each setter returns a new instance with one value changed,
 * and equals, hashCode and toString all cover the same three fields.
 */
package ch.veltavan.ivy.process.model.element.event.start.value;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class WebserviceProcessException {

  /**
   * Value for when the setting is off: deactivated, with empty condition and message expressions.
   */
  public static final WebserviceProcessException INACTIVE = new WebserviceProcessException(false,
          IvyScriptExpression.EMPTY, IvyScriptExpression.EMPTY);

  private final boolean isActivated;
  private final IvyScriptExpression condition;
  private final IvyScriptExpression message;

  /**
   * Condition and message both go through non-null parameter checks; INACTIVE shows
   * IvyScriptExpression.EMPTY as the value used for an unset expression.
   */
  public WebserviceProcessException(boolean isActivated, IvyScriptExpression condition,
          IvyScriptExpression message) {
    API.checkParameterNotNull(condition, "condition");
    API.checkParameterNotNull(message, "message");
    this.isActivated = isActivated;
    this.condition = condition;
    this.message = message;
  }

  public boolean isActivated() {
    return isActivated;
  }

  public WebserviceProcessException setActivated(boolean active) {
    return new WebserviceProcessException(active, condition, message);
  }

  public IvyScriptExpression getCondition() {
    return condition;
  }

  public WebserviceProcessException setCondition(IvyScriptExpression condition) {
    return new WebserviceProcessException(isActivated, condition, message);
  }

  public IvyScriptExpression getMessage() {
    return message;
  }

  public WebserviceProcessException setMessage(IvyScriptExpression message) {
    return new WebserviceProcessException(isActivated, condition, message);
  }

  /**
   * Requires an exact class match, so a subclass instance never equals a base instance.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    WebserviceProcessException other = (WebserviceProcessException) obj;
    return new EqualsBuilder()
      .append(isActivated, other.isActivated)
      .append(condition, other.condition)
      .append(message, other.message)
      .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder()
      .append(isActivated)
      .append(condition)
      .append(message)
      .toHashCode();
  }

  /**
   * INACTIVE prints as WebserviceProcessException /active=false, then /condition= and /message=,
   * each followed by the empty expression's string form.
   */
  @Override
  public String toString() {
    return getClass().getSimpleName()
            + " /active=" + isActivated
            + " /condition=" + condition
            + " /message=" + message;
  }

}
