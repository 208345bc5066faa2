/*
 * Converts a search-engine aggregation result into a tree of JSON beans. Each metric becomes one
 * MetricBean. Each bucket aggregation is flattened into one BucketBean per bucket, and the
 * bucket's nested aggregations are converted recursively through toAggBean.
 */
package ch.veltavan.ivy.workflow.rest.stats;

import ch.veltavan.ivy.searchengine.client.agg.Aggregation;
import ch.veltavan.ivy.searchengine.client.agg.AggregationResult;
import ch.veltavan.ivy.searchengine.client.agg.Bucket;
import ch.veltavan.ivy.searchengine.client.agg.Buckets;
import ch.veltavan.ivy.searchengine.client.agg.Metric;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;
import java.util.stream.Stream;

public class ResultConverter
{
  public sealed interface AggBean permits MetricBean, BucketBean
  {}

  record MetricBean(Object value) implements AggBean
  {}

  /**
   * NON_EMPTY leaves out a null key and an empty aggs list, so a leaf bucket serializes with just
   * its key and count.
   */
  @JsonInclude(JsonInclude.Include.NON_EMPTY)
  record BucketBean(Object key, long count, List<AggBean> aggs) implements AggBean
  {}

  public static List<AggBean> toStatsResult(AggregationResult result)
  {
    var aggs = result.aggs();
    if (aggs.isEmpty())
    {
      return List.of();
    }
    return aggs.stream()
            .flatMap(ResultConverter::toAggBean)
            .toList();
  }

  private static Stream<AggBean> toAggBean(Aggregation agg)
  {
    if (agg instanceof Metric metric)
    {
      return Stream.of(toMetric(metric));
    }
    if (agg instanceof Buckets bucket)
    {
      // A Buckets aggregation yields a stream rather than one bean, and the callers' flatMap
      // splices each bucket in as a sibling; a bucket aggregation with 3 buckets adds 3
      // BucketBeans to the list.
      return toBuckets(bucket);
    }
    // Any other Aggregation subtype aborts the whole conversion.
    throw new UnsupportedOperationException(agg.getClass() + " not supported");
  }

  private static AggBean toMetric(Metric metric)
  {
    return new MetricBean(metric.value());
  }

  private static Stream<AggBean> toBuckets(Buckets buckets)
  {
    return buckets.buckets().stream().map(ResultConverter::toBucket);
  }

  private static AggBean toBucket(Bucket bucket)
  {
    var aggs = bucket.aggs().stream().flatMap(ResultConverter::toAggBean).toList();
    return new BucketBean(bucket.key(), bucket.count(), aggs);
  }
}
