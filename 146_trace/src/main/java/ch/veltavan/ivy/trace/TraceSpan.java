package ch.veltavan.ivy.trace;

import java.util.Comparator;
import java.util.List;

/**
 * A Information unit for a {@link Trace}. If provides information about
 * runtime complexity and execution log. It is like an one step information of the
 * execution. It is applicable for a rich visualization which helps to optimize the
 * application. Each span can get various attributes which provides detail
 * information about the current step and the overall execution.<br>
 */
public interface TraceSpan
{
  /**
   * Both comparators read times(), so it must be non-null for any span being sorted.
   */
  public static final Comparator<TraceSpan> OLDEST_FIRST = Comparator.comparing(TraceSpan::times, TimeSpan.OLDEST_START_FIRST);

  public static final Comparator<TraceSpan> SLOWEST_FIRST = Comparator.comparing(TraceSpan::times, TimeSpan.SLOWEST_FIRST);

  /**
   * @return unique id of this span
   */
  String id();

  /**
   * @return the name of the span. Should be kept short and understandable.
   */
  String name();

  TimeSpan times();

  Status status();

  /**
   * Children are the nested sub-spans that make up the trace tree.
   */
  List<TraceSpan> children();

  List<Attribute> attributes();

  /**
   * In Open-Telemetry similar manner this is the result status of a span
   */
  public static enum Status
  {
    /**
     * Follows the OpenTelemetry states; UNSET means no result was recorded as success or error.
     */
    UNSET, OK, ERROR
  }

}
