/*
 * An unchecked exception that keeps a message and the original cause.
 */
package ch.veltavan.ivy.shared.exception;

public class IvyConvertException extends RuntimeException {
  public IvyConvertException(final String message, final Throwable throwable) {
    super(message, throwable);
  }
}
