/*
 * Carries the recorded fields of one span exactly as given to the constructor, with no copying or
 * checks. SlowTracesImpl groups these objects by traceId, and TraceImpl links them into a tree by
 * spanId and parent id.
 */
package ch.veltavan.ivy.trace.internal;

import ch.veltavan.ivy.trace.Attribute;

import io.opentelemetry.api.trace.SpanKind;
import io.opentelemetry.api.trace.StatusCode;

import java.util.Comparator;
import java.util.List;

public class TraceSpanData {

  /**
   * Orders by the span's nanosecond execution time through NanoTimeSpan.SLOWEST_FIRST;
   * TraceSpanImpl and TraceImpl reuse it to rank traces by their root span.
   */
  public static final Comparator<TraceSpanData> SLOWEST_FIRST =
          Comparator.comparing(TraceSpanData::times, NanoTimeSpan.SLOWEST_FIRST);

  private final String traceId;

  private final ParentSpan parent;

  private final String spanId;

  private final String name;

  private final NanoTimeSpan times;

  private final StatusCode status;

  private final SpanKind kind;
  private final List<Attribute> attributes;

  public TraceSpanData(String traceId, ParentSpan parent, String spanId, String name, NanoTimeSpan times, StatusCode status,
    SpanKind kind, List<Attribute> attributes) {
    this.traceId = traceId;
    this.parent = parent;
    this.spanId = spanId;
    this.name = name;
    this.times = times;
    this.status = status;
    this.kind = kind;
    this.attributes = attributes;
  }

  /**
   * Package-private, as is traceId, so only code in this package reads the ids.
   */
  String spanId() {
    return spanId;
  }

  public ParentSpan parent() {
    return parent;
  }

  String traceId() {
    return traceId;
  }

  public String name() {
    return name;
  }

  public NanoTimeSpan times() {
    return times;
  }

  public StatusCode status() {
    return status;
  }

  public SpanKind kind() {
    return kind;
  }

  public List<Attribute> attributes() {
    return attributes;
  }

}
