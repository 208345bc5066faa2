package ch.veltavan.ivy.process.model.element.value;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.PID;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Configuration of the exception handling of an element.
 *
 * <p> It holds an optional target {@link PID} of the exception handling element
 * and the {@link ErrorCode} of the error.
 */
public class ExceptionConfig
{
  private final PID target;
  private final ErrorCode code;

  /**
   * Creates a config without a target, so hasExceptionStart is false.
   */
  public ExceptionConfig(ErrorCode code)
  {
    this(null, code);
  }

  public ExceptionConfig(PID targetPid, ErrorCode code)
  {
    // The code is required; the target may be null.
    API.checkParameterNotNull(code, "code");

    this.target = targetPid;
    this.code = code;
  }

  /**
   * If no targetPid is assigned, null is returned.
   * @return an Target of {@link PID}
   */
  public PID getTarget()
  {
    return target;
  }

  /**
   * Returns a copy with the new target. Passing null removes the target.
   */
  public ExceptionConfig setPID(PID newTarget)
  {
    return new ExceptionConfig(newTarget, code);
  }

  /**
   * True only when a target is set.
   */
  public boolean hasExceptionStart()
  {
    if (target != null)
    {
      return true;
    }
    return false;
  }

  /**
   * @return the ErrorCode, implementation- specific code of the Errors.
   */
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
    // Requires the exact same class, so an IgnoreableExceptionConfig with the same target and code
    // is never equal to this one.
    if (getClass() != obj.getClass())
    {
      return false;
    }

    ExceptionConfig other = (ExceptionConfig) obj;

    return new EqualsBuilder()
            .append(this.target, other.target)
            .append(this.code, other.code)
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
    // Starts with the raw code. The target is appended only when one is set, for example "code
    // /target=..." versus just "code".
    StringBuilder builder = new StringBuilder(this.code.getRawCode());
    if (target != null)
    {
      builder.append(" /target="+this.target);
    }
    return builder.toString();
  }
}
