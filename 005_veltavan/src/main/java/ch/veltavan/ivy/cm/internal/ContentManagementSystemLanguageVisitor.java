/*
 * Collects the distinct locales of every visited content object value and returns them sorted
 * case-insensitively by display name in the JVM's display locale; visit always returns true, so
 * traversal never stops early.
 */
package ch.veltavan.ivy.cm.internal;

import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.ContentObjectValueVisitor;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

public class ContentManagementSystemLanguageVisitor implements ContentObjectValueVisitor {

  private final Set<Locale> locales = new HashSet<>();

  @Override
  public boolean visit(ContentObjectValue cov) {
    locales.add(cov.locale());
    return true;
  }

  public List<Locale> locales() {
    return locales.stream()
            .sorted(Comparator.comparing(Locale::getDisplayName, String.CASE_INSENSITIVE_ORDER))
            .collect(Collectors.toList());
  }

}
