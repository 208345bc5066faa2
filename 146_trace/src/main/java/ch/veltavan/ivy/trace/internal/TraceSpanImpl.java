/*
 * Exposes one TraceSpanData through the TraceSpan view and holds the span's children, which
 * TraceImpl adds and sorts once the root has arrived. Times are converted into a new TimeSpanImpl
 * on each call, and status is mapped from the OpenTelemetry code. toString prints the span and
 * then its children, nested deeper at each level.
 */
package ch.veltavan.ivy.trace.internal;

import ch.veltavan.ivy.trace.Attribute;
import ch.veltavan.ivy.trace.TimeSpan;
import ch.veltavan.ivy.trace.TraceSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class TraceSpanImpl implements TraceSpan {

  public static final Comparator<TraceSpanImpl> FAST_SLOWEST_FIRST =
          Comparator.comparing(TraceSpanImpl::data, TraceSpanData.SLOWEST_FIRST);

  private final TraceSpanData data;

  private final List<TraceSpan> children = new ArrayList<>();

  TraceSpanImpl(TraceSpanData spanData) {
    this.data = spanData;
  }

  @Override
  public String id() {
    return data.spanId();
  }

  @Override
  public String name() {
    return data.name();
  }

  @Override
  public TimeSpan times() {
    // A new TimeSpanImpl on each call; toString calls this three times.
    return new TimeSpanImpl(data.times());
  }

  @Override
  public Status status() {
    Status status;
    switch (data.status()) {
      case UNSET:
        status = Status.UNSET;
        break;
      case OK:
        status = Status.OK;
        break;
      case ERROR:
        status = Status.ERROR;
        break;
      // Any status code not listed here maps to UNSET.
      default:
        status = Status.UNSET;
        break;
    }
    return status;
  }

  @Override
  public List<TraceSpan> children() {
    // Returns a read-only copy, so callers see no later additions and cannot change the list.
    return Collections.unmodifiableList(new ArrayList<>(children));
  }

  @Override
  public List<Attribute> attributes() {
    return data.attributes();
  }

  TraceSpanData data() {
    return data;
  }

  void addChild(TraceSpanImpl span) {
    children.add(span);
  }

  static void sortChildren(TraceSpan span) {
    Collections.sort(((TraceSpanImpl) span).children, OLDEST_FIRST);
  }

  @Override
  public String toString() {
    var builder = new StringBuilder()
            .append("Span [id=").append(id()).append(", name=").append(name()).append(", start=")
            .append(times().start()).append(", end=").append(times().end()).append(", executionTime=")
            .append(times().executionTime()).append("]");
    // Each child's text, including its own nested children, is indented by two more spaces, so
    // depth n ends up indented 2n spaces.
    children().forEach(child -> {
      toString(child, builder);
    });
    return builder.toString();
  }

  private void toString(TraceSpan child, StringBuilder builder) {
    child.toString().lines().forEach(line -> {
      builder.append("\n  " + line);
    });
  }
}
