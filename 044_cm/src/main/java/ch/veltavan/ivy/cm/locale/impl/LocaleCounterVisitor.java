/*
 * Counts visited values per locale, but only for the requested locales; values in any other locale
 * are ignored.
 */
package ch.veltavan.ivy.cm.locale.impl;

import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.ContentObjectValueVisitor;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class LocaleCounterVisitor implements ContentObjectValueVisitor
{
  private final Set<Locale> locales;
  private final Map<Locale, Long> counts = new HashMap<>();

  LocaleCounterVisitor(Set<Locale> locales)
  {
    this.locales = locales;
    // Starting every requested locale at zero means locales without values still appear in the
    // result, and compute never sees a null count.
    locales.forEach(locale -> counts.put(locale, 0l));
  }

  @Override
  public boolean visit(ContentObjectValue value)
  {
    var valueLocale = value.locale();
    if (locales.contains(valueLocale))
    {
      counts.compute(valueLocale, (locale, count) -> count += 1);
    }
    return true;
  }

  public Map<Locale, Long> counts()
  {
    return counts;
  }

}
