/*
 * A predicate over content object values; and re-wraps the standard conjunction so the combined
 * result keeps the CmSearchFilter type.
 */
package ch.veltavan.ivy.cm.search.impl;

import ch.veltavan.ivy.cm.ContentObjectValue;

import java.util.function.Predicate;

interface CmSearchFilter extends Predicate<ContentObjectValue> {

  static CmSearchFilterBuilder create() {
    return new CmSearchFilterBuilder();
  }

  default CmSearchFilter and(CmSearchFilter other) {
    Predicate<ContentObjectValue> and = Predicate.super.and(other);
    return and::test;
  }

}
