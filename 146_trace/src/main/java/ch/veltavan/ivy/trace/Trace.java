package ch.veltavan.ivy.trace;

import java.util.Comparator;

/**
 * Like in Open-Telemetry a trace is a set of {@link TraceSpan}s which are nested as a tree.
 * A span can have several sub-spans which belong to the parent. A trace
 * has one root span.
 */
public interface Trace
{
  /**
   * All are sorted in descending amount of {@link TraceSpan#times}.
   */
  public static final Comparator<Trace> SLOWEST_FIRST = Comparator.comparing(Trace::rootSpan, TraceSpan.SLOWEST_FIRST);

  String id();

  /**
   * SLOWEST_FIRST compares only this span's execution time, so it must be non-null when sorting.
   * Children do not count.
   */
  TraceSpan rootSpan();
}
