/*
 * Holds an immutable timeout setting for an intermediate event: a time expression, an exception
 * configuration and the action to take. Each setter returns a copy with one field replaced, and
 * equals, hashCode and toString all work from the same three fields.
 */
package ch.veltavan.ivy.process.model.element.event.intermediate.value;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.value.ErrorCode;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Defines a timeout for intermediate events.
 */
public class IntermediateEventTimeout {

  /**
   * No timeout
   */
  public static final IntermediateEventTimeout NONE = new IntermediateEventTimeout(
      IvyScriptExpression.EMPTY,
      new ExceptionConfig(ErrorCode.IVY_EXPIRY_INTERMEDIATE_EVENT),
      IntermediateEventTimeoutAction.NOTHING);

  private final IvyScriptExpression time;
  private final ExceptionConfig exception;
  private final IntermediateEventTimeoutAction action;

  public IntermediateEventTimeout(IvyScriptExpression time,
      ExceptionConfig exception,
      IntermediateEventTimeoutAction action) {
    // All three setters build their copies through this constructor, so their arguments get the
    // same checks.
    API.checkParameterNotNull(time, "time");
    API.checkParameterNotNull(exception, "exception");
    API.checkParameterNotNull(action, "action");

    this.time = time;
    this.exception = exception;
    this.action = action;
  }

  public IvyScriptExpression getTime() {
    return this.time;
  }

  /**
   * Returns a new instance, and this one, including the shared NONE constant, stays unchanged, so
   * callers must keep the returned value.
   */
  public IntermediateEventTimeout setTime(IvyScriptExpression duration) {
    return new IntermediateEventTimeout(duration, this.exception, this.action);
  }

  public ExceptionConfig getException() {
    return this.exception;
  }

  public IntermediateEventTimeout setException(ExceptionConfig exception) {
    return new IntermediateEventTimeout(this.time, exception, this.action);
  }

  public IntermediateEventTimeoutAction getAction() {
    return this.action;
  }

  public IntermediateEventTimeout setAction(IntermediateEventTimeoutAction action) {
    return new IntermediateEventTimeout(this.time, this.exception, action);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Exact class comparison rather than instanceof, so a subclass instance never equals a plain
    // one, which keeps equals symmetric.
    if (getClass() != obj.getClass())
      return false;
    IntermediateEventTimeout other = (IntermediateEventTimeout) obj;
    // Each field is compared with its own equals through EqualsBuilder.
    return new EqualsBuilder().append(time, other.time)
        .append(exception, other.exception)
        .append(action, other.action)
        .isEquals();
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals, so equal timeouts always hash alike.
    return new HashCodeBuilder().append(time)
        .append(exception)
        .append(action)
        .toHashCode();
  }

  @Override
  public String toString() {
    // The exception field is printed under the label exceptionStart, for example
    // "IntermediateEventTimeout /time=... /exceptionStart=... /action=NOTHING".
    return getClass().getSimpleName()
        + " /time=" + getTime()
        + " /exceptionStart=" + getException()
        + " /action=" + getAction();
  }

}
