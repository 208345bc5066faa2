package ch.veltavan.ivy.process.model.element.activity.value;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Configuration of a technical timeout
 */
public class TechnicalTimeout {

  /**
   * Held as an expression, not a number. The value it yields is read as seconds, as stated by the
   * getter.
   */
  private final IvyScriptExpression timeoutInSeconds;
  private final IgnoreableExceptionConfig exception;
  
  /**
   * Both setters build through this constructor, so their arguments pass the same null checks.
   */
  public TechnicalTimeout(IvyScriptExpression timeoutInSeconds, IgnoreableExceptionConfig exception) {
    API.checkParameterNotNull(timeoutInSeconds, "timeoutInSeconds");
    API.checkParameterNotNull(exception, "exception");
    
    this.timeoutInSeconds = timeoutInSeconds;
    this.exception = exception;
  }
  
  /**
   * The time out of execution in seconds.
   * @return timeout
   */
  public IvyScriptExpression getSeconds() {
    return timeoutInSeconds;
  }
  
  /**
   * Sets the timeout of the operation
   * @param timeout new execution timeout
   * @return the new timeout
   */
  public TechnicalTimeout setSeconds(IvyScriptExpression timeout) {
    // Returns a new timeout with the same exception config; this instance keeps its old seconds.
    return new TechnicalTimeout(timeout, exception);
  }
  
  /**
   * Configuration of an ExceptionEvent for handling timeouts.
   * @return timeout exception config
   */
  public IgnoreableExceptionConfig getException() {
    return exception;
  }
  
  /**
   * Sets the exception configuration
   * @param exception the new exception config
   * @return the new timeout
   */
  public TechnicalTimeout setException(IgnoreableExceptionConfig exception) {
    return new TechnicalTimeout(timeoutInSeconds, exception);
  }
    
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // The exact class must match, so a subclass instance never equals a plain TechnicalTimeout.
    if (getClass() != obj.getClass()) {
      return false;
    }
    final TechnicalTimeout other = (TechnicalTimeout) obj;
    return new EqualsBuilder()
            .append(this.timeoutInSeconds, other.timeoutInSeconds)
            .append(this.exception, other.exception)
            .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder()
            .append(timeoutInSeconds)
            .append(exception)
            .toHashCode();
  }
  
  /**
   * Uses the runtime class name, so a subclass prints its own name before the seconds and the
   * exception.
   */
  @Override
  public String toString() {
    return new StringBuilder()
      .append(getClass().getSimpleName())
      .append(" /seconds=").append(timeoutInSeconds)
      .append(" /exception=").append(exception)
      .toString();
  }

}
