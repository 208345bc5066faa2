/*
 * Converts a free-form locale setting into a Locale, trying an underscore-separated two-letter
 * code first, then the ISO 639-2 three-letter codes and language display names of the installed
 * locales, and falling back to English.
 */
package ch.veltavan.ivy.security.internal.jndi;

import java.util.Locale;

public class JndiLocaleUtil
{

  static Locale getLocale(String locale)
  {
    if (locale!=null)
    {
      locale= locale.trim();
      // Matches only two-letter parts: "de", "de_CH" or "de_CH_ab"; "deu" or "German" fall through
      // to the locale scan below.
      if(locale.matches("[a-zA-Z][a-zA-Z]((_[a-zA-Z][a-zA-Z])(_[a-zA-Z][a-zA-Z])?)?"))
      {
        // regular Iso639
        return getLocaleFromIso639(locale);
      }
      
      Locale[] locales=Locale.getAvailableLocales();
      for (int pos=0; pos<locales.length; pos++)
      {
        // The first match in the available-locales array wins; display names are compared in the
        // language of the default locale.
        if(locales[pos].getISO3Language().equalsIgnoreCase(locale))
        {
          // 3 character iso
          return locales[pos];
        }
        if(locales[pos].getDisplayLanguage().equalsIgnoreCase(locale))
        {
          // Language name
          return locales[pos];
        }
      }
    }
    return Locale.ENGLISH;
  }
    
  
  private static Locale getLocaleFromIso639(String locale)
  {
    String language="";
    String country="";
    String variant="";
    int index=locale.indexOf('_');
    if(index>=0)
    {
      language=locale.substring(0,index);
      int index2=locale.indexOf('_',index+1);
      if(index2>=0)
      {
        country=locale.substring(index+1,index2);
        variant=locale.substring(index2+1,locale.length());
      }
      else
      {
        country=locale.substring(index+1,locale.length());
      }
    }
    else
    {
      language=locale;
    }
    return new Locale(language,country,variant);
  }
  
 
}
