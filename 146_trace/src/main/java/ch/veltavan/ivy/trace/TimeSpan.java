/*
 * Start and end instants plus execution time, with comparators ordering by earliest start first or
 * by longest execution time first.
 */
package ch.veltavan.ivy.trace;

import java.time.Duration;
import java.time.Instant;
import java.util.Comparator;

/**
 * Start and end time information for {@link TraceSpan}s
 */
public interface TimeSpan
{
  public static Comparator<TimeSpan> OLDEST_START_FIRST = Comparator.comparing(TimeSpan::start);

  public static Comparator<TimeSpan> SLOWEST_FIRST = Comparator.comparing(TimeSpan::executionTime).reversed();

  Instant start();

  Instant end();

  Duration executionTime();
}
