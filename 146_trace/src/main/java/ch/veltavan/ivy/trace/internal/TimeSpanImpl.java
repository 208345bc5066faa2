/*
 * Turns a NanoTimeSpan's nanosecond counts into Instants, read as nanoseconds since the epoch, and
 * stores the Duration between them.
 */
package ch.veltavan.ivy.trace.internal;

import ch.veltavan.ivy.trace.TimeSpan;

import java.time.Duration;
import java.time.Instant;

public class TimeSpanImpl implements TimeSpan {

  private static final long ONE_SECOND = 1_000_000_000L;
  private final Instant start;
  private final Instant end;
  private final Duration executionTime;

  public TimeSpanImpl(NanoTimeSpan times) {
    this.start = fromNanos(times.start());
    this.end = fromNanos(times.end());
    this.executionTime = Duration.between(start, end);
  }

  private static Instant fromNanos(long nanos) {
    // Splits the count into whole seconds and a remainder, e.g. 1_500_000_000 becomes second 1
    // plus 500_000_000 nanoseconds.
    return Instant.ofEpochSecond(nanos / ONE_SECOND, nanos % ONE_SECOND);
  }

  @Override
  public Instant start() {
    return start;
  }

  @Override
  public Instant end() {
    return end;
  }

  @Override
  public Duration executionTime() {
    return executionTime;
  }

}
