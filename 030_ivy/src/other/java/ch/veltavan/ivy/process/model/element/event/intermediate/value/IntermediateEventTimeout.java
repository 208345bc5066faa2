/*
 * Immutable value for an intermediate event's timeout, made of an IvyScript time expression, an
 * exception configuration and a timeout action. Each setter returns a new instance built through
 * the constructor and leaves the receiver unchanged, so callers must keep the returned object, for
 * example by passing it to IntermediateTimeout.setTimeout. Equality and hash code cover all three
 * fields, so two timeouts built separately from equal parts compare equal.
 */
package ch.veltavan.ivy.process.model.element.event.intermediate.value;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.workflow.IntermediateEventTimeoutAction;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IntermediateEventTimeout
{
  /**
   * Default for events without a timeout: an empty time expression, the intermediate-event expiry
   * error code and the NOTHING action. Sharing one instance is harmless because its fields are
   * final and no method changes them.
   */
  public static final IntermediateEventTimeout NONE = new IntermediateEventTimeout(IvyScriptExpression.EMPTY, new ExceptionConfig(ErrorCode.IVY_EXPIRY_INTERMEDIATE_EVENT), IntermediateEventTimeoutAction.NOTHING);
  
  private final IvyScriptExpression time;
  private final ExceptionConfig exception;
  private final IntermediateEventTimeoutAction action;

  /**
   * Each argument goes through API.checkParameterNotNull before it is stored. The three fields are
   * final and are assigned only here.
   */
  public IntermediateEventTimeout(IvyScriptExpression time, ExceptionConfig exception, IntermediateEventTimeoutAction action)
  {
    API.checkParameterNotNull(time, "time");
    API.checkParameterNotNull(exception, "exception");
    API.checkParameterNotNull(action, "action");
    this.time = time;
    this.exception = exception;
    this.action = action;
  }

  public IvyScriptExpression getTime()
  {
    return time;
  }

  /**
   * Copy-on-write. For example, NONE.setTime(expr) yields a new timeout with expr, NONE's
   * exception config and NOTHING, while NONE keeps its empty time. The new value passes through
   * the constructor checks again.
   */
  public IntermediateEventTimeout setTime(IvyScriptExpression duration)
  {
    return new IntermediateEventTimeout(duration, exception, action);
  }

  public ExceptionConfig getException()
  {
    return exception;
  }

  public IntermediateEventTimeout setException(ExceptionConfig exception)
  {
    return new IntermediateEventTimeout(time, exception, action);
  }

  public IntermediateEventTimeoutAction getAction()
  {
    return action;
  }

  public IntermediateEventTimeout setAction(IntermediateEventTimeoutAction action)
  {
    return new IntermediateEventTimeout(time, exception, action);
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
    // Compares exact classes instead of using instanceof, so a subclass instance never equals a
    // plain IntermediateEventTimeout, which keeps equals symmetric.
    if (getClass() != obj.getClass())
    {
      return false;
    }
    IntermediateEventTimeout other = (IntermediateEventTimeout) obj;
    // Compares field by field through each field's own equals. Keep this in step with hashCode
    // below, which appends the same three fields in the same order.
    return new EqualsBuilder()
      .append(time, other.time)
      .append(exception, other.exception)
      .append(action, other.action)
      .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
      .append(time)
      .append(exception)
      .append(action)
      .toHashCode();
  }

  @Override
  public String toString()
  {
    // Debug text built from the getters, such as "IntermediateEventTimeout /time=…
    // /exceptionStart=… /action=…", with each part rendered by that value's toString.
    return new StringBuilder(this.getClass().getSimpleName())
      .append(" /time=").append(getTime())
      .append(" /exceptionStart=").append(getException())
      .append(" /action=").append(getAction())
      .toString();
  }
}
