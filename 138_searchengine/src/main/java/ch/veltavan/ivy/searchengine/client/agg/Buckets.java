package ch.veltavan.ivy.searchengine.client.agg;

import java.util.List;

/**
 * Result of a bucket aggregation.
 */
public record Buckets(String name, List<Bucket> buckets) implements Aggregation {

  public Buckets {
    buckets = List.copyOf(buckets);
  }
}
