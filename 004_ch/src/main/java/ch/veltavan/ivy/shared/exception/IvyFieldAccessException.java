/*
 * An unchecked exception made from a message and its root cause.
 */
package ch.veltavan.ivy.shared.exception;

public class IvyFieldAccessException extends RuntimeException {
  public IvyFieldAccessException(final String message, final Throwable throwable) {
    super(message, throwable);
  }
}
