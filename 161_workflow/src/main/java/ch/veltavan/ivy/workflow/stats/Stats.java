/*
 * Runs a named aggregation with an optional filter; the one-argument form passes a null filter.
 */
package ch.veltavan.ivy.workflow.stats;

import ch.veltavan.ivy.searchengine.client.agg.AggregationResult;

public interface Stats {
  
  default AggregationResult aggregate(String agg) {
    return aggregate(agg, null);
  }

  AggregationResult aggregate(String agg, String filter);
  
}
