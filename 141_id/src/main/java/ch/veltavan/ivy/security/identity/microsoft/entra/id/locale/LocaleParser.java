/*
 * Turns a language tag such as "en-us" into a Locale. Null, empty or unparsable input returns
 * null, and a parse failure also logs a warning.
 */
package ch.veltavan.ivy.security.identity.microsoft.entra.id.locale;

import ch.veltavan.log.Logger;

import java.util.Locale;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class LocaleParser {
  private static final Logger LOGGER = Logger.getLogger(LocaleParser.class);

  public static Locale toLocale(String locale) {
    if ((locale == null) || locale.isEmpty()) {
      return null;
    }
    try {
      // Example: "en-us" becomes "en_us" here, then "en_US" after the case fix below. A tag with
      // no separator, such as "de", goes to LocaleUtils unchanged.
      String language = Strings.CS.replace(locale, "-", "_");
      if (language.contains("_")) {
        var lang = StringUtils.substringBefore(language, "_");
        var country = StringUtils.substringAfter(language, "_");
        language = lang.toLowerCase() + "_" + country.toUpperCase();
      }
      return LocaleUtils.toLocale(language);
    } catch (Exception ex) {
      LOGGER.warn("Could not parse " + locale);
      return null;
    }
  }
}
