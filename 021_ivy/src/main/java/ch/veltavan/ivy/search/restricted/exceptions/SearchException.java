package ch.veltavan.ivy.search.restricted.exceptions;

/**
 * Thrown if a search can not be executed, e.g. because the search engine or its index is not
 * available.
 */
public class SearchException extends Exception
{
  private static final long serialVersionUID = 1L;

  /**
   * @see java.lang.Exception#Exception()
   */
  public SearchException()
  {
    super();
  }

  /**
   * @see java.lang.Exception#Exception(java.lang.String, java.lang.Throwable)
   */
  public SearchException(String message, Throwable cause)
  {
    super(message, cause);
  }

  /**
   * @see java.lang.Exception#Exception(java.lang.String)
   */
  public SearchException(String message)
  {
    super(message);
  }

  /**
   * @see java.lang.Exception#Exception(java.lang.Throwable)
   */
  public SearchException(Throwable cause)
  {
    super(cause);
  }
}
