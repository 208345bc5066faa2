package ch.veltavan.ivy.search.restricted.exceptions;

/**
 * Special {@link SearchException} for errors while reading or writing a search index.
 */
public class IndexException extends SearchException
{
  private static final long serialVersionUID = 1L;

  /**
   * @see java.lang.Exception#Exception(java.lang.String, java.lang.Throwable)
   */
  public IndexException(String message, Throwable cause)
  {
    super(message, cause);
  }

  /**
   * @see java.lang.Exception#Exception(java.lang.String)
   */
  public IndexException(String message)
  {
    super(message);
  }
}
