package ch.veltavan.ivy.process.model.element.value;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.PID;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Exception handler configuration.
 * <p>
 * An exception configuration should specify an {@link ErrorCode} ({@link #getErrorCode()}), if it
 * may run into an error state. It can additionally specify the target PID ({@link #getTarget()}),
 * to which the execution flow is forwarded.
 */
public class ExceptionConfig
{
  /**
   * target may be null, which means there is no exception handler. code is never null.
   */
  private PID target;
  private ErrorCode code;
  
  public ExceptionConfig(ErrorCode code)
  {
    this(null, code);
  }
  
  public ExceptionConfig(PID targetPid, ErrorCode code)
  {
    // Only the code is checked. A null target is allowed and makes hasExceptionStart() return
    // false.
    API.checkParameterNotNull(code, "code");
    this.target = targetPid;
    this.code = code;
  }
  
  /**
   * Returns the <em>exception target PID</em>, if available; or {@code null} otherwise.
   *
   * @return {@code null} if there is no associated <em>exception handler</em>.
   */
  public PID getTarget()
  {
    return target;
  }
  
  /**
   * Returns a new config, and passing null removes the target. IgnoreableExceptionConfig overrides
   * this so that its ignore flag is kept.
   */
  public ExceptionConfig setPID(PID newTarget)
  {
    return new ExceptionConfig(newTarget, code);
  }
  
  /**
   * @return <code>true</code> if a target PID is set; otherwise {@code false}.
   */
  public boolean hasExceptionStart()
  {
    if (target != null)
    {
      return true;
    }
    return false;
  }
  
  public ErrorCode getErrorCode()
  {
    return code;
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
    // The classes must match exactly, so an ExceptionConfig never equals an
    // IgnoreableExceptionConfig with the same target and code. This keeps equals symmetric with
    // the subclass override.
    if (getClass() != obj.getClass())
    {
      return false;
    }
    
    ExceptionConfig other = (ExceptionConfig) obj;
    return new EqualsBuilder()
            .append(target, other.target)
            .append(code, other.code)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
            .append(target)
            .append(code)
            .toHashCode();
  }

  @Override
  public String toString()
  {
    // The text is the raw error code. " /target=" and the target are added only when a target is
    // set.
    StringBuilder builder = new StringBuilder(code.getRawCode());
    if (target != null)
    {
      builder.append(new StringBuilder(" /target=").append(target));
    }
    return builder.toString();
  }
}
