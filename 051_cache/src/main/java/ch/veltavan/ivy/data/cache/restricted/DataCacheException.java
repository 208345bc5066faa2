/*
 * A checked exception that keeps a message together with the underlying exception as its cause.
 */
package ch.veltavan.ivy.data.cache.restricted;

public class DataCacheException extends Exception
{

  public DataCacheException(String message, Exception ex)
  {
    super(message, ex);
  }
}
