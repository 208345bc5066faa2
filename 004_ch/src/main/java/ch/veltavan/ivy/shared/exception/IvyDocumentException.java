/*
 * An unchecked exception that holds both a message and the underlying cause.
 */
package ch.veltavan.ivy.shared.exception;

public class IvyDocumentException extends RuntimeException {
  public IvyDocumentException(final String message, final Throwable throwable) {
    super(message, throwable);
  }
}
