/*
 * An unchecked exception that wraps a cause with a message, so callers need not declare it.
 */
package ch.veltavan.ivy.shared.exception;

public class IvyIOException extends RuntimeException {
  public IvyIOException(final String message, final Throwable throwable) {
    super(message, throwable);
  }
}
