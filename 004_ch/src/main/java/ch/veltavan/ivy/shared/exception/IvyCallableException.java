/*
 * An unchecked exception that wraps a cause; the one-argument constructor takes its message from
 * the cause's toString.
 */
package ch.veltavan.ivy.shared.exception;

public class IvyCallableException extends RuntimeException {

  public IvyCallableException(final Throwable throwable) {
    super(throwable);
  }

  public IvyCallableException(final String message, final Throwable throwable) {
    super(message, throwable);
  }
}
