/*
 * Collects value criteria into one filter. Each criterion wraps a test and ANDs it onto the tests
 * added before it, and toFilter hands the combined predicate to the search. When nothing was
 * added, toFilter falls back to a match-all filter.
 */
package ch.veltavan.ivy.cm.search.impl;

import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.text.Similar;

import java.util.Locale;
import java.util.Objects;
import java.util.function.BiPredicate;

final class CmSearchFilterBuilder {

  private static class ContentFilter implements CmSearchFilter {
    final String content;
    private final BiPredicate<String, String> filter;

    /**
     * A null search content is stored as the empty string, so the comparison functions never
     * receive null from this side.
     */
    ContentFilter(String content, BiPredicate<String,String> filter) {
      this.filter = filter;
      if (content == null) {
        content = "";
      }
      this.content = content;
    }

    @Override
    public boolean test(ContentObjectValue value) {
      // The value's content is read anew at each test, and a null result is also treated as empty.
      // The comparison always receives the value content first and the searched content second.
      var valueContent = value.read().string();
      if (valueContent == null) {
        valueContent = "";
      }
      return filter.test(valueContent, this.content);
    }
  }

  private static final CmSearchFilter MATCH_ALL = value -> true;

  private CmSearchFilter filter;

  CmSearchFilterBuilder contentExact(String content) {
    return and(new ContentFilter(content, Objects::equals));
  }

  CmSearchFilterBuilder contentIgnoreCase(String content) {
    return and(new ContentFilter(content, String::equalsIgnoreCase));
  }

  CmSearchFilterBuilder contentContains(String content) {
    return and(new ContentFilter(content, String::contains));
  }

  CmSearchFilterBuilder contentContainsIgnoreCase(String content) {
    // Both sides are lowercased with the default locale before the containment check.
    return and(new ContentFilter(content, (v,c) -> v.toLowerCase().contains(c.toLowerCase())));
  }

  CmSearchFilterBuilder contentSimilar(String content, float similarity) {
    return and(new ContentFilter(content, (v,c) -> Similar.similar(v, c, similarity)));
  }

  CmSearchFilterBuilder language(Locale language) {
    return and(v -> Objects.equals(language, v.locale()));
  }

  CmSearchFilterBuilder type(ContentObjectType type) {
    // The type comes from the parent content object's metadata, so all values of one content
    // object match or fail together.
    return and(v -> Objects.equals(type, v.parent().meta().contentObjectType()));
  }

  /**
   * With no criteria, MATCH_ALL is stored here, and any criterion added later is ANDed onto it.
   */
  CmSearchFilter toFilter() {
    if (filter == null) {
      this.filter = MATCH_ALL;
    }
    return filter;
  }

  private CmSearchFilterBuilder and(CmSearchFilter f) {
    if (this.filter == null) {
      this.filter = f;
    } else {
      this.filter = filter.and(f);
    }
    return this;
  }
}
