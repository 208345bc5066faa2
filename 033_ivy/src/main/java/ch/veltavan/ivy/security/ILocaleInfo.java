package ch.veltavan.ivy.security;

import java.util.Locale;
import java.util.Optional;

/**
 * Collects the locale information from different sources and gives them access in prioritized order
 */
public interface ILocaleInfo
{

  /**
   * Sets the locale requested by the source response
   * 
   * @param locale the locale requested by source response.
   */
  void request(Locale locale);
  
  /**
   * Returns an {@link Optional} with the locale requested by the source response 
   * @return an {@link Optional} with the locale requested by the source response 
   */
  Optional<Locale> request();
  
  /**
   * Stores locale from the source client
   * @param locale the locale to be set
   */
  void client(Locale locale);

  void session(Locale locale);

  default void setBrowserLocale(Locale locale)
  {
    client(locale);
  }

  default void setIvyLocale(Locale locale)
  {
    session(locale);
  }
  
  /**
   * Returns the source through wich locale has been provided
   * @return source
   */
  String source();
    
  /**
   * Clears all locale information
   */
  void clear();
  
}
