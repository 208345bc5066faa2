package ch.veltavan.ivy.searchengine.client.agg;

/**
 * Result of a metric aggregation (avg, max, min or sum): a text or a date.
 */
public record Metric(String name, Object value) implements Aggregation {

  public static Metric of(String name, Object value) {
    return new Metric(name, value);
  }
}
