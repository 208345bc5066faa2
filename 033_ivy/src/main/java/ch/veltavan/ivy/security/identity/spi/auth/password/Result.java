/*
 * Outcome of a password authentication, held entirely in the failure reason: null means success
 * and any other value means failure. Instances come only from the two factories, and equality and
 * hash code compare only the reason.
 */
package ch.veltavan.ivy.security.identity.spi.auth.password;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Result of a authentication purpose.
 */
public class Result {

  private final String reason;

  /**
   * A null reason here produces a result that reports success, because successful() only tests the
   * reason for null.
   */
  public static Result failed(String reason) {
    return new Result(reason);
  }

  public static Result success() {
    return new Result(null);
  }

  private Result(String reason) {
    this.reason = reason;
  }

  public boolean successful() {
    return reason == null;
  }

  public boolean hasFailed() {
    return !successful();
  }

  /**
   * Reason the login has failed.
   *
   * @return reason. Maybe null if successful
   */
  public String reason() {
    return reason;
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder().append(reason).toHashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    // Two successes are equal because both reasons are null, and two failures with the same text
    // are equal too.
    if (obj instanceof Result other) {
      return new EqualsBuilder().append(reason, other.reason).isEquals();
    }
    return false;
  }
}
