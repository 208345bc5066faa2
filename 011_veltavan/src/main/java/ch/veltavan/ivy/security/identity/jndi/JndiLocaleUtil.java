/*
 * Turns a directory language value into a Locale, or null when nothing matches.
 */
package ch.veltavan.ivy.security.identity.jndi;

import java.util.Locale;

public class JndiLocaleUtil {

  static Locale getLocale(String locale) {
    if (locale == null) {
      return null;
    }

    locale = locale.trim();

    // Two letters with up to two more underscore-separated pairs, such as de, de_CH or de_CH_XX,
    // are split directly without checking that the codes exist.
    if (locale.matches("[a-zA-Z][a-zA-Z]((_[a-zA-Z][a-zA-Z])(_[a-zA-Z][a-zA-Z])?)?")) {
      // valid locale according to iso639
      return getLocaleFromIso639(locale);
    }

    // try finding name by iso3 or displayName
    Locale[] availableLocales = Locale.getAvailableLocales();
    // The first available locale whose three-letter language code or display language name matches
    // case-insensitively wins, e.g. deu, or German under an English display locale.
    for (Locale candidate : availableLocales) {
      if (candidate.getISO3Language().equalsIgnoreCase(locale)) {
        return candidate;
      }
      if (candidate.getDisplayLanguage().equalsIgnoreCase(locale)) {
        return candidate;
      }
    }
    return null;
  }

  private static Locale getLocaleFromIso639(String locale) {
    String language = "", country = "", variant = "";
    int index = locale.indexOf('_');
    if (index >= 0) {
      language = locale.substring(0, index);
      int index2 = locale.indexOf('_', index + 1);
      if (index2 >= 0) {
        country = locale.substring(index + 1, index2);
        variant = locale.substring(index2 + 1);
      } else {
        country = locale.substring(index + 1);
      }
    } else {
      language = locale;
    }
    return Locale.of(language, country, variant);
  }
  
}
