package ch.veltavan.ivy.persistence.cache;

/**
 * Anything that can be cached has a first an last usage time. 
 */
public interface ICacheUsage
{

  /**
   * Should be called when a persisted object is accessed.
   */
  void touch();

  /**
   * When was the entity cache entry last use.
   * 
   * @return the last usage in milliseconds since 1970
   */
  long getLastUsage();

  /**
   * When was the entity cache entry created
   * 
   * @return the first usage in milliseconds since 1970
   */
  long getFirstUsage();
  
}
