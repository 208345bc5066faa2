/*
 * Holds a start and end in nanoseconds; their difference is computed once in the constructor.
 */
package ch.veltavan.ivy.trace.internal;

import java.util.Comparator;

public class NanoTimeSpan {

  /**
   * Orders by executionTime ascending, shorter spans first; the comparators in TraceSpanData and
   * TraceSpanImpl build on it.
   */
  public static final Comparator<NanoTimeSpan> SLOWEST_FIRST =
          Comparator.comparing(NanoTimeSpan::executionTime);

  private final long start;

  private final long end;

  private final long executionTime;

  public NanoTimeSpan(long start, long end) {
    this.start = start;
    this.end = end;
    this.executionTime = end - start;
  }

  long start() {
    return start;
  }

  long end() {
    return end;
  }

  public long executionTime() {
    return executionTime;
  }
}
