package ch.veltavan.ivy.searchengine.model;

import ch.veltavan.ivy.searchengine.model.filter.Filter;

/**
 * Computes a filter over other fields of the model from the value given for a computed field,
 * e.g. <code>canWorkOn:#alex</code>.
 */
@FunctionalInterface
public interface Expression {

  /**
   * @param value the unescaped value given for the field (empty if none)
   * @return the filter over the fields of the model; its simple filters are resolved afterwards
   */
  Filter evaluate(String value);
}
