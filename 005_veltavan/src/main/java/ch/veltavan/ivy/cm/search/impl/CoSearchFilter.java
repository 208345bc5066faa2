/*
 * A predicate over content objects; and re-wraps the standard conjunction so the combined result
 * keeps the CoSearchFilter type.
 */
package ch.veltavan.ivy.cm.search.impl;

import ch.veltavan.ivy.cm.ContentObject;

import java.util.function.Predicate;

interface CoSearchFilter extends Predicate<ContentObject> {

  static CoSearchFilterBuilder create() {
    return new CoSearchFilterBuilder();
  }

  default CoSearchFilter and(CoSearchFilter other) {
    Predicate<ContentObject> and = Predicate.super.and(other);
    return and::test;
  }

}
