package ch.veltavan.ivy.searchengine.client.agg;

import java.util.List;

/**
 * The results of the top level aggregations of a query.
 */
public record AggregationResult(List<Aggregation> aggs) {

  public static final AggregationResult EMPTY = new AggregationResult(List.of());

  public AggregationResult {
    aggs = List.copyOf(aggs);
  }
}
