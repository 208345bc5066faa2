package ch.veltavan.ivy.process.model.element.event.end.value;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.value.ErrorCode;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Defines an error which can be thrown through an error end event.
 *
 * @see ch.veltavan.ivy.process.model.element.event.end.ErrorEnd
 *
 */
public class ErrorDefinition {

  /**
   * Both fields are final and the setters return new instances, so an ErrorDefinition never
   * changes after construction.
   */
  private final IvyScriptExpression errorExpression;
  private final ErrorCode errorCode;

  /**
   * Creates an instance of ErrorDefinition.
   * @param errorExpression the script expression defining the error
   * @param errorCode the code of this error
   */
  public ErrorDefinition(String errorExpression, String errorCode) {
    // Plain strings are wrapped here, so both forms of construction go through the same null
    // checks below.
    this(
            new IvyScriptExpression(errorExpression),
            ErrorCode.of(errorCode));
  }

  /**
   * Creates an instance of ErrorDefinition.
   * @param errorExpression the script expression defining the error
   * @param errorCode the code of this error
   */
  public ErrorDefinition(IvyScriptExpression errorExpression, ErrorCode errorCode) {
    // Neither part may be null; an empty expression or code is allowed and is reported by isEmpty.
    API.checkParameterNotNull(errorExpression, "errorExpression");
    API.checkParameterNotNull(errorCode, "errorCode");
    this.errorExpression = errorExpression;
    this.errorCode = errorCode;
  }

  /**
   * Gets the script expression defining the error
   * @return the script expression defining the error
   */
  public IvyScriptExpression getErrorExpression() {
    return errorExpression;
  }
  
  /**
   * Sets the script expression defining the error
   * @param expression the script expression defining the error
   * @return a new ErrorDefinition with the given expression
   */
  public ErrorDefinition setErrorExpression(IvyScriptExpression expression) {
    // The original stays unchanged; a null expression fails the constructor's check.
    return new ErrorDefinition(expression, errorCode);
  }

  /**
   * Gets the code of this error definition
   * @return the code of this error definition
   */
  public ErrorCode getErrorCode() {
    return errorCode;
  }
  
  /**
   * Sets the code of this error definition
   * @param code the code of this error definition
   * @return a new ErrorDefinition with the given code
   */
  public ErrorDefinition setErrorCode(ErrorCode code) {
    return new ErrorDefinition(errorExpression, code);
  }

  /**
   * Returns {@code true} if both the error expression and the error code are empty, {@code false}
   * otherwise.
   * @return Whether this ErrorDefinition is empty
   */
  public boolean isEmpty() {
    // Empty only when both parts are empty; an expression without a code, or the reverse, is not
    // empty.
    if (errorExpression.isEmpty() && errorCode.isEmpty()) {
      return true;
    }
    return false;
  }
  
  @Override
  public boolean equals(Object obj) {
    if(this == obj) {
      return true;
    }
    if(obj == null) {
      return false;
    }
    // Comparing exact classes rather than using instanceof means a subclass instance is never
    // equal to a plain ErrorDefinition.
    if(getClass() != obj.getClass()) {
      return false;
    }
    ErrorDefinition other = (ErrorDefinition) obj;
    return new EqualsBuilder()
      .append(errorExpression, other.errorExpression)
      .append(errorCode, other.errorCode)
      .isEquals();
  }
  
  @Override
  public int hashCode() {
    // Uses the same two fields as equals, so equal definitions always hash alike.
    return new HashCodeBuilder()
      .append(errorExpression)
      .append(errorCode)
      .toHashCode();
  }
  
  @Override
  public String toString() {
    return getClass().getSimpleName()
      + " /errorExpression=" + errorExpression
      + " /errorCode=" + errorCode;
  }
}
