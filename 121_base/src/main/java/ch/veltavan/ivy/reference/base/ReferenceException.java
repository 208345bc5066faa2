package ch.veltavan.ivy.reference.base;

/**
 * Thrown when a reference can not be resolved or its references can not be collected.
 */
public class ReferenceException extends Exception {
  private static final long serialVersionUID = 1L;

  public ReferenceException(String message) {
    super(message);
  }

  public ReferenceException(String message, Throwable cause) {
    super(message, cause);
  }
}
