/*
 * Immutable value. Both parts must be non-null, and each setter returns a new instance with one
 * part replaced. The string constructor wraps raw text in the two value types before the same
 * checks run. isEmpty, equals and hashCode all look at both parts, and toString prints them after
 * the class name.
 */
package ch.veltavan.ivy.process.model.element.event.end.value;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.value.ErrorCode;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Groups an error {@link IvyScriptExpression} and its error code.
 */
public class ErrorDefinition
{
 private final IvyScriptExpression errorExpression;
 private final ErrorCode errorCode;

 /**
  * Wraps each string first, so the null checks in the other constructor see the wrapper objects,
  * not these strings.
  */
 public ErrorDefinition(String errorExpression, String errorCode) {
  this(new IvyScriptExpression(errorExpression), new ErrorCode(errorCode));
 }

 public ErrorDefinition(IvyScriptExpression errorExpression, ErrorCode errorCode) {
  API.checkParameterNotNull(errorExpression, "errorExpression");
  API.checkParameterNotNull(errorCode, "errorCode");
  this.errorExpression = errorExpression;
  this.errorCode = errorCode;
 }

 public IvyScriptExpression getErrorExpression()
 {
  return errorExpression;
 }

 public ErrorDefinition setErrorExpression(IvyScriptExpression expression)
 {
  return new ErrorDefinition(expression, errorCode);
 }

 public ErrorCode getErrorCode()
 {
  return errorCode;
 }

 public ErrorDefinition setErrorCode(ErrorCode code)
 {
  return new ErrorDefinition(errorExpression, code);
 }

 /**
  * True only when both parts are empty. For example, a set expression with an empty code gives
  * false.
  */
 public boolean isEmpty() {
  if (errorExpression.isEmpty()
          && errorCode.isEmpty())
  {
   return true;
  }
  return false;
 }

 @Override
 public boolean equals(Object obj)
 {
   if (this == obj)
   {
     return true;
   }
   if (obj == null)
   {
     return false;
   }
   if (getClass() != obj.getClass())
   {
     return false;
   }
   ErrorDefinition other = (ErrorDefinition) obj;
   return new EqualsBuilder().
           append(errorExpression, other.errorExpression).
           append(errorCode, other.errorCode).
           isEquals();
 }

 @Override
 public int hashCode()
 {
   // Hashes the same two fields that equals compares.
   return new HashCodeBuilder().
           append(errorExpression).
           append(errorCode).
           toHashCode();
 }

 @Override
 public String toString()
 {
   // Gives output in the form "ErrorDefinition /errorExpression=… /errorCode=…", where each part
   // comes from that field's own toString.
   return new StringBuilder(getClass().getSimpleName())
           .append(" /errorExpression=").append(errorExpression)
           .append(" /errorCode=").append(errorCode)
           .toString();
 }


}
