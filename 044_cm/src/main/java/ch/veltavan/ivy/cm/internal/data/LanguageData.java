/*
 * Pairs a persistent key with a Locale and exposes its parts. For example, a locale with language
 * de and country CH gives getLocaleCode "de_CH", and a locale without a country gives
 * getCountryCode "".
 */
package ch.veltavan.ivy.cm.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentObject;

import java.util.Locale;

public class LanguageData extends PersistentObject
{
  public String getCountryCode()
  {
    return fLocale.getCountry();
  }
  
  public String getLanguageCode()
  {
    return fLocale.getLanguage();
  }
  
  public String getLocaleCode()
  {
    return fLocale.toString();
  }
  
  public Locale getLocale()
  {
    return fLocale;
  }

  private Locale fLocale;

  public LanguageData(Object languageId, Locale locale)
  {
    super(languageId);
    fLocale=locale;
  }
}
