package ch.veltavan.ivy.cm;

/**
 * Thrown when content of a content management system cannot be accessed or changed.
 */
public class ContentManagementException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public ContentManagementException(String message) {
    super(message);
  }

  public ContentManagementException(Throwable cause) {
    super(cause);
  }

  public ContentManagementException(String message, Throwable cause) {
    super(message, cause);
  }
}
