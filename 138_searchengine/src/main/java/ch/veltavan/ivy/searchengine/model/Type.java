package ch.veltavan.ivy.searchengine.model;

/**
 * Data type of a field of the search engine model. It decides which filters and aggregations the
 * field supports.
 */
public enum Type {
  STRING,
  NUMBER,
  DATE,
  BOOL,
  /**
   * A field that is computed by an {@link Expression} into a filter over other fields.
   */
  EXPRESSION
}
