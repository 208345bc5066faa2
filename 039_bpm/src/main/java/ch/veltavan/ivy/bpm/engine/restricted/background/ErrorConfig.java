package ch.veltavan.ivy.bpm.engine.restricted.background;

import ch.veltavan.ivy.process.model.value.ErrorCode;

import java.util.Objects;

/**
 * Determines how the process responds when a background operation fails: either the failure is
 * ignored and the process goes on, or an error with the given error code is raised.
 */
public final class ErrorConfig {

  /**
   * Failures are not ignored; they raise an error with the code {@link ErrorCode#UNSPECIFIED}.
   */
  public static final ErrorConfig DEFAULT = new ErrorConfig(false, ErrorCode.UNSPECIFIED);

  private final boolean ignore;
  private final ErrorCode errorCode;

  /**
   * @param ignore whether a failure is ignored
   * @param errorCode the code of the error raised on a failure that is not ignored
   */
  public ErrorConfig(boolean ignore, ErrorCode errorCode) {
    this.ignore = ignore;
    this.errorCode = errorCode;
  }

  /**
   * @return whether a failure is ignored
   */
  public boolean shouldIgnore() {
    return ignore;
  }

  public ErrorCode getErrorCode() {
    return errorCode;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ErrorConfig other)) {
      return false;
    }
    return ignore == other.ignore && Objects.equals(errorCode, other.errorCode);
  }

  @Override
  public int hashCode() {
    return Objects.hash(ignore, errorCode);
  }

  @Override
  public String toString() {
    return "ErrorConfig [ignore=" + ignore + ", errorCode=" + errorCode + "]";
  }
}
