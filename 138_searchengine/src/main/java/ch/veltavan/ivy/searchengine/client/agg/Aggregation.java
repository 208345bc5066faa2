package ch.veltavan.ivy.searchengine.client.agg;

/**
 * A result of one aggregation: the {@link Buckets} of a bucket aggregation or the {@link Metric} of
 * a metric aggregation.
 */
public sealed interface Aggregation permits Buckets, Metric {

  /**
   * @return name of the aggregation
   */
  String name();
}
