/*
 * Walks each CMS's content object tree depth first from its root, collecting objects that pass the
 * filter. The whole walk stops once the results reach the limit.
 */
package ch.veltavan.ivy.cm.search.impl;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;

import java.util.ArrayList;
import java.util.List;

class CoSearchVisitor {
  private final CoSearchFilter filter;
  private final List<ContentObject> results = new ArrayList<>();
  private final List<ContentManagementSystem> searchContext;
  private final int limit;

  CoSearchVisitor(List<ContentManagementSystem> searchContext,
          CoSearchFilter filter,
          int limit) {
    this.searchContext = searchContext;
    this.filter = filter;
    this.limit = limit;
  }

  List<ContentObject> execute() {
    if (limit <= 0) {
      return List.of();
    }
    for (var cms : searchContext) {
      visitSubTree(cms.root());
      if (results.size() >= limit) {
        break;
      }
    }
    return results;
  }

  /**
   * Pre-order: an object is tested before its children. A false result propagates upward, so the
   * object's siblings and the rest of the tree are skipped.
   */
  private boolean visitSubTree(ContentObject co) {
    if (!visitObject(co)) {
      return false;
    }
    for (var child : co.children()) {
      if (!visitSubTree(child)) {
        return false;
      }
    }
    return true;
  }

  private boolean visitObject(ContentObject co) {
    // The root is never tested or collected; only its descendants are.
    if (co.isRoot()) {
      return true;
    }
    if (filter.test(co)) {
      results.add(co);
    }
    if (results.size() < limit) {
      return true;
    }
    return false;
  }

}
