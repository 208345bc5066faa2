/*
 * Combines content object criteria into one filter by ANDing each new test onto the previous ones,
 * and uses a match-all filter when none were added.
 */
package ch.veltavan.ivy.cm.search.impl;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.uri.CmUri;
import ch.veltavan.text.Similar;

import java.util.Objects;
import java.util.function.BiPredicate;

final class CoSearchFilterBuilder {

  private static class UriFilter implements CoSearchFilter {
    private final CmUri uri;
    private final BiPredicate<CmUri, CmUri> filter;

    UriFilter(CmUri uri, BiPredicate<CmUri,CmUri> filter) {
      this.filter = filter;
      this.uri = uri;
    }

    @Override
    public boolean test(ContentObject value) {
      // The object's URI is turned into a CmUri at each test and passed first, with the searched
      // URI second.
      return filter.test(CmUri.of(value.uri()), this.uri);
    }
  }

  private static final CoSearchFilter MATCH_ALL = object -> true;

  private CoSearchFilter filter;

  public void uriSimilar(CmUri uri, float similarity) {
    // Compares the string forms of both URIs against the threshold. This method returns nothing,
    // so it cannot be chained.
    and(new UriFilter(uri, (coUri, u) -> Similar.similar(coUri.uri(), u.uri(), similarity)));
  }

  CoSearchFilterBuilder type(ContentObjectType type) {
    // The type is read from the object's own metadata.
    return and(v -> Objects.equals(type, v.meta().contentObjectType()));
  }

  CoSearchFilter toFilter() {
    if (filter == null) {
      this.filter = MATCH_ALL;
    }
    return filter;
  }

  private CoSearchFilterBuilder and(CoSearchFilter f) {
    if (this.filter == null) {
      this.filter = f;
    } else {
      this.filter = filter.and(f);
    }
    return this;
  }
}
