package ch.veltavan.ivy.business.data.store.search.internal.filter;

/**
 * ElasticSearch negation filter.
 */
class NotFilter extends BoolFilter {
  
  private static final String MUST_NOT = "must_not";

  /**
   * creates a new empty filter
   */
  NotFilter() {
    // Produces {"bool":{"must_not":[]}}, which excludes documents matching any entry.
    super(MUST_NOT);
  }
}
