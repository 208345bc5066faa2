package ch.veltavan.ivy.cm.internal;

import ch.veltavan.ivy.persistence.FieldValuePair;

import java.util.Locale;

public final class CmFilters
{

  /**
   * A filter for the LocaleCode attribute
   * @param locale the locale to filter by
   * @return filter array matching the given locale
   */
  public static FieldValuePair[] localeFilter(Locale locale)
  {
    // Uses Locale.toString as the stored code, for example Locale.GERMANY gives "de_DE". A null
    // locale throws NullPointerException.
    return new FieldValuePair[] { new FieldValuePair("LocaleCode", locale.toString()) };
  }

}
