/*
 * Walks each CMS of the search context in order and collects values that pass the filter, until
 * the result count reaches the limit.
 */
package ch.veltavan.ivy.cm.search.impl;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentManagementSystemVisitor;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.ContentObjectValueVisitor;

import java.util.ArrayList;
import java.util.List;

class CmSearchVisitor implements ContentObjectValueVisitor {
  private final CmSearchFilter filter;
  private final List<ContentObjectValue> results = new ArrayList<>();
  private final List<ContentManagementSystem> searchContext;
  private final int limit;

  CmSearchVisitor(List<ContentManagementSystem> searchContext,
          CmSearchFilter filter,
          int limit) {
    this.searchContext = searchContext;
    this.filter = filter;
    this.limit = limit;
  }

  @Override
  public boolean visit(ContentObjectValue value) {
    if (filter.test(value)) {
      results.add(value);
    }
    // The check follows the add, so the value that reaches the limit is kept. Returning false
    // tells the walk to stop.
    if (results.size() < limit) {
      return true;
    }
    return false;
  }

  List<ContentObjectValue> execute() {
    if (limit <= 0) {
      return List.of();
    }
    for (var cms : searchContext) {
      var visitor = new ContentManagementSystemVisitor(cms);
      visitor.visit(this);
      // Checked again after each CMS, so no further CMS is walked. For example, with limit 2 and
      // two matches in the first CMS, only those two are returned.
      if (results.size() >= limit) {
        break;
      }
    }
    return results;
  }

}
