package ch.veltavan.ivy.cm;

import java.util.Locale;

/**
 * Access to the values of a content object by locale.
 */
public interface ContentObjectValueAccessor
{
  /**
   * @param locale the locale
   * @return the value of the content object in the locale (it may hold no content yet)
   */
  ContentObjectValue get(Locale locale);

  /**
   * @return the value of the content object in the default locale
   */
  default ContentObjectValue get()
  {
    return get(Locale.getDefault());
  }
}
