/*
 * Immutable pairing of a timeout expression in seconds with an IgnoreableExceptionConfig, both
 * required to be non-null. setSeconds and setException return new instances through the
 * constructor, so the checks run again and the original stays unchanged. Equality and hash code
 * use both fields.
 */
package ch.veltavan.ivy.process.model.element.activity.value;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TechnicalTimeout
{
  /**
   * Held as a script expression rather than a number, so the seconds value is neither evaluated
   * nor range-checked here.
   */
  private final IvyScriptExpression timeoutInSeconds;
  private final IgnoreableExceptionConfig exception;

  public TechnicalTimeout(IvyScriptExpression timeoutInSeconds, IgnoreableExceptionConfig exception)
  {
    API.checkParameterNotNull(timeoutInSeconds, "timeoutInSeconds");
    API.checkParameterNotNull(exception, "exception");
    this.timeoutInSeconds = timeoutInSeconds;
    this.exception = exception;
  }

  public IvyScriptExpression getSeconds()
  {
    return timeoutInSeconds;
  }
  
  public TechnicalTimeout setSeconds(IvyScriptExpression sec)
  {
    return new TechnicalTimeout(sec, this.exception);
  }

  public IgnoreableExceptionConfig getException()
  {
    return exception;
  }
  
  public TechnicalTimeout setException(IgnoreableExceptionConfig fail)
  {
    return new TechnicalTimeout(this.timeoutInSeconds, fail);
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
    // The classes must match exactly, so a subclass instance is never equal to this class.
    if (getClass() != obj.getClass())
    {
      return false;
    }
    final TechnicalTimeout other = (TechnicalTimeout) obj;
    return new EqualsBuilder()
      .append(this.timeoutInSeconds, other.timeoutInSeconds)
      .append(this.exception, other.exception)
      .isEquals();
  }
  
  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
      .append(this.timeoutInSeconds)
      .append(this.exception)
      .toHashCode();
  }
  
  @Override
  public String toString()
  {
    // Uses the runtime class name, so a subclass prints its own name, unlike CacheConfig, which
    // hard-codes its name.
    return getClass().getSimpleName()+" /seconds="+timeoutInSeconds+" /exception="+exception;
  }
}
