package ch.veltavan.ivy.searchengine.client.agg;

import java.util.List;

/**
 * One bucket of a bucket aggregation: its key (a text or a date), the number of documents in it and
 * the results of its sub-aggregations.
 */
public record Bucket(Object key, long count, List<Aggregation> aggs) {

  public Bucket {
    aggs = List.copyOf(aggs);
  }
}
