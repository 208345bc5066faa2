package ch.veltavan.ivy.search.restricted.exceptions;

/**
 * Special {@link SearchException} for an unavailable search index.
 */
public class SearchIndexNotAvailableException extends SearchException
{
  /**
   * An explicit serialVersionUID keeps serialized instances compatible; without it Java computes
   * one that changes whenever the class structure changes.
   */
  private static final long serialVersionUID = 1L;

  /**
   * @see java.lang.Exception#Exception()
   */
  public SearchIndexNotAvailableException()
  {
    super();
  }

  /**
   * @see java.lang.Exception#Exception(java.lang.String, java.lang.Throwable)
   */
  public SearchIndexNotAvailableException(String message, Throwable cause)
  {
    super(message, cause);
  }

  /**
   * @see java.lang.Exception#Exception(java.lang.String)
   */
  public SearchIndexNotAvailableException(String message)
  {
    super(message);
  }

  /**
   * @see java.lang.Exception#Exception(java.lang.Throwable)
   */
  public SearchIndexNotAvailableException(Throwable cause)
  {
    super(cause);
  }
}
