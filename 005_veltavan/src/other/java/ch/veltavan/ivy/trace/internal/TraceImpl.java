/*
 * Assembles the spans of one trace id into a tree: spans are buffered by span id until the root
 * arrives, then each buffered span is linked to its parent, children are sorted and the buffer is
 * emptied. The trace counts as finished once a root is set, and traces order by their root span.
 */
package ch.veltavan.ivy.trace.internal;

import ch.veltavan.ivy.trace.Trace;
import ch.veltavan.ivy.trace.TraceSpan;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

class TraceImpl implements Trace
{
  static final Comparator<TraceImpl> FAST_SLOWEST_FIRST =
          Comparator.comparing(TraceImpl::rootSpan, TraceSpanImpl.FAST_SLOWEST_FIRST);

  private final String id;
  private final Map<String, TraceSpan> spans = new HashMap<>();
  private TraceSpanImpl root;

  TraceImpl(String id)
  {
    this.id = id;
  }

  @Override
  public String id()
  {
    return id;
  }

  
  @Override
  public TraceSpanImpl rootSpan()
  {
    return root;
  }

  void add(TraceSpanData spanData)
  {
    // computeIfAbsent keeps the first span seen for a span id; a repeated id with newer data is
    // ignored.
    TraceSpanImpl span = (TraceSpanImpl)spans.computeIfAbsent(spanData.spanId(), s -> new TraceSpanImpl(spanData));
    ParentSpan parent = span.data().parent();
    // A remote or invalid parent marks the root; linking happens only at this moment, so spans
    // added after the root are never linked.
    if (parent.isRemote() || !parent.isValid()) // found root
    {
      root = span;
      spans.values().forEach(this::addToParent);
      spans.values().forEach(TraceSpanImpl::sortChildren);
      spans.clear(); // avoid leaking Trace spans
    }
  }

  private void addToParent(TraceSpan span)
  {
    TraceSpanImpl spanImpl = ((TraceSpanImpl)span);
    ParentSpan parent = spanImpl.data().parent();
    if (parent.isRemote() || !parent.isValid())
    {
      return;
    }
    // Relies on every local parent having been buffered before the root arrived.
    TraceSpanImpl parentSpan = (TraceSpanImpl)spans.get(parent.id());
    parentSpan.addChild(spanImpl);
  }

  boolean isFinished()
  {
    if (root != null)
    {
      return true;
    }
    return false;
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder()
            .append("Trace [id=").append(id()).append("]");

    rootSpan().toString().lines().forEach(line -> builder.append("\n  " + line));
    return builder.toString();
  }
}
