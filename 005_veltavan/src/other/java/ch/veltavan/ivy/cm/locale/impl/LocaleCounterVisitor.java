/*
 * Counts the visited values per locale, for the requested locales only, and lets the walk continue
 * through every value.
 */
package ch.veltavan.ivy.cm.locale.impl;

import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.ContentObjectValueVisitor;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class LocaleCounterVisitor implements ContentObjectValueVisitor {
  private final Set<Locale> locales;
  private final Map<Locale, Long> counts = new HashMap<>();

  LocaleCounterVisitor(Set<Locale> locales) {
    this.locales = locales;
    // Each requested locale starts at zero, so counts reports 0 for locales without values and
    // compute never sees a null count.
    locales.forEach(locale -> counts.put(locale, 0L));
  }

  @Override
  public boolean visit(ContentObjectValue value) {
    var valueLocale = value.locale();
    if (locales.contains(valueLocale)) {
      counts.compute(valueLocale, (locale, count) -> count = count + 1);
    }
    return true;
  }

  public Map<Locale, Long> counts() {
    return counts;
  }
}
