/*
 * Collects the spans of one trace by span id until the root arrives, then builds the tree. A span
 * is the root when its parent is remote or invalid. At that point every collected span is attached
 * to its parent, children are sorted, and the map is cleared, so only the tree reachable from the
 * root remains. isFinished turns true once the root is set.
 */
package ch.veltavan.ivy.trace.internal;

import ch.veltavan.ivy.trace.Trace;
import ch.veltavan.ivy.trace.TraceSpan;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

class TraceImpl implements Trace {

  /**
   * Compares traces by their root span's data, so it only works on finished traces, where rootSpan
   * is set.
   */
  static final Comparator<TraceImpl> FAST_SLOWEST_FIRST =
          Comparator.comparing(TraceImpl::rootSpan, TraceSpanImpl.FAST_SLOWEST_FIRST);

  private final String id;
  private final Map<String, TraceSpan> spans = new HashMap<>();
  private TraceSpanImpl root;

  TraceImpl(String id) {
    this.id = id;
  }

  @Override
  public String id() {
    return id;
  }

  @Override
  public TraceSpanImpl rootSpan() {
    return root;
  }

  void add(TraceSpanData spanData) {
    // The first data for a span id is kept; a repeated id reuses the existing span.
    TraceSpanImpl span = (TraceSpanImpl) spans.computeIfAbsent(spanData.spanId(), spanId -> new TraceSpanImpl(spanData));
    ParentSpan parent = span.data().parent();
    if (parent.isRemote() || !parent.isValid()) {
      // we received all spans of a local trace, so we can compute the span-tree
      // and get rid of the internal collected data
      root = span;
      spans.values().forEach(this::addToParent);
      spans.values().forEach(TraceSpanImpl::sortChildren);
      spans.clear();
    }
  }

  private void addToParent(TraceSpan span) {
    TraceSpanImpl spanImpl = (TraceSpanImpl) span;
    ParentSpan parent = spanImpl.data().parent();
    if (!parent.isRemote() && parent.isValid()) {
      TraceSpanImpl parentSpan = (TraceSpanImpl) spans.get(parent.id());
      parentSpan.addChild(spanImpl);
    }
  }

  boolean isFinished() {
    return root != null;
  }

  @Override
  public String toString() {
    var builder = new StringBuilder()
            .append("Trace [id=").append(id()).append("]");
    rootSpan().toString().lines().forEach(line -> {
      builder.append("\n  " + line);
    });
    return builder.toString();
  }

}
