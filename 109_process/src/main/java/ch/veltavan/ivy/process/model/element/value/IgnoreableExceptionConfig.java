package ch.veltavan.ivy.process.model.element.value;

import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.PID;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * An {@link ExceptionConfig} which additionally can be marked as ignored.
 */
public class IgnoreableExceptionConfig extends ExceptionConfig
{
  /**
   * Ignored or not is part of equality and hashCode.
   */
  private final boolean ignore;

  /**
   * {@link ExceptionConfig} just with ErrorCode, PID null, not ignored.
   * @return default exception config.
   */
  public static IgnoreableExceptionConfig createDefault(ErrorCode code)
  {
    return new IgnoreableExceptionConfig(null, code, false);
  }

  /**
   * {@link ExceptionConfig} just with ErrorCode, PID null.
   * @return ignored exception config.
   */
  public static IgnoreableExceptionConfig createIgnored(ErrorCode code)
  {
    return new IgnoreableExceptionConfig(null, code, true);
  }

  /**
   * {@link ExceptionConfig} with PID and ErrorCode.
   * @return handled exception config, not ignored.
   */
  public static IgnoreableExceptionConfig createHandled(PID target, ErrorCode code)
  {
    return new IgnoreableExceptionConfig(target, code, false);
  }

  /**
   * The target may be null. The code is checked for null by the superclass.
   */
  public IgnoreableExceptionConfig(PID target, ErrorCode code, boolean ignore)
  {
    super(target, code);
    this.ignore = ignore;
  }

  /**
   * @return true if the exception is ignored
   */
  public boolean isIgnored()
  {
    return ignore;
  }

  /**
   * Keeps the target and code; only the flag changes.
   */
  public IgnoreableExceptionConfig setIgnored(boolean doIgnore)
  {
    return new IgnoreableExceptionConfig(getTarget(), getErrorCode(), doIgnore);
  }

  /**
   * Overridden so the result stays an IgnoreableExceptionConfig. Without it the inherited method
   * would return a plain ExceptionConfig and drop the ignore flag.
   */
  @Override
  public IgnoreableExceptionConfig setPID(PID newTarget)
  {
    return new IgnoreableExceptionConfig(newTarget, getErrorCode(), this.ignore);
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

    // The super check compares target and code. Its class test passes, since both objects already
    // have the same class.
    return new EqualsBuilder()
            .appendSuper(super.equals(other))
            .append(this.ignore, other.ignore)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    // Built from the same fields as equals, so equal objects share a hash code.
    return new HashCodeBuilder()
            .appendSuper(super.hashCode())
            .append(ignore)
            .toHashCode();
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder(super.toString());
    // The flag appears in the text only when it is true, so "code" means not ignored.
    if (this.ignore)
    {
      builder.append(" /ignored=true");
    }
    return builder.toString();
  }
}
