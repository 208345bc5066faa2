/*
 * Holds one language entry keyed by a single id, with no parent, together with language, country
 * and locale code strings. Each setter returns a modified clone. Equality and hashing combine the
 * superclass result with the three codes, and the annotation registers the class with the
 * persistence cache.
 */
package ch.veltavan.ivy.application.internal.data;

import ch.veltavan.db.jdbc.SqlEqualsBuilder;
import ch.veltavan.db.jdbc.SqlHashCodeBuilder;
import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllAdvisor;

/**
 * Language data.
 */
@Cache(CacheAllAdvisor.class)
public class LanguageData extends PersistentObject
{

  private String fLanguageCode;
  private String fCountryCode;
  private String fLocaleCode;
  
  /**
   * Constructor
   * @param languageId
   *        primary key
   * @param languageCode .
   * @param countryCode .
   * @param localeCode .
   * 
   */
  public LanguageData(
      Long languageId,
      String languageCode,
      String countryCode,
      String localeCode)
  {
    // Only the own key goes to PersistentObject; unlike the child data classes, no parent id is
    // stored.
    super(languageId);
    fLanguageCode = languageCode;
    fCountryCode = countryCode;
    fLocaleCode = localeCode;
  }
  
  public String getLanguageCode()
  {
    return fLanguageCode;
  }
  
  public LanguageData setLanguageCode(String value)
  {
    try
    {
      // The new code is written into the clone, and the clone is returned; the same holds for the
      // other two setters.
      LanguageData clone = (LanguageData)(clone());
      clone.fLanguageCode = value;
      return clone;
    }
    catch(Throwable exception) { throw rethrow(exception); }
  }
  
  public String getCountryCode()
  {
    return fCountryCode;
  }
  
  public LanguageData setCountryCode(String value)
  {
    try
    {
      LanguageData clone = (LanguageData)(clone());
      clone.fCountryCode = value;
      return clone;
    }
    catch(Throwable exception) { throw rethrow(exception); }
  }
  
  public String getLocaleCode()
  {
    return fLocaleCode;
  }
  
  public LanguageData setLocaleCode(String value)
  {
    try
    {
      LanguageData clone = (LanguageData)(clone());
      clone.fLocaleCode = value;
      return clone;
    }
    catch(Throwable exception) { throw rethrow(exception); }
  }
  
  public long getLanguageId()
  {
    // Unboxes the superclass key; a null key makes longValue() throw NullPointerException.
    return ((Long)getKey()).longValue();
  }
  
  @Override
  public boolean equals(Object other)
  {
    if(this == other)
    {
      return true;
    }
    if(other instanceof LanguageData)
    {
      LanguageData that = (LanguageData) other;
      // The superclass result comes first, then the three codes in the same order hashCode uses.
      return new SqlEqualsBuilder()
        .appendSuper(super.equals(other))
        .append(this.fLanguageCode, that.fLanguageCode)
        .append(this.fCountryCode, that.fCountryCode)
        .append(this.fLocaleCode, that.fLocaleCode)
        .isEquals();
    }
    else
    {
      return false;
    }
  }
  
  @Override
  public int hashCode()
  {
    return new SqlHashCodeBuilder()
      .appendSuper(super.hashCode())
      .append(this.fLanguageCode)
      .append(this.fCountryCode)
      .append(this.fLocaleCode)
      .toHashCode();
  }
  
  // rethrows any throwable without declaring checked exceptions
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // Passes any throwable on unchanged; T is inferred as RuntimeException, so no throws clause is
    // needed.
    throw (T) thrown;
  }
  
}
