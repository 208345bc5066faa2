/*
 * Adds an ignore flag to the exception configuration and offers three ready-made forms: default
 * (no target, not ignored), ignored (no target, ignored) and handled (target set, not ignored).
 * Instances are replaced rather than changed, since setIgnored and setPID return new objects that
 * carry the other fields over. A fourth factory strips quotes and surrounding whitespace from an
 * error-handler text and hands the rest to ExceptionConfigConverter.
 */
package ch.veltavan.ivy.process.model.element.value;

import ch.veltavan.ivy.process.acl.element.value.ExceptionConfigConverter;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.PID;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Exception handler configuration extended by the boolean flag {@link #ignore}.
 */
public class IgnoreableExceptionConfig extends ExceptionConfig
{
  private final boolean ignore;
  
  public static IgnoreableExceptionConfig createDefault(ErrorCode code)
  {
    return new IgnoreableExceptionConfig(null, code, false);
  }
  
  public static IgnoreableExceptionConfig createIgnored(ErrorCode code)
  {
    return new IgnoreableExceptionConfig(null, code, true);
  }
  
  public static IgnoreableExceptionConfig createHandled(PID target, ErrorCode code)
  {
    return new IgnoreableExceptionConfig(target, code, false);
  }
  
  public static IgnoreableExceptionConfig createFromErrorHandlerString(String errorHandler,
          ErrorCode errorCode)
  {
    // remove leading and trailing double quotes
    errorHandler = StringUtils.removeStart(errorHandler, "\"");
    // Each call removes at most one quote at its end: "\" <ignore>\"" becomes " <ignore>", then
    // "<ignore>" after trimming. A null text passes through both calls unchanged, and the trim
    // turns it into "".
    errorHandler = StringUtils.removeEnd(errorHandler, "\"");
    // trimToEmpty needs to be applied to errorHandlers like:
    // ' null'
    // ' <ignore>'
    errorHandler = StringUtils.trimToEmpty(errorHandler);
    
    // The converter alone decides how the cleaned text maps to target and ignore flag; errorCode
    // is passed through to it.
    return new ExceptionConfigConverter(errorHandler).toIgnoreExceptionWithCustomError(errorCode);
  }
  
  public IgnoreableExceptionConfig(PID target, ErrorCode code, boolean ignore)
  {
    super(target, code);
    this.ignore = ignore;
  }
  
  public boolean isIgnored()
  {
    return ignore;
  }
  
  public IgnoreableExceptionConfig setIgnored(boolean doIgnore)
  {
    return new IgnoreableExceptionConfig(getTarget(), getErrorCode(), doIgnore);
  }
  
  @Override
  public IgnoreableExceptionConfig setPID(PID newTarget)
  {
    // Overridden so the flag survives and the result stays this subtype; the inherited setPID
    // would build a plain ExceptionConfig without it.
    return new IgnoreableExceptionConfig(newTarget, getErrorCode(), ignore);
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

    IgnoreableExceptionConfig other = (IgnoreableExceptionConfig) obj;
    // The class check above guarantees other has exactly this class, so super.equals compares
    // target and code before the flag is added.
    return new EqualsBuilder()
            .appendSuper(super.equals(other))
            .append(ignore, other.ignore)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    // Combines the parent hash of target and code with the flag, matching the fields equals
    // compares.
    return new HashCodeBuilder()
            .appendSuper(super.hashCode())
            .append(ignore)
            .toHashCode();
  }
  
  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder(super.toString());
    // The flag appears only when true, giving "<raw code> /target=<pid> /ignored=true" or just
    // "<raw code>" for a default config.
    if (ignore)
    {
      builder.append(" /ignored=true");
    }
    return builder.toString();
  }
}
