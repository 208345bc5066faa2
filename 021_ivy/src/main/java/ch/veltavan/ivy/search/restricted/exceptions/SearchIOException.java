package ch.veltavan.ivy.search.restricted.exceptions;

/**
 * Special {@link SearchException} for IO errors in context of the search.
 */
public class SearchIOException extends SearchException
{
  /**
   * An explicit serialVersionUID keeps serialized instances compatible; without it Java computes
   * one that changes whenever the class structure changes.
   */
  private static final long serialVersionUID = 1L;

  /**
   * @see java.lang.Exception#Exception()
   */
  public SearchIOException()
  {
    super();
  }

  /**
   * @see java.lang.Exception#Exception(java.lang.String, java.lang.Throwable)
   */
  public SearchIOException(String message, Throwable cause)
  {
    super(message, cause);
  }

  /**
   * @see java.lang.Exception#Exception(java.lang.String)
   */
  public SearchIOException(String message)
  {
    super(message);
  }

  /**
   * @see java.lang.Exception#Exception(java.lang.Throwable)
   */
  public SearchIOException(Throwable cause)
  {
    super(cause);
  }
}
