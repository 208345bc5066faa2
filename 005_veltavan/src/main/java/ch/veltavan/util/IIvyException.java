package ch.veltavan.util;

import java.time.LocalDateTime;

/**
 * Calltype global exceptions.
 * 
 */
public interface IIvyException
{
  /**
   * Returns the thread context dump as string
   * 
   * @return String String representation of the thread local context of that
   *         exception
   */
  String getThreadContextDump();

  /**
   * Getter for specific values of thread locals in the context of the
   * exception's creation
   * 
   * @param aIvyThreadLocalKey
   * @return Object Object stored under key "aIvyThreadLocalKey" in the context
   *         map
   */
  public Object getThreadLocalValue(String aIvyThreadLocalKey);

  /**
   * Formats the specified thread local context value into the string builder (the  
   * toString() or toString() with details representation of the value).
   * 
   * @param key
   * @param builder
   * @param withDetails
   */  
  public void formatThreadLocalValue(String key, StringBuilder builder, boolean withDetails);
  
  /**
   * Returns the error ID of this exception.
   *  
   * @return the error ID
   */
  public String getId();
  
  
  /**
   * This is a helper method to find the first exception of type
   * IIvyException if any.
   * @param throwable the throwable to search in
   * @return The first ivy exception found or null if no IvyException is in
   *         chain
   */
  public static IIvyException firstIvyCause(Throwable throwable)
  {
    // Returns null when neither throwable nor any of its causes is an IIvyException, and also for
    // a null throwable.
    return ExceptionUtil.firstIvyException(throwable).orElse(null);
  }
  
  /**
   * Returns the timestamp when this exception was created.
   * 
   * @return timestamp
   */
  public LocalDateTime getCreatedAt();
}
