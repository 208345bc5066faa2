/*
 * Merges the metric maps of every registered UsageMetric extension that reports itself relevant,
 * then adds an "UpdateService" entry recording how long that merge took.
 */
package ch.veltavan.ivy.usage.metric;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Uses the extension point {@link UsageMetric}
 * to collect metrics from all {@link UsageMetric#isRelevant() enabled} contributors.
 */
public class UsageMetricCollector {

  /**
   * Nests the run duration so it appears as usageMetrics.collectMillis under one key.
   */
  record UsageMetrics(CollectionRun usageMetrics) {}
  record CollectionRun(long collectMillis) {}

  public static Map<String,Object> collect() {
    var start = System.currentTimeMillis();
    // Collectors.toMap throws IllegalStateException if two contributors share a key, and
    // NullPointerException on a null value.
    var metrics = contributors()
      .filter(UsageMetric::isRelevant)
      .flatMap(contributor -> contributor.contribute().entrySet().stream())
      .collect(Collectors.toMap(Map.Entry::getKey, entry -> (Object) entry.getValue()));

    // Replaces any contributor value already stored under "UpdateService"; the elapsed time covers
    // every contribute() call.
    metrics.put("UpdateService",
            new UsageMetrics(
                    new CollectionRun(System.currentTimeMillis() - start)));
    return metrics;
  }

  private static Stream<UsageMetric> contributors() {
    return IIvyExtensionPointManager.instance().getExtensions(UsageMetric.class).stream();
  }
}
